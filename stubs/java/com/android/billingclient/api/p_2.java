/*
 * Play Billing stand-in (a billing service is not rebuilt): the listener of purchase flows.
 */
package com.android.billingclient.api;

import java.util.List;

public interface p_2 {
    void onPurchasesUpdated(g_2 billingResult, List<Purchase> purchases);
}
