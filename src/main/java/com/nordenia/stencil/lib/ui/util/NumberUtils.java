package com.nordenia.stencil.lib.ui.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Splits and formats money amounts kept as text.
 */
public class NumberUtils {

    /**
     * Splits an amount into its whole part [0] and its two-digit cents [1], rounded half up.
     * "12.5" gives {"12", "50"}; null, empty or unparsable text gives {"0", "00"}.
     */
    public static String[] getDecimalNumberParts(String number) {
        BigDecimal value;
        try {
            value = new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            value = BigDecimal.ZERO.setScale(2);
        }
        String text = value.abs().toPlainString();
        int dot = text.indexOf('.');
        String whole = text.substring(0, dot);
        if (value.signum() < 0) {
            whole = "-" + whole;
        }
        return new String[] { whole, text.substring(dot + 1) };
    }

    /**
     * True when the parts hold an amount above zero.
     */
    public static boolean isPositive(String[] parts) {
        return toDecimal(parts).signum() > 0;
    }

    public static boolean equals(String[] parts, String[] otherParts) {
        return toDecimal(parts).compareTo(toDecimal(otherParts)) == 0;
    }

    /**
     * Formats with exactly the given number of decimals and a dot as separator: (3.5, 2) gives "3.50".
     */
    public static String formatNumber(double number, int decimals) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }

    private static BigDecimal toDecimal(String[] parts) {
        try {
            return new BigDecimal(parts[0] + "." + parts[1]);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
