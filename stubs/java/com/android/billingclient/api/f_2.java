/*
 * Play Billing stand-in (a billing service is not rebuilt): the parameters of a purchase flow: the product to buy.
 */
package com.android.billingclient.api;

public final class f_2 {
    final SkuDetails skuDetails;

    private f_2(SkuDetails details) {
        skuDetails = details;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails m_details;

        public Builder b(SkuDetails details) {
            m_details = details;
            return this;
        }

        public f_2 a() {
            return new f_2(m_details);
        }
    }
}
