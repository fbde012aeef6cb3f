/*
 * Play Billing stand-in (a billing service is not rebuilt): the parameters of a acknowledge request: the purchase token.
 */
package com.android.billingclient.api;

public final class a_2 {
    final String purchaseToken;

    private a_2(String token) {
        purchaseToken = token;
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private String m_token;

        public Builder b(String token) {
            m_token = token;
            return this;
        }

        /**
         * A null token is kept here; Play Billing's build() throws instead.
         */
        public a_2 a() {
            return new a_2(m_token);
        }
    }
}
