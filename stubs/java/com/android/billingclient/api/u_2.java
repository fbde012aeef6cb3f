/*
 * Play Billing stand-in (a billing service is not rebuilt): the listener of a query for product details.
 */
package com.android.billingclient.api;

import java.util.List;

public interface u_2 {
    void a(g_2 billingResult, List<SkuDetails> details);
}
