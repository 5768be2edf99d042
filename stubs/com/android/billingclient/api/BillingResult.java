/* Stand-in for Google Play Billing Library 2.x's BillingResult (com.android.billingclient.api):
 * the answer code of a billing call. */
package com.android.billingclient.api;

/**
 * A response code from BillingClient.BillingResponseCode and a debug message (empty here).
 */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return "";
    }
}
