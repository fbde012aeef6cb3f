/*
 * Host stand-in: the engine's side of the Play Billing Purchases' native methods.
 */
package host;

import com.brararia.iap.google.Purchases;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Purchases.class)
public class ShadowPurchases {
    @Implementation
    protected static void iapReady(boolean isReady, boolean isSubscriptionSupported) {
        Engine.call("iapReady", isReady, isSubscriptionSupported);
    }

    @Implementation
    protected static void purchasesReady(boolean paymentDisabled) {
        Engine.call("purchasesReady", paymentDisabled);
    }

    @Implementation
    protected static void updateInfo(String aSkuID, String aTitle, String aDescription, String aPrice,
                                     String aPriceCurrencyCode) {
        Engine.call("updateInfo", aSkuID, aTitle, aDescription, aPrice, aPriceCurrencyCode);
    }

    @Implementation
    protected static boolean updateReceipt(String aPurchaseID, String aReceiptPayload) {
        Engine.call("updateReceipt", aPurchaseID, aReceiptPayload);
        return !Engine.refuseReceipts;
    }

    @Implementation
    protected static boolean isConsumable(String aSkuID) {
        return Engine.consumables.contains(aSkuID);
    }

    @Implementation
    protected static void bought(String aSkuID, String aPurchaseToken, String aProductReceipt) {
        Engine.call("bought", aSkuID, aPurchaseToken, aProductReceipt);
    }

    @Implementation
    protected static void restoreBought(String aSkuID, boolean subscriptionActive) {
        Engine.call("restoreBought", aSkuID, subscriptionActive);
    }

    @Implementation
    protected static void failed(String aSkuID, int aErrorCode, String aMessage) {
        Engine.call("failed", aSkuID, aErrorCode, aMessage);
    }
}
