/* Stand-in for Google Play Billing Library 2.x's SkuDetailsResponseListener
 * (com.android.billingclient.api): the answer to BillingClient.querySkuDetailsAsync. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the details of the asked ids that are in the catalogue.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
