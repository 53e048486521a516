// Stand-in for com.stripe.android.model.Card (Stripe Android SDK 1.x), which no registry serves:
// a card's number, expiry and CVC with the SDK's local checks. The number is trimmed and stripped
// of spaces and dashes; its brand comes from its prefix. A number is valid when it is all digits,
// passes the Luhn check and has the brand's length (15 American Express, 14 Diners Club, 16 the
// rest). An expiry is valid when the month is 1-12 and that month has not ended (two-digit years
// are in this century). A CVC is all digits: 4 for American Express, 3 for any other number,
// 3 or 4 when there is no number.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private static final String AMERICAN_EXPRESS = "American Express";
    private static final String DISCOVER = "Discover";
    private static final String JCB = "JCB";
    private static final String DINERS_CLUB = "Diners Club";
    private static final String VISA = "Visa";
    private static final String MASTERCARD = "MasterCard";
    private static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = normalizeNumber(number);
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = blankToNull(cvc == null ? null : cvc.trim());
    }

    public boolean validateNumber() {
        if (isBlank(number) || !isDigits(number) || !luhn(number)) {
            return false;
        }
        String brand = brand();
        if (AMERICAN_EXPRESS.equals(brand)) {
            return number.length() == 15;
        }
        if (DINERS_CLUB.equals(brand)) {
            return number.length() == 14;
        }
        return number.length() == 16;
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expMonth < 1 || expMonth > 12 || expYear == null || expYear < 0) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = expYear;
        if (year < 100) {
            year += now.get(Calendar.YEAR) / 100 * 100;
        }
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expMonth >= thisMonth);
    }

    public boolean validateCVC() {
        if (isBlank(cvc) || !isDigits(cvc)) {
            return false;
        }
        String brand = brand();
        if (brand == null) {
            return cvc.length() >= 3 && cvc.length() <= 4;
        }
        if (AMERICAN_EXPRESS.equals(brand)) {
            return cvc.length() == 4;
        }
        return cvc.length() == 3;
    }

    /** The brand for the number's prefix; null without a number. */
    private String brand() {
        if (isBlank(number)) {
            return null;
        }
        if (startsWithAny(number, "34", "37")) {
            return AMERICAN_EXPRESS;
        }
        if (startsWithAny(number, "60", "62", "64", "65")) {
            return DISCOVER;
        }
        if (startsWithAny(number, "35")) {
            return JCB;
        }
        if (startsWithAny(number, "300", "301", "302", "303", "304", "305", "309", "36", "38", "39")) {
            return DINERS_CLUB;
        }
        if (startsWithAny(number, "4")) {
            return VISA;
        }
        if (startsWithAny(number, "50", "51", "52", "53", "54", "55")) {
            return MASTERCARD;
        }
        return UNKNOWN;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    private static String normalizeNumber(String number) {
        if (number == null) {
            return null;
        }
        return blankToNull(number.trim().replaceAll("\\s+|-", ""));
    }

    private static boolean startsWithAny(String s, String... prefixes) {
        for (String prefix : prefixes) {
            if (s.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String blankToNull(String s) {
        return isBlank(s) ? null : s;
    }
}
