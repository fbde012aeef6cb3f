/*
 * Reacts to a purchases-updated broadcast by asking the Purchases object it was built with to
 * restore purchases, and logs an error instead when that object is null.
 */
package com.brararia.iap.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchasesBroadcastReceiver extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(Purchases.class);
    private Purchases m_purchases;

    /**
     * Package-private, so only code in this package can create and register the receiver.
     */
    PurchasesBroadcastReceiver(Purchases purchases) {
        m_purchases = purchases;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (m_purchases != null) {
            LOG.debug("Handle purchases updated intent");
            m_purchases.requestRestorePurchases();
        } else {
            LOG.error("Can't handle purchases updated intent");
        }
    }
}
