package com.jaldalix.gpstracker.payment;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The yearly savings PlusPlan shows from the store's monthly and yearly prices, on the device's
 * locale, and none when a price is missing.
 */
public class BillingManagerTest {

    @Test
    public void yearlySavingsFromStorePricesOnAnyLocale() {
        // 12 × 2.99 = 35.88 a year on the monthly plan. (35.88 − 29.90) / 35.88 = 16.67 %.
        assertEquals(new BigDecimal("16.67"), BillingManager.calcYearlySavings(Locale.US, "$2.99", "$29.90"));
        // The German locale still reads a dot as the decimal point here.
        assertEquals(new BigDecimal("16.67"), BillingManager.calcYearlySavings(Locale.GERMANY, "2.99", "29.9"));
        assertEquals(new BigDecimal("16.67"), BillingManager.calcYearlySavings(Locale.US, "2.99", "29.9"));
        // A zero monthly price and a text price both give no savings, rather than a division by
        // zero or a parse error.
        assertNull(BillingManager.calcYearlySavings(Locale.US, "0.0", "29.9"));
        assertNull(BillingManager.calcYearlySavings(Locale.US, "free", "29.9"));
    }
}
