package com.jaldalix.gpstracker.activities;

import android.app.Application;

import com.jaldalix.gpstracker.billing.BillingClientLifecycle;

/**
 * The app's Application (named in the manifest): holds the one billing connection that every
 * plan screen shares.
 */
public class GEOApp extends Application {

    private BillingClientLifecycle billingClientLifecycle;

    public BillingClientLifecycle getBillingClientLifecycle() {
        // Created on first request. The same instance is then returned for the life of the
        // process.
        if (billingClientLifecycle == null) {
            billingClientLifecycle = new BillingClientLifecycle(this);
        }
        return billingClientLifecycle;
    }
}
