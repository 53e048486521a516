/*
 * Holds an itinerary's currency code, subtotal, total and coupons, filled by Gson, and turns the
 * amounts into display strings. Each display method builds a formatter from
 * Rate.DisplayRate.getMoneyFormatter for currencyCode and reads the USD field of the Money values.
 */
package com.dralatia.data.booking;

import android.util.Log;

import com.dralatia.data.Money;
import com.dralatia.data.Rate;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class ItineraryRate implements Serializable {
    private static Gson gson = new Gson();
    private static String LOG_TAG = "FTTRestAPI";

    public String currencyCode = "";

    private Money subTotal = new Money();
    private Money total = new Money();

    public List<Coupon> coupons;


    /**
     * Returns null when parsing throws, after logging the raw JSON.
     */
    public static ItineraryRate fromJSON(String json) {
        ItineraryRate itineraryRate = null;

        try {
            itineraryRate = gson.fromJson(json, ItineraryRate.class);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error in parsing ItineraryRate json: " + json, e);
        }
        return itineraryRate;
    }

    public String getDisplaySubTotal() {
        NumberFormat numberFormatter = Rate.DisplayRate.getMoneyFormatter(currencyCode);
        return numberFormatter.format(subTotal.USD);
    }

    /**
     * Taxes and fees are not stored; a total of 250.00 and subtotal of 200.00 display as 50.00.
     */
    public String getDisplayTaxesAndFees() {
        NumberFormat numberFormatter = Rate.DisplayRate.getMoneyFormatter(currencyCode);
        // taxes are calculated as total - subtotal
        return numberFormatter.format(total.USD - subTotal.USD);
    }

    public String getDisplayTotal() {
        NumberFormat numberFormatter = Rate.DisplayRate.getMoneyFormatter(currencyCode);
        return numberFormatter.format(total.USD);
    }

    /**
     * Casts to DecimalFormat to set the negative prefix to a minus sign plus the currency symbol
     * with no suffix, so -15 shows the symbol after the minus sign rather than in parentheses or
     * after the number.
     */
    public String getDisplayCoupon(float couponRate) {
        NumberFormat numberFormatter = Rate.DisplayRate.getMoneyFormatter(currencyCode);
        DecimalFormat decimalFormatter = (DecimalFormat) numberFormatter;
        decimalFormatter.setNegativePrefix("-"+ decimalFormatter.getCurrency().getSymbol());
        decimalFormatter.setNegativeSuffix("");

        return decimalFormatter.format(couponRate);
    }

    @Override
    public String toString() {
        String result = "";
        result = String.format("currencyCode = %s, subTotal = %f, total = %f", currencyCode, subTotal.USD, total.USD);
        return result;
    }
}
