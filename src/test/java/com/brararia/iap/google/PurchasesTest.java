/*
 * Robolectric tests of Purchases, driven through Store's catalogue, owned list and payment hooks
 * and checked by the engine's ordered calls. Each test first runs setup and requestInfo and checks
 * the ready sequence. Later calls are then matched against patterns in which '#' stands for
 * generated order ids and tokens. The tests cover cancelled and paid buys, a refused verification,
 * restoring owned items at startup and on a purchases-updated broadcast, and rebuilding across
 * pause and resume.
 */
package com.brararia.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.Store;
import com.brararia.common.ExtendNativeActivity;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import host.Engine;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * The ready flags come first, then one updateInfo per product in registration order, then
     * purchasesReady. Prices keep the catalogue's own text, such as "0,99 €".
     */
    private static final List<String> READY = List.of("iapReady(true, true)", "updateInfo(gems, Gems, 100 gems, 0,99 €, EUR)",
            "updateInfo(sword, Sword, A sword, 1,99 €, EUR)", "updateInfo(vip, VIP, Weekly, 4,99 €, EUR)",
            "purchasesReady(false)");
    private ExtendNativeActivity m_activity;

    /** The engine's run: a fresh store with the given owned purchases, then setup and requestInfo; the payment check is not reported. */
    private Purchases start(Purchase... owned) {
        // Engine and Store are static, so both are reset before a new activity and a new Purchases
        // are built.
        Engine.reset();
        Store.reset();
        Store.setCatalogue(new SkuDetails("gems", "inapp", "Gems", "100 gems", "0,99 €", "EUR"),
                new SkuDetails("sword", "inapp", "Sword", "A sword", "1,99 €", "EUR"),
                new SkuDetails("vip", "subs", "VIP", "Weekly", "4,99 €", "EUR"),
                new SkuDetails("gems.payment_check", "inapp", "Check", "", "0,99 €", "EUR"));
        for (Purchase purchase : owned) {
            Store.addOwned(purchase);
        }
        m_activity = Robolectric.buildActivity(ExtendNativeActivity.class).setup().get();
        Purchases purchases = new Purchases(m_activity);
        purchases.registerPurchase("gems");
        purchases.registerPurchase("sword");
        purchases.registerSubscription("vip");
        purchases.registerPurchase("gems.payment_check");
        purchases.setup();
        // The looper is drained after setup and again after requestInfo, so each step finishes
        // before the next one and before the sequence check.
        idle();
        purchases.requestInfo();
        idle();
        assertEquals(READY, Engine.calls().subList(0, READY.size()));
        return purchases;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's calls from index from on; '#' in an expected call stands for any text. */
    private static void assertCalls(int from, String... expected) {
        List<String> calls = Engine.calls();
        // The count is checked first, with all expected lines as the message, so a missing or
        // extra call fails before any pattern is tried.
        assertEquals(String.join("\n", expected), expected.length, calls.size() - from);
        for (int i = 0; i < expected.length; i++) {
            // Quoting makes the expected text literal; each '#' ends the quote, matches one or
            // more characters, and reopens the quote. So "bought(gems, #, t1)" matches
            // "bought(gems, o1, t1)" but not "bought(gems, , t1)".
            String regex = Pattern.quote(expected[i]).replace("#", "\\E.+\\Q");
            assertTrue(calls.get(from + i), calls.get(from + i).matches(regex));
        }
    }

    private static String receipt(String sku) {
        // The pattern is the order id, then JSON repeating that order id, the single product and a
        // token. Ids and tokens are generated, so they are left as '#'.
        return "updateReceipt(GPA.local-#, {\"orderId\":\"GPA.local-#\",\"productIds\":[\"" + sku + "\"],\"purchaseToken\":\"token-#\"})";
    }

    @Test
    public void unpaidBuyFails() {
        Purchases purchases = start();
        purchases.buy("gems");
        idle();
        // With no payment armed the buy fails with code 1, and the vip restore report comes before
        // the failure.
        assertCalls(READY.size(), "restoreBought(vip, false)", "failed(gems, 1, User cancelled fallback)");
    }

    @Test
    public void paidBuyIsBought() {
        Purchases purchases = start();
        // Gems is marked consumable in the engine, so the later restore reports sword again but
        // not gems.
        Engine.consumables.add("gems");
        int from = Engine.calls().size();
        // A payment is armed before each buy that should succeed.
        Store.payNextPurchase();
        purchases.buy("gems");
        idle();
        Store.payNextPurchase();
        purchases.buy("sword");
        idle();
        purchases.requestRestorePurchases();
        idle();
        // With receipts refused, the receipt is still sent, but the buy fails with -1000 and no
        // bought call follows.
        Engine.refuseReceipts = true;
        Store.payNextPurchase();
        purchases.buy("gems");
        idle();
        assertCalls(from, receipt("gems"), "bought(gems, #, token-#)", receipt("sword"), "bought(sword, #, token-#)",
                receipt("sword"), "bought(sword, #, token-#)", "restoreBought(vip, false)",
                receipt("gems"), "failed(gems, -1000, Verification failed)");
    }

    @Test
    public void restoreReportsOwnedAndPauseResumeRebuilds() {
        // Owned at start: gems, reported through bought, and the vip subscription, reported
        // through restoreBought with true.
        Purchases purchases = start(new Purchase("o1", List.of("gems"), Purchase.PURCHASED, "t1", true, false),
                new Purchase("o2", List.of("vip"), Purchase.PURCHASED, "t2", true, true));
        assertCalls(READY.size(), "updateReceipt(o1, #)", "bought(gems, #, t1)", "updateReceipt(o2, #)",
                "restoreBought(vip, true)");
        // After pause the helper reports unavailable; after resume it is available again once the
        // looper has run.
        purchases.pause();
        assertFalse(purchases.available());
        purchases.resume();
        idle();
        assertTrue(purchases.available());
    }

    @Test
    public void broadcastRestores() {
        start();
        int from = Engine.calls().size();
        Store.addOwned(new Purchase("o1", List.of("sword"), Purchase.PURCHASED, "t1", false, false));
        // The purchases-updated broadcast makes the helper report owned items again. The receipt
        // for sword, added after start, comes first, then the vip check, then bought.
        m_activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertCalls(from, "updateReceipt(o1, #)", "restoreBought(vip, false)", "bought(sword, #, t1)");
    }
}
