/*
 * Play Billing stand-in (a billing service is not rebuilt): the listener of an acknowledge request.
 */
package com.android.billingclient.api;

public interface b_2 {
    void a(g_2 billingResult);
}
