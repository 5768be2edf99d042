/* Stand-in for Google Play Billing Library 2.x's PurchasesUpdatedListener
 * (com.android.billingclient.api): told of completed purchases. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Called only by BillingClient.completePendingPurchase (tests only): the stand-in store never
 * completes a purchase by itself.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
