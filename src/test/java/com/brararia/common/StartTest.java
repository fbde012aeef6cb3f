/*
 * A smoke test that the launcher activity starts against a local Parse server and reaches the
 * resumed state. It also checks that the screen is kept on and that the immersive full-screen
 * flags are set.
 */
package com.brararia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.ParseServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void startParseServer() throws Exception {
        // Started once for the whole class, before any activity is built, because onCreate
        // initializes Parse.
        ParseServer.start();
    }

    @Test
    public void launchesToResumedFullscreen() {
        ExtendNativeActivity activity = Robolectric.buildActivity(ExtendNativeActivity.class).setup().get();

        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // Keep-screen-on must be among the window flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Masking with the wanted bits checks that all six are set while ignoring any other
        // visibility bits.
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);
        System.out.println("started " + activity.getClass().getName() + ": " + activity.getLifecycle().getCurrentState());
    }
}
