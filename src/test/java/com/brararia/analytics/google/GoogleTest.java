/*
 * Robolectric tests of the analytics helper, checked against the events recorded by
 * FirebaseAnalytics. A timeEvent call before setup is dropped and one after setup is logged at
 * once. After stop, events are held until start sends them in their original order.
 */
package com.brararia.analytics.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import com.brararia.common.ExtendNativeActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    private ExtendNativeActivity activity;
    private Google google;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ExtendNativeActivity.class).setup().get();
        google = new Google(activity);
    }

    private static String text(FirebaseAnalytics.Event e) {
        Bundle b = e.params;
        // Renders the event name followed by the name, label and timing params. For example,
        // timeEvent("level", "1200", "intro", "easy") gives "level intro easy 1200".
        return e.name + " " + b.getString("name") + " " + b.getString("label") + " " + b.getLong("timing");
    }

    @Test
    public void eventsAreDroppedBeforeSetupAndQueuedWhileStopped() {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        // The event list is counted first so that only this test's events are compared.
        int before = firebase.events().size();
        google.timeEvent("level", "1500", "boss", "hard");
        google.setup();
        google.timeEvent("level", "1200", "intro", "easy");
        google.stop();
        google.timeEvent("shop", "300", "open", "menu");
        google.timeEvent("shop", "40", "close", "menu");
        // So far only the event logged between setup and stop has been sent.
        assertEquals(before + 1, firebase.events().size());

        google.start();
        List<String> sent = new ArrayList<>();
        // subList from before skips any events logged earlier on the shared instance.
        for (FirebaseAnalytics.Event e : firebase.events().subList(before, firebase.events().size())) {
            sent.add(text(e));
        }
        assertEquals(List.of("level intro easy 1200", "shop open menu 300", "shop close menu 40"), sent);
    }

    @Test
    public void timingThatIsNotANumberThrows() {
        google.setup();
        // The timing text is parsed as a number, so non-numeric text throws instead of being
        // logged.
        assertThrows(NumberFormatException.class, () -> google.timeEvent("level", "soon", "boss", "hard"));
    }
}
