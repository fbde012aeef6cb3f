/*
 * Play Billing stand-in (a billing service is not rebuilt): the parameters of a query for product details: the ids and the product type.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class t_2 {
    final List<String> skus;
    final String type;

    private t_2(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static final class a_2 {
        private List<String> m_skus = new ArrayList<>();
        private String m_type;

        public a_2 b(List<String> skus) {
            m_skus = new ArrayList<>(skus);
            return this;
        }

        public a_2 c(String type) {
            m_type = type;
            return this;
        }

        public t_2 a() {
            return new t_2(m_skus, m_type);
        }
    }
}
