/* Stand-in for Google Play Billing Library 2.x's AcknowledgePurchaseResponseListener
 * (com.android.billingclient.api): the answer to BillingClient.acknowledgePurchase. */
package com.android.billingclient.api;

/**
 * Receives the result of an acknowledgement.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
