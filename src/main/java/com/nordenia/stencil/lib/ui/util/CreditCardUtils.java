/*
 * Recognises card brands from leading digits and length, checks numbers with the Luhn sum, masks
 * numbers and security codes for display, and maps brands to and from ProPay's names. The brand
 * checks and maskNumber first strip everything but digits, so "4111 1111-1111 1111" is read as
 * 4111111111111111. getCardType tries Visa, Mastercard, Amex and Discover in that order and
 * returns UNKNOWN when none matches.
 */
package com.nordenia.stencil.lib.ui.util;

/**
 * Card number checks by brand prefix and length, the Luhn sum, masking, and the ProPay brand names.
 */
public class CreditCardUtils {

    public enum CardType { VISA, MASTERCARD, AMEX, DISCOVER, UNKNOWN }

    public static boolean isVisa(String number) {
        String n = digits(number);
        // Accepts 13, 16 or 19 digits that start with 4.
        return n.startsWith("4") && (n.length() == 13 || n.length() == 16 || n.length() == 19);
    }

    public static boolean isMaster(String number) {
        String n = digits(number);
        if (n.length() != 16 || n.length() < 4) {
            return false;
        }
        // Only 16-digit numbers reach this point, so both prefixes parse. For example, 5105… gives
        // two = 51 and 2221… gives four = 2221; both match.
        int two = Integer.parseInt(n.substring(0, 2));
        int four = Integer.parseInt(n.substring(0, 4));
        return (two >= 51 && two <= 55) || (four >= 2221 && four <= 2720);
    }

    public static boolean isAmex(String number) {
        String n = digits(number);
        return n.length() == 15 && (n.startsWith("34") || n.startsWith("37"));
    }

    public static boolean isDiscover(String number) {
        String n = digits(number);
        // Accepts 16 digits starting with 6011, 65, or 644 to 649.
        return n.length() == 16 && (n.startsWith("6011") || n.startsWith("65") || n.startsWith("644")
                || n.startsWith("645") || n.startsWith("646") || n.startsWith("647") || n.startsWith("648")
                || n.startsWith("649"));
    }

    /**
     * True for 12 to 19 digits (spaces and dashes aside) that pass the Luhn check.
     */
    public static boolean isValidCardNumber(String number) {
        // The raw text may hold only digits, spaces and dashes, so "4111x1111…" is rejected here,
        // even though digits alone would drop the x.
        if (number == null || !number.matches("[0-9 \\-]+")) {
            return false;
        }
        String n = digits(number);
        if (n.length() < 12 || n.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // Starting from the rightmost digit, every second digit is doubled. For 4111111111111111
        // the undoubled ones add up to 8 and the doubled ones to 7×2 + 8 = 22, a total of 30, so
        // the number passes.
        for (int i = n.length() - 1; i >= 0; i--) {
            int d = n.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                // Subtracting 9 gives the digit sum of a two-digit product: 7 becomes 14, then 5.
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    public static CardType getCardType(String number) {
        if (isVisa(number)) {
            return CardType.VISA;
        } else if (isMaster(number)) {
            return CardType.MASTERCARD;
        } else if (isAmex(number)) {
            return CardType.AMEX;
        } else if (isDiscover(number)) {
            return CardType.DISCOVER;
        }
        return CardType.UNKNOWN;
    }

    /**
     * The brand name ProPay stores with a card: "Visa", "MasterCard", "AMEX", "Discover", or "".
     */
    public static String getPropayType(CardType type) {
        // UNKNOWN falls to the default and gives "".
        switch (type) {
            case VISA:
                return "Visa";
            case MASTERCARD:
                return "MasterCard";
            case AMEX:
                return "AMEX";
            case DISCOVER:
                return "Discover";
            default:
                return "";
        }
    }

    /**
     * The name shown for a stored ProPay brand.
     */
    public static String getCardTypeFromPropayType(String propayType) {
        if ("Visa".equalsIgnoreCase(propayType)) {
            return "Visa";
        } else if ("MasterCard".equalsIgnoreCase(propayType)) {
            return "MasterCard";
        } else if ("AMEX".equalsIgnoreCase(propayType)) {
            // The stored "AMEX" is spelled out in full for display; the other known brands keep
            // their names.
            return "American Express";
        } else if ("Discover".equalsIgnoreCase(propayType)) {
            return "Discover";
        }
        // Unknown brand names pass through unchanged, and null gives "".
        return propayType == null ? "" : propayType;
    }

    /**
     * Keeps the last four digits: ("4111111111111111", 'X') gives "XXXXXXXXXXXX1111".
     */
    public static String maskNumber(String number, char mask) {
        String n = digits(number);
        StringBuilder sb = new StringBuilder();
        // With four digits or fewer the loop never runs and the digits are returned unmasked:
        // "123" stays "123".
        for (int i = 0; i < n.length() - 4; i++) {
            sb.append(mask);
        }
        return sb.append(n.substring(Math.max(0, n.length() - 4))).toString();
    }

    /**
     * Masks every character of the security code.
     */
    public static String maskCCV(String ccv, char mask) {
        StringBuilder sb = new StringBuilder();
        // A null code gives "".
        for (int i = 0; ccv != null && i < ccv.length(); i++) {
            sb.append(mask);
        }
        return sb.toString();
    }

    private static String digits(String number) {
        // Null becomes "", so every check above treats null as a number with no digits.
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }
}
