/* Stand-in for Google Play Billing Library 2.x's BillingClientStateListener
 * (com.android.billingclient.api): told when BillingClient.startConnection is done. */
package com.android.billingclient.api;

/**
 * Connection callbacks. The stand-in never disconnects, so only onBillingSetupFinished is called.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
