/*
 * Play Billing stand-in (a billing service is not rebuilt): the listener of a consume request.
 */
package com.android.billingclient.api;

public interface i_2 {
    void a(g_2 billingResult, String purchaseToken);
}
