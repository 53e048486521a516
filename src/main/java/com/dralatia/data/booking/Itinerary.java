package com.dralatia.data.booking;

import android.text.TextUtils;
import android.util.Log;

import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.activities.FTTPackageSummary;
import com.dralatia.data.Search;
import com.dralatia.data.Terms;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A booked itinerary. Its terms are grouped for display through termsMap.
 */
public class Itinerary implements Serializable {

    private static Gson gson = new Gson();
    private static String LOG_TAG = "FTTRestAPI";
    private static Map<String, List<String>> termsMap;


    public String id = "";
    public String resultId = "";
    public Search search = new Search();
    public Terms terms = new Terms();
    public ItineraryRate rates = new ItineraryRate();

    static {
        /*
        Each group maps to the keys in the server JSON whose terms are joined into that group,
        in display order.
         */
        termsMap = new HashMap<>(6);
        termsMap.put("airlineTerms", Arrays.asList("flightRules", "flightTerms"));
        termsMap.put("baggageFees", Arrays.asList("baggageFees"));
        termsMap.put("bookitTerms", Arrays.asList("bookitTerms"));
        termsMap.put("carTerms", Arrays.asList("carTerms", "carConditions"));
        // customCancelPolicy is listed in both the fine print and hotel groups, so its text
        // appears in both.
        termsMap.put("finePrintTerms", Arrays.asList("couponTerms", "flightInfo", "cancellationPenalties", "roomCancelPolicy", "customCancelPolicy", "airlineCancellation"));
        termsMap.put("hotelTerms", Arrays.asList("hotelPolicy", "hotelTerms", "rateCodePolicy", "customCancelPolicy", "additionalTerms"));
    }

    /**
     * Parses the JSON twice: once with Gson for the whole object, then as a tree to save the
     * breakdown and rebuild terms. On any exception the error is logged and whatever was built is
     * returned, which is null if the first parse failed.
     */
    public static Itinerary fromJSON(String json) {
        Itinerary itinerary = null;
        try {
            itinerary = gson.fromJson(json, Itinerary.class);

            JsonParser jsonParser = new JsonParser();
            JsonObject jsonTree = jsonParser.parse(json).getAsJsonObject();
            JsonElement jsonElement;
            Terms terms = new Terms();
            if (jsonTree.has("breakdown")) {
                jsonElement = jsonTree.get("breakdown");
                // The breakdown element is saved as its JSON text before terms are handled.
                GlobelPrefGetterSetter.setBreakDownData(FTTPackageSummary.context, jsonElement + "");
            }
            // When no exception occurs, terms from the first pass are always replaced.
            if (jsonTree.has("terms")) {
                jsonElement = jsonTree.get("terms");
                if(!jsonElement.isJsonNull()){
                    terms = Terms.fromJSON(jsonElement.toString());
                }
            }else{
                // An absent "terms" key gives an empty Terms.
                terms = new Terms();
            }
            itinerary.terms = terms;

        } catch (Exception e) {
            Log.e(LOG_TAG, "error in parsing Itinerary json: " + json, e);
        }
        return itinerary;
    }

    public boolean doesIncludeACar() {
        return this.search.doesIncludeACar();
    }

    public boolean doesIncludeAFlight() {
        return this.search.doesIncludeAFlight();
    }

    public boolean doesIncludeAHotel() {
        return this.search.doesIncludeAHotel();
    }

    /**
     * Generates a single string of html to represent all of the airline terms found for this
     * itinerary
     */
    public String getAirlineTerms() {
        return getTermsWithSectionLabels("airlineTerms");
    }

    /**
     * Generates a single string of html to represent all of the baggage fees found for this
     * itinerary. Will generally be either an empty string, or a string with the baggage fees
     * section label and the actual baggage fees.
     */
    public String getBaggageFees() {
        return getTermsWithSectionLabels("baggageFees");
    }

    public String getBookitTerms() {
        return getTermsWithSectionLabels("bookitTerms");
    }

    public String getCarTerms() {
        return getTermsWithSectionLabels("carTerms");
    }

    public String getFinePrintTerms() {
        return getTermsWithSectionLabels("finePrintTerms");
    }

    public String getHotelTerms() {
        return getTermsWithSectionLabels("hotelTerms");
    }

    /**
     * Generates a single string of html to represent all of the terms for the section provided
     */
    private String getTermsWithSectionLabels(String keyName) {
        // Joins a label and content for each non-empty key in group order. For example,
        // airlineTerms with flightRules "A" and flightTerms "" gives the flightRules label, then
        // "<br /><br />", then "A". An unknown group is logged and yields "".
        String flattenedTerms;
        List<String> keys = termsMap.get(keyName);

        List<String> joinList = new ArrayList<>();

        // only if the keyName is defined in the mapping construct the text to display. Keys whose
        // terms are missing or empty in the itinerary data add nothing.
        if (keys != null) {
            // iterating through the list of all server side keys that are part of this section
            for (String key : keys) {
                String termsPart = terms.get(key);
                if (!TextUtils.isEmpty(termsPart)) {
                    joinList.add(Terms.formatSectionLabel(key)); // section header
                    joinList.add(termsPart); // section content
                }
            }
        } else {
            Log.e(LOG_TAG, "unexpected terms group " + keyName);
        }
        // joins all of the values in a string separated by two <br /> tags.
        flattenedTerms = TextUtils.join("<br /><br />", joinList);
        return flattenedTerms;
    }

    @Override
    public String toString() {
        return "Itinerary{" +
                "id='" + id + '\'' +
                ", resultId='" + resultId + '\'' +
                ", search=" + search.toString() +
                ", terms=" + terms.toString() +
                ", rates=" + rates.toString() +
                '}';
    }


    public enum TypeOfTerms {HOTEL, AIRLINE, CAR, BOOKIT}
}
