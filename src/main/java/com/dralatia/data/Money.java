/*
 * Holds one dollar amount, stored as a float, that can be copied, serialized and parsed from JSON.
 */
package com.dralatia.data;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public class Money implements Serializable {

    private static final String LOG_TAG = "Money";
    private static Gson gson = new Gson();
    public float USD = 0;

    public Money() {
    }

    public Money(Money oldTotal) {
        // A null source leaves USD at its default of 0.
        if (oldTotal != null && oldTotal != this) {
            USD = oldTotal.USD;
        }
    }

    @Override
    public String toString() {
        return "USD = " + USD; // USD (United States Dollar) is currently the only supported currency
    }

    public static Money fromJSON(String jsonString) {

        // Null or empty input and parse errors both give a new zero Money instead of null. Only a
        // parse error is logged.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return gson.fromJson(jsonString, Money.class);
            } catch (Exception exception) {
                Log.e(LOG_TAG, "error in parsing Money json: " + jsonString, exception);
            }
        }

        return new Money();
    }
}
