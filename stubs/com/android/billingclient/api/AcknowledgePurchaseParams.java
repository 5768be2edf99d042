/* Stand-in for Google Play Billing Library 2.x's AcknowledgePurchaseParams
 * (com.android.billingclient.api): which purchase BillingClient.acknowledgePurchase confirms. */
package com.android.billingclient.api;

/**
 * The purchase token to acknowledge.
 */
public class AcknowledgePurchaseParams {

    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Builds the parameters.
     */
    public static class Builder {

        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
