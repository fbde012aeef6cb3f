/*
 * Play Billing stand-in (a billing service is not rebuilt): the listener of a query for owned purchases.
 */
package com.android.billingclient.api;

import java.util.List;

public interface r_2 {
    void a(g_2 billingResult, List<Purchase> purchases);
}
