/*
 * Robolectric tests of CASHelper. Ads are declared with JSON, setup creates the shared ad manager,
 * and the main looper is drained so that load and show callbacks run. The tests check that entries
 * are never available before setup, that a second setup keeps the first manager, that shows
 * bracket the engine's full-screen calls with rewarded points in between, and that manual loading
 * waits for cache calls.
 */
package com.brararia.ad.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brararia.common.ExtendNativeActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.core.AdManager;
import host.Engine;

@RunWith(RobolectricTestRunner.class)
public class CASHelperTest {
    private CASHelper helper;

    @Before
    public void start() {
        Engine.reset();
        // The manager is static, so it is cleared before each test; otherwise an earlier test's
        // instance would be reused.
        CASHelper.adManager = null;
        helper = new CASHelper(Robolectric.buildActivity(ExtendNativeActivity.class).setup().get());
        // A rewarded entry needs a currency and an amount; gold and 5 are what a completed show
        // pays.
        assertTrue(helper.addAdvertisement("bonus", "{\"rewardedVideo\":true,\"currency\":\"gold\",\"amount\":5}"));
        assertTrue(helper.addAdvertisement("break", "{}"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedShowGivesPointsAndInterstitialShows() {
        // Showing before setup has no visible effect, and the entry stays unavailable.
        helper.show("bonus");
        assertFalse(helper.contentAvailable("bonus"));

        assertTrue(helper.setup("demo-id", "{\"loading\":\"optimal\"}"));
        AdManager manager = CASHelper.adManager;
        idle();
        // A second setup, even with another id, leaves the first manager in place.
        helper.setup("other-id", "{\"loading\":\"optimal\"}");
        assertSame(manager, CASHelper.adManager);
        assertTrue(helper.contentAvailable("bonus"));
        assertTrue(helper.contentAvailable("break"));

        helper.show("bonus");
        idle();
        // A rewarded show reports its points between entering and leaving full-screen mode.
        assertEquals(List.of("setFullScreenAd(true)", "gotPoints(gold, 5)", "setFullScreenAd(false)"), Engine.calls());

        Engine.reset();
        helper.show("break");
        idle();
        assertEquals(List.of("setFullScreenAd(true)", "setFullScreenAd(false)"), Engine.calls());
        // Under optimal loading the interstitial is loaded again after it is shown.
        assertTrue(helper.contentAvailable("break"));
    }

    @Test
    public void manualLoadingCachesOnRequest() {
        assertTrue(helper.addAdvertisement("again", "{\"autocache\":true}"));
        // Under manual loading nothing loads until cache is called for each entry.
        helper.setup("demo-id", "{\"loading\":\"manual\"}");
        idle();
        assertFalse(helper.contentAvailable("break"));

        helper.cache("break");
        idle();
        assertTrue(helper.contentAvailable("break"));
        // Caching one entry loads only that entry.
        assertFalse(helper.contentAvailable("bonus"));

        helper.cache("bonus");
        idle();
        assertTrue(helper.contentAvailable("bonus"));
        helper.show("bonus");
        idle();
        assertEquals(List.of("setFullScreenAd(true)", "gotPoints(gold, 5)", "setFullScreenAd(false)"), Engine.calls());

        // An entry declared with autocache true is reloaded after a show, even under manual
        // loading.
        helper.show("again");
        idle();
        assertTrue(helper.contentAvailable("again"));
    }

    @Test
    public void invalidEntriesAreRejected() {
        // An empty currency makes a rewarded entry invalid, and malformed JSON is refused; neither
        // entry becomes available after setup.
        assertFalse(helper.addAdvertisement("free", "{\"rewardedVideo\":true,\"currency\":\"\",\"amount\":5}"));
        assertFalse(helper.addAdvertisement("broken", "{rewardedVideo"));
        helper.setup("demo-id", "{\"loading\":\"optimal\"}");
        idle();
        assertFalse(helper.contentAvailable("free"));
    }
}
