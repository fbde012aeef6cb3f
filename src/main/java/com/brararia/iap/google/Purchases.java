/*
 * Bridges a billing client and the game's native code. Native code registers product and
 * subscription ids; this class loads their details, runs purchases and restores, and reports each
 * step through the static native methods. setup() builds the client on the UI thread and marks
 * native setup done, after which resume() may rebuild it. The client is stored only when its setup
 * callback fires, and pause() or a disconnect drops it. requestInfo() loads details for both
 * types; once both arrive, purchasesReady fires and owned items are restored. A buy records a
 * pending id, which a later update either clears or reports as failed.
 */
package com.brararia.iap.google;

import android.annotation.SuppressLint;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.t_2;
import com.brararia.sige.CommonActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("SimpleDateFormat")
public class Purchases implements p_2 {

    private static final Logger LOG = LoggerFactory.getLogger(Purchases.class);

    private static final SimpleDateFormat s_dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Ids registered by native code. They form the detail queries, so registration must happen
     * before requestInfo().
     */
    private final Set<String> m_purchases = new HashSet<>();
    private final Set<String> m_subscriptions = new HashSet<>();
    private final CommonActivity m_activity;
    private c_2 m_billingClient = null;
    /**
     * Product types whose details have arrived, "inapp" and "subs". It is a set, so a repeated
     * arrival of one type does not count twice.
     */
    private final Set<String> m_readyTypes = new HashSet<>();
    /**
     * Details keyed by id. Buying and failure or success reporting ignore any id missing from this
     * map.
     */
    private final Map<String, SkuDetails> m_skuDetails = new HashMap<>();
    /**
     * Id of the purchase flow currently open, or empty when there is none; guarded by this
     * object's monitor.
     */
    private String m_pending_sku = "";
    private boolean m_nativeSetupDone = false;
    /**
     * Only detailsReady sets this, and nothing clears it afterwards.
     */
    private boolean m_paymentDisabled = false;


    public Purchases(CommonActivity activity) {
        m_activity = activity;
        // Registers a receiver for the broadcast action above, passing this instance to it.
        m_activity.registerReceiver(new PurchasesBroadcastReceiver(this), new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));

