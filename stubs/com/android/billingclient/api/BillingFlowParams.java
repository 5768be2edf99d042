/* Stand-in for Google Play Billing Library 2.x's BillingFlowParams (com.android.billingclient.api):
 * what BillingClient.launchBillingFlow is asked to buy. */
package com.android.billingclient.api;

/**
 * The product to buy and, for an upgrade, the subscription it replaces.
 */
public class BillingFlowParams {

    private final SkuDetails skuDetails;
    private final String oldSku;

    private BillingFlowParams(SkuDetails skuDetails, String oldSku) {
        this.skuDetails = skuDetails;
        this.oldSku = oldSku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    String getOldSku() {
        return oldSku;
    }

    /**
     * Builds the parameters.
     */
    public static class Builder {

        private SkuDetails skuDetails;
        private String oldSku;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            this.oldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, oldSku);
        }
    }
}
