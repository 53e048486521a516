package com.dralatia.data;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
public class Rate implements Serializable {

    private static final String LOG_TAG = "FTTRestAPI";

    public static String currencySymbol = "$";
    private static final Gson gson = new Gson();

    public String type = "";
    public String currency = "";

    /**
     * Non-null Money defaults let DisplayRate format fields absent from the JSON without a null
     * check.
     */
    public Money base = new Money();
    public Money total = new Money();

    public Money taxes = new Money();
    public String rateType = "";

    public RatePromotion promotion = new RatePromotion();
    public RateCoupon coupon = new RateCoupon();

    public Money resultsTotal = new Money();
    public String resultsTotalType = "";

    // normally hidden fields if they are 0, but could occasionally still be non-zero
    public Money fees = new Money();
    public Money subTotal = new Money();

    // returns the relevant price for a Rate: resultsTotal for "Rate", total for "Flight", otherwise 0
    public float getBookitPrice() {
        float result = 0;

        if (type.equals("Rate")) {
            result = resultsTotal.USD;
        }
        else if (type.equals("Flight")) {
            result = total.USD;
        }
        else {
            Log.w(LOG_TAG, String.format("unexpected type found in getBookitPrice  = <%s>", type));
        }

        return result;
    }

    /**
     * Returns null when parsing fails.
     */
    public static Rate fromJSON(String jsonString) {

        Rate result = null;

        try {
            result = gson.fromJson(jsonString, Rate.class);
        }
        catch (Exception exception) {
            Log.e(LOG_TAG, "error in parsing Rate json: " + jsonString, exception);
        }

        return result;
    }

    public class RatePromotion implements Serializable {
        public String headline = "";
        public String includes = "";

        public RatePromotion() {
        }

        /**
         * A null source or this object itself keeps the "" defaults. Null source strings would
         * throw.
         */
        public RatePromotion(RatePromotion oldPromotion) {
            if (oldPromotion != null && oldPromotion != this) {
                headline = new String(oldPromotion.headline);
                includes = new String(oldPromotion.includes);
            }
        }
    }

    public class RateCoupon implements Serializable {
        public String headline = "";

        public Money discount = new Money();

        public RateCoupon() {
        }

        /**
         * A null source or this object itself keeps the defaults. The discount is copied into a
         * new Money.
         */
        public RateCoupon(RateCoupon oldCoupon) {
            if (oldCoupon != null && oldCoupon != this) {
                headline = new String(oldCoupon.headline);
                discount = new Money(oldCoupon.discount);
            }
        }

    }

    // helper function to combine a Rate and a Package type to create a nicely formatted object
    // packageType selects the package message shown with the rate
    public DisplayRate getDisplayRate() {
        return new DisplayRate(this, "");
    }

    public DisplayRate getDisplayRate(String packageType) {
        return new DisplayRate(this, packageType);
    }

    // model used to display formatted Rate data
    public static class DisplayRate {

        public String price = "$0.00";
        public String priceMessage = "";
        public String base = "$0.00";

        // normally hidden fields, but could occasionally still be non-zero
        // see note in class Rate for more info
        public String fees = "$0.00";
        public String subtotal = "$0.00";

        public String taxes = "$0.00";
        public String packageMessage = "";

        /**
         * An unknown packageType, or null, makes packageMessage null. Only these four keys give a
         * string.
         */
        private static final HashMap<String, String> packageMessageMap = new HashMap<String, String>();
        static {
            packageMessageMap.put("hfc", "Price includes flight + car!");
            packageMessageMap.put("hf", "Price includes flight!");
            packageMessageMap.put("hc", "Price includes car!");
            packageMessageMap.put("", ""); // non-bundled (either flight, hotel, or car)
        }

        private NumberFormat rateFormatter = null;

        /**
         * rawRate and its currency must be non-null, or the constructor throws. Every amount is
         * formatted in US style. For example, 1234.5 becomes "$1,234.50".
         */
        public DisplayRate(Rate rawRate, String packageType) {

            // currently, the only supported currency is US Dollar, but let's pass in the code just the same
            rateFormatter = getMoneyFormatter(rawRate.currency);

            price = bookitRateToString(rawRate);
            priceMessage = rawRate.resultsTotalType;

            // a list of other fields
            base = rateFormatter.format(rawRate.base.USD);

            // normally hidden fields, but could occasionally still be non-zero
            // see note in class Rate for more info
            fees = rateFormatter.format(rawRate.fees.USD);
            subtotal = rateFormatter.format(rawRate.subTotal.USD);

            taxes = rateFormatter.format(rawRate.taxes.USD);
            packageMessage = packageMessageMap.get(packageType);
        }

        // simple helper allows consistent usage of money formatter for non-rates
        public static NumberFormat getMoneyFormatter(String currencyCode) {
            if (!currencyCode.equals("USD")) {
                Log.w(LOG_TAG, String.format("unexpected currencyCode = <%s>", currencyCode));
            }
            return NumberFormat.getCurrencyInstance(Locale.US);
        }

        public static NumberFormat getMoneyFormatter() { return getMoneyFormatter("USD"); }

        /**
         * The price comes from getBookitPrice, so an unrecognised rate type shows "$0.00".
         */
        private String bookitRateToString(Rate rate) {

            String result = rateFormatter.format(rate.getBookitPrice());

            return result;
        }
    }

}
