/*
 * Parses a JSON array of payment options through a shared Gson instance. Each option has a type
 * and nested data holding card issuers and multi-card limits, including the maximum card count and
 * a string-to-string map of minimum payments.
 */
package com.dralatia.data;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PaymentOptions implements Serializable {
    private static Gson gson = new Gson();
    private static String LOG_TAG = "PaymentOptions";

    public String type;
    public PaymentOptionsData data;

    public class PaymentOptionsData implements Serializable {
        public PaymentOptionsMultiCardData multiCardData;
        public String[] issuers;
    }

    public class PaymentOptionsMultiCardData implements Serializable {
        public int maxNumCards;
        public HashMap<String, String> minPayment;
    }

    public static List<PaymentOptions> fromJSONList(String jsonString) {

        // This empty list is what callers get when parsing throws, so the method does not return
        // null from the error path.
        List<PaymentOptions> result = new ArrayList<PaymentOptions>();

        try {
            PaymentOptions[] cars = gson.fromJson(jsonString, PaymentOptions[].class);
            // Arrays.asList returns a fixed-size list backed by the parsed array, so callers
            // cannot add or remove items. A null array from Gson makes this call throw, which also
            // falls back to the empty list.
            result = Arrays.asList(cars);
        }
        catch (Exception exception) {
            Log.e(LOG_TAG, "error in parsing PaymentOptions json: " + jsonString, exception);
        }

        return result;
    }
}
