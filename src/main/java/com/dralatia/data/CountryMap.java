package com.dralatia.data;

import android.content.Context;

import com.dralatia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * CountryMap maps country names to country codes and back, Singleton
 */
public class CountryMap {

    // Static field
    private static final String LOG_TAG = "FTTRestAPI";
    /**
     * Fallback position in countryList when a code has no match. It points at the US entry, so it
     * must follow any reordering of country_code_array.
     */
    public static int US_INDEX = 236;

    private static CountryMap instance = null;

    /**
     * A LinkedHashMap keeps resource order, so countryList indexes follow the order of the array.
     */
    private LinkedHashMap<String, String> countryCodeMap = null;
    private List<String> countryList = null;
    private HashMap<String, String> countryNameMap = null;

    /* Get Country Code from Country Name */
    public static String getCountryCodeFromName(Context context, String name) {
        return CountryMap.getInstance(context).countryCodeMap.get(name);
    }

    /* Get full list of ALL Countries */
    public static List<String> getCountryList(Context context) {
        return CountryMap.getInstance(context).countryList;
    }

    /* Get Country Name from Country Code */
    public static String getCountryNameFromCode(Context context, String name) {
        return CountryMap.getInstance(context).countryNameMap.get(name);
    }

    /* Get Index from Country Code */
    public static int getIndexFromCountryCode(Context context, String code) {
        // Linear scan by name. An unknown code resolves to a null name, matches nothing and falls
        // back to US_INDEX.
        List<String> list = CountryMap.getInstance(context).countryList;

        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(getCountryNameFromCode(context, code))) {
                index = i;
                break;
            }
        }

        if (index < 0)
            return US_INDEX; // default to US

        return index;
    }

    /**
     * getInstance of Singleton CountryMap
     */
    public static CountryMap getInstance(Context context) {
        // Built on first call from that context's resources. Contexts passed in later calls are
        // ignored.
        if (instance == null) {
            instance = new CountryMap(context);
        }
        return instance;
    }


    /* Private constructor to prevent instantiation */
    private CountryMap(Context context) {
        // Instantiate Maps
        String[] countryAndCodeArray = context.getResources().getStringArray(R.array.country_code_array);
        countryCodeMap = new LinkedHashMap<String, String>(countryAndCodeArray.length);
        countryNameMap = new HashMap<String, String>(countryAndCodeArray.length);

        for(String code: countryAndCodeArray){
            // Each entry is "name,code". The limit of 2 splits only at the first comma. An entry
            // without a comma throws here, and a duplicate name keeps the later code.
            String [] splitResult = code.split(",", 2);
            countryCodeMap.put(splitResult[0], splitResult[1]);
            countryNameMap.put(splitResult[1], splitResult[0]);
        }
        // Snapshot of country names in resource order.
        countryList = new ArrayList<String>(countryCodeMap.keySet());
    }
}
