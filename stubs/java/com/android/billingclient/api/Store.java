/*
 * Play Billing stand-in (a billing service is not rebuilt): the store behind every client. Its
 * catalogue and the owned purchases are empty, and every purchase flow is cancelled by the user,
 * until a test's own call says otherwise.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Store {
    private static final List<SkuDetails> s_catalogue = new ArrayList<>();
    private static final List<Purchase> s_owned = new ArrayList<>();
    private static boolean s_nextPurchasePaid = false;
    private static int s_orders = 0;

    private Store() {
    }

    public static synchronized void setCatalogue(SkuDetails... details) {
        s_catalogue.clear();
        for (SkuDetails d : details) {
            s_catalogue.add(d);
        }
    }

    public static synchronized void addOwned(Purchase purchase) {
        s_owned.add(purchase);
    }

    /** The next purchase flow is paid instead of cancelled. */
    public static synchronized void payNextPurchase() {
        s_nextPurchasePaid = true;
    }

    public static synchronized void reset() {
        s_catalogue.clear();
        s_owned.clear();
        s_nextPurchasePaid = false;
        s_orders = 0;
    }

    static synchronized List<SkuDetails> details(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : s_catalogue) {
            if (d.type().equals(type) && skus.contains(d.d())) {
                found.add(d);
            }
        }
        return found;
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : s_owned) {
            if (p.c().stream().anyMatch(sku -> s_catalogue.stream().anyMatch(d -> d.d().equals(sku) && d.type().equals(type)))) {
                found.add(p);
            }
        }
        return found;
    }

    /** A paid purchase of the product, now owned, or null when the user cancels. */
    static synchronized Purchase buy(SkuDetails details) {
        if (!s_nextPurchasePaid) {
            return null;
        }
        s_nextPurchasePaid = false;
        s_orders++;
        Purchase purchase = new Purchase("GPA.local-" + s_orders, List.of(details.d()), Purchase.PURCHASED,
                "token-" + s_orders, false, details.type().equals("subs"));
        s_owned.add(purchase);
        return purchase;
    }

    static synchronized Purchase find(String token) {
        for (Purchase p : s_owned) {
            if (p.e().equals(token)) {
                return p;
            }
        }
        return null;
    }

    static synchronized void remove(Purchase purchase) {
        s_owned.remove(purchase);
    }
}
