/*
 * Holds one booking's summary as parsed from JSON by a single shared Gson instance, with its dates
 * kept as text. The single-object parser returns null on any parse error. The list parser parses
 * an array, then orders it by fromDate, newest first, parsing each date as yyyy-MM-dd inside the
 * comparator.
 */
package com.dralatia.data.members;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BookingSummary implements Serializable {
    private static String LOG_TAG = "BookingSummary";

    public int bookingId;
    public String roomName;
    public String hotelName;
    public String flightFromLocation;
    public String flightToLocation;
    public String fromDate;
    public String toDate;
    public HashMap<String, String> status;

    private static Gson gson = new Gson();



    /**
     * Any exception from Gson is logged together with the input and swallowed, so callers get null
     * rather than an exception.
     */
    public static BookingSummary fromJSON(String json) {
        BookingSummary bookingSummary = null;
        try {
            bookingSummary = gson.fromJson(json, BookingSummary.class);

        } catch (Exception e) {
            Log.e(LOG_TAG, "error in parsing Voucher json: " + json, e);
        }

        return bookingSummary;
    }


    // parses a JSON array and sorts it by fromDate, newest first
    public static List<BookingSummary> fromJSONList(String json) {
        List<BookingSummary> bookingSummaries = null;
        try {
            BookingSummary[] bookingSummaryArray = gson.fromJson(json, BookingSummary[].class);
            bookingSummaries = Arrays.asList(bookingSummaryArray);
            // Arrays.asList gives a fixed-size view over the parsed array, so the sort reorders
            // that array in place; if the array parse throws first, the method returns null.
            Collections.sort(bookingSummaries, new Comparator<BookingSummary>()
            {
                SimpleDateFormat f =  new SimpleDateFormat("yyyy-MM-dd");
                @Override
                public int compare(BookingSummary b1, BookingSummary b2)
                {
                    // Comparing b2 against b1 reverses the natural date order, so later fromDate
                    // values sort first; if either date fails to parse, -1 is returned, which
                    // places b1 before b2.
                    int toRet = -1;
                    try {
                        toRet = this.f.parse(b2.fromDate).compareTo(this.f.parse(b1.fromDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return toRet;
                }
            });

        } catch (Exception e) {
            Log.e(LOG_TAG, "error in parsing Voucher json: " + json, e);
        }

        return bookingSummaries;
    }

}
