/*
 * Tests ParseHelper.setup against a local Parse server. Only a config with enable_tracking set to
 * true makes Parse post an AppOpened event, and exactly one request reaches the server.
 */
package com.brararia.sige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.brararia.common.ExtendNativeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.ParseServer;

@RunWith(RobolectricTestRunner.class)
public class ParseHelperTest {
    private ParseHelper helper;

    @BeforeClass
    public static void startParseServer() throws Exception {
        ParseServer.start();
    }

    @Before
    public void start() {
        // Android grants these install-time permissions of the manifest; Robolectric leaves that to the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        helper = new ParseHelper(Robolectric.buildActivity(ExtendNativeActivity.class).setup().get());
        // Cleared after the activity and the helper are built, so only requests made after startup
        // are counted.
        ParseServer.clear();
    }

    /** Runs the main looper while waiting for Parse to send AppOpened. */
    private static String appOpened(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        String request = null;
        // Waits up to 100 ms per round and drains the main looper between rounds, so that work
        // posted there can run. It stops when the request arrives or the time runs out, and
        // returns null on timeout.
        while (request == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            request = ParseServer.await("POST /events/AppOpened", 100);
        }
        return request;
    }

    @Test
    public void onlyEnabledTrackingSendsAppOpened() throws Exception {
        // Tracking set to false, a missing key and malformed JSON all send nothing; only the last
        // call enables tracking.
        helper.setup("{\"enable_tracking\":false}");
        helper.setup("{}");
        helper.setup("{enable_tracking");
        helper.setup("{\"enable_tracking\":true}");
        assertNotNull(appOpened(20000));
        // The pause gives any late extra request time to arrive, so a second AppOpened would be
        // counted.
        Thread.sleep(500);
        assertEquals(1, ParseServer.requests().size());
    }
}
