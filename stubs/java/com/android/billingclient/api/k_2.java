/*
 * Play Billing stand-in (a billing service is not rebuilt): the pending purchases parameters of the
 * client. The store here never leaves a purchase pending, so there is nothing to keep.
 */
package com.android.billingclient.api;

public final class k_2 {
    private k_2() {
    }

    public static Builder c() {
        return new Builder();
    }

    public static final class Builder {
        /** Pending purchases are allowed for one-time products. */
        public Builder b() {
            return this;
        }

        public k_2 a() {
            return new k_2();
        }
    }
}
