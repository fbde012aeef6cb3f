/*
 * Play Billing stand-in (a billing service is not rebuilt): a product's details as the store lists it.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String m_sku;
    private final String m_type;
    private final String m_title;
    private final String m_description;
    private final String m_price;
    private final String m_currencyCode;

    /**
     * Play Billing's SkuDetails is built from a JSON string instead and throws when that string is
     * malformed.
     */
    public SkuDetails(String sku, String type, String title, String description, String price, String currencyCode) {
        m_sku = sku;
        m_type = type;
        m_title = title;
        m_description = description;
        m_price = price;
        m_currencyCode = currencyCode;
    }

    /** The description. */
    public String a() {
        return m_description;
    }

    /** The formatted price, such as "0,99 €". */
    public String b() {
        return m_price;
    }

    /** The price's currency code. */
    public String c() {
        return m_currencyCode;
    }

    /** The product id. */
    public String d() {
        return m_sku;
    }

    /** The title. */
    public String e() {
        return m_title;
    }

    /** "inapp" or "subs". */
    String type() {
        return m_type;
    }
}
