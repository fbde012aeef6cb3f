/*
 * Play Billing stand-in (a billing service is not rebuilt): the listener of the connection to the store.
 */
package com.android.billingclient.api;

public interface e_2 {
    void onBillingSetupFinished(g_2 billingResult);

    void onBillingServiceDisconnected();
}