        // s_dateFormatter is static, so every instance sets the same shared formatter to UTC.
        s_dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        LOG.debug("iap: create Purchases instance...");
    }

    ////////////// JNI Callbacks //////////////
    public native static void iapReady(boolean isReady, boolean isSubscriptionSupported);

    public native static void purchasesReady(boolean paymentDisabled);

    public native static void updateInfo(String aSkuID, String aTitle,
                                         String aDescription, String aPrice, String aPriceCurrencyCode);

    public native static boolean updateReceipt(String aPurchaseID, String aReceiptPayload);

    public native static boolean isConsumable(String aSkuID);

    public native static void bought(String aSkuID, String aPurchaseToken, String aProductReceipt);

    public native static void restoreBought(String aSkuID, boolean subscriptionActive);

    public native static void failed(String aSkuID, int aErrorCode, String aMessage);


    ////////////// JAVA API //////////////
    public boolean available() {
        // The client is non-null only from its setup callback until pause() or a disconnect.
        return m_billingClient != null;
    }

    public void buy(final String aSkuId) {

        if (!available()) {
            return;
        }

        final SkuDetails details;

        synchronized (m_skuDetails) {
            details = m_skuDetails.get(aSkuId);

            // Ids whose details have not loaded cannot be bought, and native code gets no callback
            // in that case.
            if (details == null) {
                LOG.error("iap: Can't find item for purchase '{}'", aSkuId);
                return;
            }
        }

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id is recorded before launching so that the purchase update can match its
                // purchase against it.
                setPendingSku(aSkuId);
                g_2 result = m_billingClient.f(
                        m_activity,
                        f_2.a().b(details).a()
                );

                // A nonzero b() means the flow did not start. The pending id is cleared, and
                // native failed() gets that code and the a() message.
                if (result.b() != 0) {
                    LOG.error("iap: launchBillingFlow failed: ({}), {}", result.b(), result.a());
                    cleanPendingSku(aSkuId);
                    failed(aSkuId, result.b(), result.a());
                }
            }
        });
    }

    boolean invalidReceipt(Purchase purchase) {
        // Native updateReceipt judges the purchase's a() and f() values; a false result marks the
        // receipt invalid.
        return !updateReceipt(purchase.a(), purchase.f());
    }

    // implements PurchasesUpdatedListener
    @Override
    public void onPurchasesUpdated(@NonNull g_2 billingResult, @Nullable List<Purchase> purchases) {

        if (billingResult.b() == 0) {
            handlePurchases(purchases);
        } else if (purchases == null) {
            LOG.debug("iap: No purchases in update {} ({})", billingResult.b(), billingResult.a());
            resetPendingSku();
        } else {
            // A nonzero code with purchases: each of their ids that has loaded details is reported
            // failed with the update's code and message, and the pending id stays set.
            for (Purchase purchase : purchases) {
                for (String sku : purchase.c()) {
                    synchronized (m_skuDetails) {
                        if (m_skuDetails.get(sku) != null) {
                            failed(sku, billingResult.b(), billingResult.a());
                        }
                    }
                }
            }
        }
    }

    public void pause() {
        if (m_billingClient != null) {
            m_billingClient.c();
            m_billingClient = null;
        }
    }

    public void registerPurchase(final String aSkuId) {
        m_purchases.add(aSkuId);
    }

    public void registerSubscription(final String aSkuId) {
        m_subscriptions.add(aSkuId);
    }

    public void requestInfo() {

        // Without a client the call only restarts the connection, and resume() does nothing before
        // setup(). The caller must request again once connected.
        if (!available()) {
            pause();
            resume();
            return;
        }


        if (detailsLoaded()) {
            LOG.error("iap: Details already loaded. Skip load...");
            return;
        }

        querySkuDetails();
    }

    public void requestRestorePurchases() {
        LOG.debug("iap: requestRestorePurchases");

        if (!available()) {
            pause();
            resume();
            return;
        }

        // Restoring needs loaded details, because purchases are matched against m_skuDetails.
        if (!detailsLoaded()) {
            LOG.warn("iap: Can't restore purchases when not ready...");
            return;
        }

        // Two independent queries, one per type. In-app results go through handlePurchases and
        // subscription results through handleSubscriptions.
        m_billingClient.j(
                s_2.a().b("inapp").a(),
                (g_2 billingResult, List<Purchase> list) -> {
                    if (billingResult.b() == 0) {
                        handlePurchases(list);
                    }

                    LOG.debug("iap: No purchases to restore {} ({})", billingResult.b(), billingResult.a());
                }
        );

        m_billingClient.j(
                s_2.a().b("subs").a(),
                (g_2 billingResult, List<Purchase> list) -> {
                    if (billingResult.b() == 0) {
                        handleSubscriptions(list);
                    }

                    LOG.debug("iap: No subscription to restore {} ({})", billingResult.b(), billingResult.a());
                }
        );
    }

    public void resume() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before setup() has run once, resume() does nothing, so a pause before setup does
                // not build a client early.
                if (!m_nativeSetupDone) {
                    return;
                }
                runSetup();
            }
        });
    }

    public void setup() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runSetup();
                m_nativeSetupDone = true;
            }
        });
    }

    ////////////// HELPER //////////////

    private boolean cleanPendingSku(String sku) {
        // Clears the pending id only if it equals sku; a null or different sku leaves it set and
        // returns false.
        synchronized (this) {
            if (!m_pending_sku.equals(sku)) {
                return false;
            }
            m_pending_sku = "";
        }
        return true;
    }

    private boolean detailsLoaded() {
        synchronized (m_readyTypes) {
            // True once both "inapp" and "subs" details have arrived.
            return m_readyTypes.size() == 2;
        }
    }

    private void detailsReady(List<SkuDetails> skuDetailsList, String aType) {


        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                // An id ending in ".payment_check" is neither sent to native code nor stored. It
                // only sets m_paymentDisabled when its b() text contains ",77" or ".77" at a
                // position after the first character.
                if (skuDetails.d().endsWith(".payment_check")) {
                    if (skuDetails.b().indexOf(",77") > 0 || skuDetails.b().indexOf(".77") > 0) {
                        m_paymentDisabled = true;
                    }

                    continue;
                }
                updateInfo(skuDetails.d(),
                        skuDetails.e(),
                        skuDetails.a(),
                        skuDetails.b(),
                        skuDetails.c());

                synchronized (m_skuDetails) {
                    m_skuDetails.put(skuDetails.d(), skuDetails);
                }

            }
        }

        // A null list still marks its type as arrived. purchasesReady fires when this arrival
        // completes the pair and carries the flag gathered from both lists.
        synchronized (m_readyTypes) {
            m_readyTypes.add(aType);
            if (m_readyTypes.size() == 2) {
                purchasesReady(m_paymentDisabled);
            }
        }

        // With both types loaded, owned purchases are restored right away; runSetup's callback
        // does the same after a reconnect.
        if (detailsLoaded()) {
            requestRestorePurchases();
        }
    }

    ////////////// API UTILS //////////////

    private String getSku(Purchase aPurchase) {
        // Returns the first id of the purchase that has loaded details, or null if none does.
        for (String sku : aPurchase.c()) {
            synchronized (m_skuDetails) {
                if (m_skuDetails.get(sku) != null) {
                    return sku;
                }
            }
        }

        return null;
    }

    private List<String> GetSkuList(Set<String> skuSet) {
        List<String> skuList = new ArrayList<>(skuSet);
        skuList.addAll(skuSet);
        return skuList;
    }

    private void handlePurchase(Purchase purchase) {
        // Only purchases whose d() is 1 are processed; any other value is logged and skipped.
        if (purchase.d() != 1) {
            LOG.error("iap: Skip purchase by state: ({})", purchase.d());
            return;
        }

        // Verification comes before consuming or acknowledging, so a purchase rejected by native
        // code is reported with -1000 and never consumed or acknowledged.
        if (invalidReceipt(purchase)) {
            verificationFailed(purchase);
            return;
        }

        // Native isConsumable decides. A consumed purchase is reported through the consume
        // callback instead of purchaseSuccess.
        if (purchaseIsConsumable(purchase)) {
            purchaseConsume(purchase);
            return;
        }

        // When neither h() nor g() is set, success is reported only after the acknowledge call
        // returns zero; otherwise it is reported at once.
        if (!purchase.h() && !purchase.g()) {
            purchaseAcknowledge(purchase, false);
        } else {
            purchaseSuccess(purchase);
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        // found becomes true at the first purchase whose known id equals the pending id, and that
        // id is cleared. Example: with "coins_100" pending, an update holding only "sub_vip"
        // leaves found false, so "coins_100" is reported failed with code 1.
        boolean found = false;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                if (!found) {
                    found = cleanPendingSku(getSku(purchase));
                }

            }
        }
        if (!found) {
            resetPendingSku();
        }
    }

    private void handleSubscriptions(List<Purchase> purchases) {
        Set<String> subscriptions = new HashSet<>();
        for (Purchase purchase : purchases) {
            if (handleSubscriptionUpdate(purchase)) {
                String sku = getSku(purchase);
                if (sku != null) {
                    subscriptions.add(sku);
                }
            }
        }

        // Every registered subscription gets restoreBought, with true only for those collected
        // above, so subscriptions missing from the query are reported inactive.
        for (String sku : m_subscriptions) {
            restoreBought(sku, subscriptions.contains(sku));
        }

    }

    private boolean handleSubscriptionUpdate(Purchase purchase) {

        if (purchase.d() != 1) {
            return false;
        }

        if (invalidReceipt(purchase)) {
            verificationFailed(purchase);
            return false;
        }

        // h() alone counts as active. Otherwise g() must be set; if it is not, an acknowledge is
        // sent and this pass reports the subscription inactive.
        if (purchase.h()) {
            return true;
        } else if (!purchase.g()) {
            purchaseAcknowledge(purchase, true);
            return false;
        }

        return true;
    }

    private boolean isNewApiSupported() {
        // The result feeds the second flag of iapReady; it is false when there is no client.
        return m_billingClient != null &&
                m_billingClient.d("fff").b() == 0;
    }

    private void purchaseAcknowledge(Purchase purchase, boolean isSubscription) {
        // Built from the purchase's e() value. The callback reports success only for
        // non-subscriptions, because subscriptions are reported through restoreBought.
        a_2 acknowledge = a_2.b().b(purchase.e()).a();
        m_billingClient.a(acknowledge, result -> {
            if (result.b() != 0) {
                LOG.error("iap: Error while acknowledge: ({}) {}", result.b(), result.a());
                return;
            }

            if (!isSubscription) {
                purchaseSuccess(purchase);
            }
        });
    }

    private void purchaseConsume(Purchase purchase) {
        // One consume request is sent per id with loaded details. bought() receives the purchase's
        // b() and the token passed back to the consume callback.
        for (final String sku : purchase.c()) {
            synchronized (m_skuDetails) {
                if (m_skuDetails.get(sku) != null) {
                    h_2 cons = h_2.b().b(purchase.e()).a();

                    i_2 listener = (result, purchaseToken) -> {
                        if (result.b() == 0) {
                            bought(sku, purchase.b(), purchaseToken);
                        } else {
                            LOG.error("iap: Error while consuming: ({}) {}", result.b(), result.a());
                        }
                    };
                    m_billingClient.b(cons, listener);
                }
            }
        }
    }

    private boolean purchaseIsConsumable(Purchase purchase) {
        for (String sku : purchase.c()) {
            // True as soon as native code marks any one of the purchase's ids consumable.
            if (!isConsumable(sku)) {
                continue;
            }
            return true;
        }

        return false;
    }

    private void purchaseSuccess(Purchase purchase) {
        for (String sku : purchase.c()) {
            synchronized (m_skuDetails) {
                if (m_skuDetails.get(sku) != null) {
                    bought(sku,
                            purchase.b(),
                            purchase.e());
                }
            }
        }
    }

    private t_2 purchasesDetailParam() {

        t_2.a_2 detailParamBuilder = t_2.c();
        // The query lists the registered in-app ids; subscriptionsDetailParam does the same for
        // "subs".
        detailParamBuilder.b(GetSkuList(m_purchases)).c("inapp");

        return detailParamBuilder.a();
    }

    private void querySkuDetails() {

        // Both queries are asynchronous and independent. A failing query never adds its type, so
        // purchasesReady stays silent until a later requestInfo succeeds for it.
        m_billingClient.k(purchasesDetailParam(), (g_2 billingResult, List<SkuDetails> list) -> {
            if (billingResult.b() != 0) {
                LOG.error("iap: querySkuDetailsAsync failed for purchases: {} ({})",
                        billingResult.b(), billingResult.a()
                );
            } else {
                detailsReady(list, "inapp");
            }
        });

        m_billingClient.k(subscriptionsDetailParam(), (g_2 billingResult, List<SkuDetails> list) -> {
            if (billingResult.b() != 0) {
                LOG.error("iap: querySkuDetailsAsync failed for subs: {} ({})",
                        billingResult.b(), billingResult.a()
                );
            } else {
                detailsReady(list, "subs");
            }
        });
    }

    private void resetPendingSku() {
        String aSkuId = null;
        // The pending id is swapped out under the lock, and failed() is called after the lock is
        // released, so native code runs without holding it.
        synchronized (this) {
            if (!m_pending_sku.equals("")) {
                aSkuId = m_pending_sku;
                m_pending_sku = "";
            }
        }

        if (aSkuId != null) {
            // Code 1 with this message is sent whenever a pending flow ends with no matching
            // purchase.
            failed(aSkuId,
                    1,
                    "User cancelled fallback");
        }
    }

    private void runSetup() {

        // If a client already exists, later setup or resume calls do not create a second one.
        if (m_billingClient != null) {
            LOG.debug("iap: m_billingClient in not null. Skip run setup");
            return;
        }

        final c_2 billingClient = c_2.g(m_activity)
                .d(this)
                .c(k_2.c().b().a()).a();

        billingClient.l(new e_2() {
            @SuppressWarnings("UnsynchronizedOverridesSynchronized")
            @Override
            public void onBillingSetupFinished(@NonNull g_2 billingResult) {
                // The client is published only here, whatever result code arrives, so available()
                // stays false until the connection has reported back.
                m_billingClient = billingClient;

                iapReady(true, isNewApiSupported());

                // If details loaded before a reconnect, owned purchases are restored right away.
                if (detailsLoaded()) {
                    requestRestorePurchases();
                }
            }

            @SuppressWarnings("UnsynchronizedOverridesSynchronized")
            @Override
            public void onBillingServiceDisconnected() {
                // The next requestInfo or requestRestorePurchases finds no client and restarts the
                // connection.
                m_billingClient = null;
            }
        });
    }

    private void setPendingSku(String sku) {
        synchronized (this) {
            m_pending_sku = sku;
        }
    }

    private t_2 subscriptionsDetailParam() {

        t_2.a_2 detailParamBuilder = t_2.c();
        detailParamBuilder.b(GetSkuList(m_subscriptions)).c("subs");

        return detailParamBuilder.a();
    }

    private void verificationFailed(Purchase purchase) {
        for (String sku : purchase.c()) {
            synchronized (m_skuDetails) {
                if (m_skuDetails.get(sku) != null) {
                    // Code -1000 marks a receipt that native updateReceipt rejected; it is sent
                    // for each id with loaded details.
                    failed(sku, -1000, "Verification failed");
                }
            }
        }
    }
}
