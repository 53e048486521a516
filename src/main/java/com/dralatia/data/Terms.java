package com.dralatia.data;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Terms implements Serializable {
    private static Gson gson = new Gson();
    private static String LOG_TAG = "FTTRestAPI";
    private static final Pattern wordPattern = Pattern.compile("(\\w)(\\w*)", Pattern.CASE_INSENSITIVE);

    private Map<String, String> termsHash = new HashMap<>();

    /**
     * Returns null rather than an empty Terms when parsing throws or Gson yields nothing, e.g. for
     * an empty string. Callers must check before use.
     */
    public static Terms fromJSON(String jsonString) {
        Terms result = null;

        try {
            Map<String, String> hashMap = new HashMap<>();
            // Parsed as a raw HashMap, so the values are not all strings. JSON arrays arrive as
            // ArrayList values, which get() checks for.
            Map<String, String> parsedHash = gson.fromJson(jsonString, hashMap.getClass());

            if (parsedHash != null) {
                result = new Terms();
                result.termsHash = parsedHash;
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "error in parsing Terms json: "+jsonString, ex);
        }

        return result;
    }

    public String get(String key) {
        // Retrieve the terms for a particular key that is passed in; returns an empty string if not found
        String termString = null;
        Object termItem = termsHash.get(key);

        if (termItem != null) {             // A null here may indicate that the server does not have a set of terms for that particular section
            // Only a couple terms are arrays - everything else is a string
            // The majority of the terms are returned as HTML formatted strings, but some as arrays that we will have to join into HTML separated string.

            Class type = termItem.getClass();

            try {       // Adding try block here just in case an unexpected class type appears without crashing here
                // This is an exact class match. Any other value type, such as a number, is logged
                // and the key reads as an empty string.
                if (type.equals(String.class)) {
                    // Easy case simply pull out the String
                    termString = (String) termItem;
                } else if (type.equals(ArrayList.class)) {
                    termString = arrayToHtmlString((List<String>)termItem);
                } else {
                    Log.e(LOG_TAG, "found unexpected type in terms hashmap: "+type.toString());
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "exception extracting termString from terms hashmap", ex);
            }
        }

        // Return an empty string rather than null if not present
        if (termString == null) {
            termString = new String();
        }

        return termString;
    }

    public int numberTerms() {
        return this.termsHash.size();
    }

    @Override
    public String toString() {
        return "Terms{" +
                "termsHash=" + termsHash +
                '}';
    }

    /**
     * Elements are joined with <br /> and none trails. E.g. ["a","b"] gives "a<br />b".
     */
    public static String arrayToHtmlString(List<String> termList) {
        String result = "";
        result = TextUtils.join("<br />", termList);

        return result;
    }

    /**
     * E.g. "flightOnly" becomes "<strong>Flight Only</strong>".
     */
    public static String formatSectionLabel(String sectionKey) {
        String formattedTitle = "";

        String wordizedString = wordizeCamelCase(sectionKey);
        String sectionTitle = titleizeWords(wordizedString);
        formattedTitle = "<strong>" + sectionTitle + "</strong>";

        return formattedTitle;
    }

    /**
     * Splits before every uppercase letter except the first character. So "flightOnly" gives
     * "flight Only" and "ABCd" gives "A B Cd". Only A-Z starts a new word.
     */
    public static String wordizeCamelCase(String camelCaseString) {
        String wordizedString = null;

        // Use regex to split based on upper case letters
        String[] wordList = camelCaseString.split("(?<!^)(?=[A-Z])");
        // Join the wordList items to single wordizedString
        wordizedString = TextUtils.join(" ", wordList);

        return wordizedString;
    }

    public static String titleizeWords(String wordSeparatedBySpaces) {
        String titleizedWords = null;

        // Used for Matcher that capitalizes first letter and lower cases the rest of the word.
        StringBuffer stringbf = new StringBuffer();

        // \w also matches digits and underscores, so "a_b" is one word and becomes "A_b".
        // Characters outside \w, such as spaces, are copied unchanged.
        Matcher m = wordPattern.matcher(wordSeparatedBySpaces);
        while (m.find()) {
            m.appendReplacement(stringbf, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }

        titleizedWords = m.appendTail(stringbf).toString();

        return titleizedWords;
    }

}
