/*
 * Holds fixed SKU names and reference prices for the basic and premium tiers, plus two helpers
 * that compute the percent saved by paying yearly.
 */
package com.jaldalix.gpstracker.payment;

public class PaymentConfig  {

    public static final boolean enableDebug = false;

    /**
     * Each _PLAN constant is its prefix below plus the letter a, matching the first entry that
     * BillingManager builds.
     */
    public static final String SKU_BASIC_MONTHLY_PLAN = "loclite_plus_monthly_a";
    public static final String SKU_BASIC_YEARLY_PLAN = "loclite_plus_yearly_a";
    public static final String SKU_BASIC_MONTHLY = "loclite_plus_monthly_";
    public static final String SKU_BASIC_YEARLY = "loclite_plus_yearly_";
    public static final String SKU_BASIC_MONTHLY_PRICE = "2.99";
    public static final String SKU_BASIC_YEARLY_PRICE = "29.9";

    public static final String SKU_PREMIUM_MONTHLY_PLAN = "loclite_premium_monthly_a";
    public static final String SKU_PREMIUM_YEARLY_PLAN = "loclite_premium_yearly_a";
    public static final String SKU_PREMIUM_MONTHLY = "loclite_premium_monthly_";
    public static final String SKU_PREMIUM_YEARLY = "loclite_premium_yearly_";
    public static final String SKU_PREMIUM_MONTHLY_PRICE = "4.99";
    public static final String SKU_PREMIUM_YEARLY_PRICE = "49.9";


    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


    /**
     * With the stored basic prices, 29.9 / 35.88 * 100 is about 83.33, so this returns roughly
     * 16.67, unrounded.
     */
    public static final double getDefaultSavings() {
        return 100 - (Double.valueOf(PaymentConfig.SKU_BASIC_YEARLY_PRICE) / (Double.valueOf(PaymentConfig.SKU_BASIC_MONTHLY_PRICE)*12)) * 100;
    }

    /**
     * A zero monthprice makes the division infinite, giving negative infinity for a positive
     * yearprice, or NaN when yearprice is also zero.
     */
    public static final double getSavings(double monthprice, double yearprice) {
        return 100 - (yearprice / ((monthprice)*12)) * 100;
    }

}
