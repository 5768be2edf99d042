/*
 * Builds subscription plan lists for a circle and converts price strings between text and numbers.
 * The two plan builders each produce 26 entries, one per letter from a to z, and differ only in
 * billing value and SKU prefix. The static price helpers all go through parseNumberFromPrice,
 * which returns -1 on failure. calcYearlySavings turns that value into null through its
 * non-positive check. The formatting helpers return null only for a negative result and otherwise
 * reformat the amount with a currency format chosen from the input text.
 */
package com.jaldalix.gpstracker.payment;

import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PlanEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingManager {
    public static final String DEFAULT_LOCALE = "US";
    private PlanEntity planEntity;


    /**
     * Returns 26 plans with ids 0 to 25 and billing 1. The id equals the letter's position, so id
     * 2 gets codes ending in c. circleModel must not be null because its guid is read for every
     * plan.
     */
    public List<PlanEntity> GetMonthlyPlans(CircleModel circleModel){
        char[]  alphabet = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        List<PlanEntity> entities = new ArrayList<>();
        for (int i = 0; i < alphabet.length; i++) {
            PlanEntity pl = new PlanEntity();
            pl.setPlanId(i);
            pl.setBilling(1);
            pl.setPlanCode("loclite_plus_monthly_" + alphabet[i]);
            pl.setPremiumCode("loclite_premium_monthly_" + alphabet[i]);
            pl.setCircleCode(circleModel.getGuid());
            entities.add(pl);
        }
        return entities;
    }

    /**
     * Same layout as the monthly builder but with billing 2 and yearly prefixes, so index i in
     * both lists holds the same letter.
     */
    public List<PlanEntity> GetYearlyPlans(CircleModel circleModel){
        char[]  alphabet = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        List<PlanEntity> entities = new ArrayList<>();
        for (int i = 0; i < alphabet.length; i++) {
            PlanEntity pl = new PlanEntity();
            pl.setPlanId(i);
            pl.setBilling(2);
            pl.setPlanCode("loclite_plus_yearly_" + alphabet[i]);
            pl.setPremiumCode("loclite_premium_yearly_" + alphabet[i]);
            pl.setCircleCode(circleModel.getGuid());
            entities.add(pl);
        }
        return entities;
    }


    public static BigDecimal calcYearlySavings(Locale defaultLocale, String monthlyPrice, String yearlyPrice) {

        double monthlyP = BillingManager.parseNumberFromPrice(defaultLocale, monthlyPrice);
        double yearlyP = BillingManager.parseNumberFromPrice(defaultLocale, yearlyPrice);
        // Also catches the -1 parse-failure value, so unparsable input yields null rather than a
        // percentage.
        if (monthlyP <= 0 || yearlyP <=0) {
            return null;
        }
        // Percentage of twelve monthly payments saved by the yearly price. Monthly 2.99 and yearly
        // 29.90 give (35.88 - 29.90) / 35.88 * 100, about 16.667, which rounds half up to 16.67.
        BigDecimal fraction = new BigDecimal((monthlyP*12 - yearlyP) / (monthlyP*12) * 100);

        return fraction.setScale(2, RoundingMode.HALF_UP);
    }



    public static String getMonthlyPriceForYearlyPlan(Locale defaultLocale, String yearlyPrice) {

        double yearlyCent = BillingManager.parseNumberFromPrice(defaultLocale, yearlyPrice);
        // Zero passes this check and formats as a zero price. Only the -1 failure value or a
        // negative amount returns null.
        if (yearlyCent<0) {
            return null;
        }

        NumberFormat numberFormat;

        // A dollar sign or USD in the text selects a US currency format in the locale's language,
        // so a dollar price keeps its symbol even when the locale's own currency differs. Under
        // English, yearly 29.90 formats as $2.49 per month.
        if (yearlyPrice.contains("$") || yearlyPrice.contains("USD")) {
            Locale localeUS = new Locale(defaultLocale.getLanguage(), "US");
            numberFormat = NumberFormat.getCurrencyInstance(localeUS);
        } else {
            numberFormat = NumberFormat.getCurrencyInstance(defaultLocale);
        }

        numberFormat.setMinimumFractionDigits(2);

        return numberFormat.format(yearlyCent/12);
    }


    public static String getCurrencyFormattedPrice(Locale defaultLocale, String price) {

        double yearlyCent = BillingManager.parseNumberFromPrice(defaultLocale, price);
        if (yearlyCent<0) {
            return null;
        }

        NumberFormat numberFormat;

        // Same currency selection as the monthly helper, but the parsed amount is formatted
        // unchanged.
        if (price.contains("$") || price.contains("USD")) {
            Locale localeUS = new Locale(defaultLocale.getLanguage(), "US");
            numberFormat = NumberFormat.getCurrencyInstance(localeUS);
        } else {
            numberFormat = NumberFormat.getCurrencyInstance(defaultLocale);
        }

        numberFormat.setMinimumFractionDigits(2);

        return numberFormat.format(yearlyCent);
    }


    public static double parseNumberFromPrice(Locale defaultLocale, String price) {
        if (defaultLocale != null && price != null) {

            Number number;
            // The first attempt parses the text as written in the locale's currency style, symbol
            // included.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(defaultLocale);
            numberFormat.setMinimumFractionDigits(2);

            try {
                    number = numberFormat.parse(price);
            } catch (ParseException e) {
                // The fallback strips currency markers and spaces, then parses what remains as a
                // plain US-style number. USD is removed before US so that its trailing letter is
                // not left behind, which turns 29.90 USD into 29.90.
                String numberString = price.replace("$", "")
                        .replace("USD", "")
                        .replace("US", "")
                        .replace(numberFormat.getCurrency().getSymbol(), "")
                        .replace(numberFormat.getCurrency().getSymbol(defaultLocale),"")
                        .replace(" ","");

                numberFormat = NumberFormat.getNumberInstance(new Locale("en", "US"));
                numberFormat.setMinimumFractionDigits(2);
                try {
                    number = numberFormat.parse(numberString);
                } catch (ParseException e1) {
                    // -1 is the shared failure value that callers test for.
                    return -1;
                }
            }

            return number.doubleValue();
        }
        return -1;
    }
}
