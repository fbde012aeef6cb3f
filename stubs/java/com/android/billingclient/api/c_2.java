/*
 * Play Billing stand-in (a billing service is not rebuilt): the billing client. It talks to Store;
 * the connection always succeeds, and every answer comes on the main thread, as the real client's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class c_2 {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ITEM_NOT_OWNED = 8;

    private final p_2 m_purchasesListener;
    private volatile boolean m_connected = false;

    private c_2(p_2 listener) {
        m_purchasesListener = listener;
    }

    public static Builder g(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private p_2 m_listener;

        public Builder d(p_2 listener) {
            m_listener = listener;
            return this;
        }

        public Builder c(k_2 pendingPurchases) {
            return this;
        }

        /**
         * This builds without checks, while Play Billing's build() throws when no purchases
         * listener was set or pending purchases were not enabled.
         */
        public c_2 a() {
            return new c_2(m_listener);
        }
    }

    /** Connects to the store. */
    public void l(final e_2 listener) {
        post(() -> {
            m_connected = true;
            listener.onBillingSetupFinished(result(OK));
        });
    }

    /** Ends the connection. */
    public void c() {
        m_connected = false;
    }

    /** Whether a feature is supported: all are, while connected. */
    public g_2 d(String feature) {
        return result(m_connected ? OK : SERVICE_DISCONNECTED);
    }

    /** Launches the purchase flow; its outcome goes to the purchases listener. */
    public g_2 f(Activity activity, f_2 params) {
        if (!m_connected) {
            return result(SERVICE_DISCONNECTED);
        }
        final Purchase purchase = Store.buy(params.skuDetails);
        post(() -> {
            if (purchase == null) {
                m_purchasesListener.onPurchasesUpdated(result(USER_CANCELED), null);
            } else {
                m_purchasesListener.onPurchasesUpdated(result(OK), List.of(purchase));
            }
        });
        return result(OK);
    }

    /** Queries the owned purchases of a type. */
    public void j(s_2 params, final r_2 listener) {
        // This method and the acknowledge, consume and details calls answer even when not
        // connected, while the real client gives their listeners SERVICE_DISCONNECTED.
        final List<Purchase> owned = Store.owned(params.productType);
        post(() -> listener.a(result(OK), owned));
    }

    /** Acknowledges a purchase. */
    public void a(com.android.billingclient.api.a_2 params, final b_2 listener) {
        final Purchase purchase = Store.find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledge();
        }
        post(() -> listener.a(result(purchase != null ? OK : ITEM_NOT_OWNED)));
    }

    /** Consumes a purchase, which is then no longer owned. */
    public void b(h_2 params, final i_2 listener) {
        final Purchase purchase = Store.find(params.purchaseToken);
        if (purchase != null) {
            Store.remove(purchase);
        }
        post(() -> listener.a(result(purchase != null ? OK : ITEM_NOT_OWNED), params.purchaseToken));
    }

    /** Queries the details of the products of a type that the store knows. */
    public void k(t_2 params, final u_2 listener) {
        final List<SkuDetails> details = Store.details(params.type, params.skus);
        post(() -> listener.a(result(OK), details));
    }

    private static g_2 result(int code) {
        return new g_2(code, code == OK ? "" : "response " + code);
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
