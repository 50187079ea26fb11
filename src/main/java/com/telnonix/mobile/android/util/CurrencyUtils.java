/*
 * Formats an amount in the device locale's currency; for example, 1234.5 becomes "$1,234.50" under
 * a US locale.
 */
package com.telnonix.mobile.android.util;

import java.text.NumberFormat;

/**
 * Money amounts for display.
 */
public class CurrencyUtils {

    /**
     * In the device locale's currency format.
     */
    public static String formatCurrency(Number amount) {
        return NumberFormat.getCurrencyInstance().format(amount);
    }
}
