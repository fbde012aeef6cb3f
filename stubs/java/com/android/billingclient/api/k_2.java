/*
 * Play Billing stand-in (a billing service is not rebuilt): the pending purchases parameters of the client.
 */
package com.android.billingclient.api;

public final class k_2 {
    final boolean oneTimeProducts;

    private k_2(boolean oneTimeProducts) {
        this.oneTimeProducts = oneTimeProducts;
    }

    public static Builder c() {
        return new Builder();
    }

    public static final class Builder {
        private boolean m_oneTimeProducts;

        /** Pending purchases are allowed for one-time products. */
        public Builder b() {
            m_oneTimeProducts = true;
            return this;
        }

        public k_2 a() {
            return new k_2(m_oneTimeProducts);
        }
    }
}
