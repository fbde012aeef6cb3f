/*
 * Play Billing stand-in (a billing service is not rebuilt): a purchase the store keeps.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Purchase {
    /** Purchase states, as d() gives them. */
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;

    private final String m_orderId;
    private final String m_signature;
    private final List<String> m_skus;
    private final int m_state;
    private final String m_token;
    private final String m_originalJson;
    private final boolean m_autoRenewing;
    private volatile boolean m_acknowledged;

    public Purchase(String orderId, List<String> skus, int state, String token, boolean acknowledged, boolean autoRenewing) {
        m_orderId = orderId;
        m_skus = Collections.unmodifiableList(new ArrayList<>(skus));
        m_state = state;
        m_token = token;
        m_acknowledged = acknowledged;
        m_autoRenewing = autoRenewing;
        m_originalJson = "{\"orderId\":\"" + orderId + "\",\"productIds\":[\"" + String.join("\",\"", skus)
                + "\"],\"purchaseToken\":\"" + token + "\"}";
        // This is a hex string hash of the JSON, not the signature Play makes with the app's key,
        // so a real signature check of it fails.
        m_signature = Integer.toHexString(m_originalJson.hashCode());
    }

    /** The order id. */
    public String a() {
        return m_orderId;
    }

    /** The signature of the receipt. */
    public String b() {
        return m_signature;
    }

    /** The product ids. */
    public List<String> c() {
        return m_skus;
    }

    /** The purchase state: PURCHASED or PENDING. */
    public int d() {
        return m_state;
    }

    /** The purchase token. */
    public String e() {
        return m_token;
    }

    /** The receipt: the purchase as JSON. */
    public String f() {
        return m_originalJson;
    }

    /** Whether the purchase was acknowledged. */
    public boolean g() {
        return m_acknowledged;
    }

    /** Whether the subscription renews by itself. */
    public boolean h() {
        return m_autoRenewing;
    }

    /**
     * A real Play Billing Purchase never changes; here acknowledging sets the flag on the owned
     * object itself.
     */
    void acknowledge() {
        m_acknowledged = true;
    }
}
