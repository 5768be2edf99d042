/* Stand-in for Google Play Billing Library 2.x's SkuDetailsParams (com.android.billingclient.api):
 * the product ids BillingClient.querySkuDetailsAsync is asked about. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Product ids and their type. The stand-in's catalogue holds subscriptions only, so the type is
 * taken but unused.
 */
public class SkuDetailsParams {

    private final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    /**
     * Builds the parameters.
     */
    public static class Builder {

        private List<String> skusList;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList);
        }
    }
}
