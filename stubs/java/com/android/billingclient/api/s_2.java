/*
 * Play Billing stand-in (a billing service is not rebuilt): the parameters of a query for owned purchases: the product type ("inapp" or "subs").
 */
package com.android.billingclient.api;

public final class s_2 {
    final String productType;

    private s_2(String type) {
        productType = type;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String m_type;

        public Builder b(String type) {
            m_type = type;
            return this;
        }

        public s_2 a() {
            return new s_2(m_type);
        }
    }
}
