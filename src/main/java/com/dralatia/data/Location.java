/*
 * Models a location that is read from and written to JSON through one shared Gson instance, and
 * turns lists of locations into autocomplete strings. Parse failures are logged and return null
 * instead of throwing. Callers of fromJSON and listFromJSON must check for null before handing a
 * list to the display or airport builders, which loop over it directly. Equality and hashing cover
 * all six fields.
 */
package com.dralatia.data;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class Location {
    private static final String LOG_TAG = "FTTRestAPI";
    private static Gson gson = new Gson();
    /**
     * Fields start as empty strings. Gson uses the no-arg constructor, so JSON that omits a field
     * keeps the default, and equals, hashCode and the string builders can call methods on it.
     */
    public String id = "";
    public String city = "";
    public String state = "";
    public String country = "";
    public String display = "";
    public boolean mcac = false;

    public Location() {
    }

    /**
     * Copies all six fields one by one. A null argument throws NullPointerException on the first
     * read.
     */
    public Location(Location oldLocation) {
        id = oldLocation.id;
        city = oldLocation.city;
        state = oldLocation.state;
        country = oldLocation.country;
        display = oldLocation.display;
        mcac = oldLocation.mcac;
    }

    public static Location fromJSON(String jsonString) {

        Location result = null;

        try {
            result = gson.fromJson(jsonString, Location.class);
        }
        catch (Exception exception) {
            Log.e(LOG_TAG, "error in parsing Location json: " + jsonString, exception);
        }

        return result;
    }

    /**
     * A null location yields an empty string and is never passed to Gson.
     */
    public static String toJSON(Location location) {

        String result = "";

        if (location != null) {
            result = gson.toJson(location);
        }

        return result;
    }

    public static List<Location> listFromJSON(String jsonString) {

        List<Location> result = null;

        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Location objects and not untyped maps.
            Type collectionType = new TypeToken<List<Location>>(){}.getType();
            result = gson.fromJson(jsonString, collectionType);
        }
        catch (Exception exception) {
            Log.e(LOG_TAG, "error in parsing Location json: " + jsonString, exception);
        }

        return result;
    }

    // prepare a list of display strings from a list of Location objects
    public static List<String> displayListFromLocationList(List<Location> locations) {
        return displayListFromLocationList(locations, false);
    }

    /**
     * With filterMcac true, only locations whose mcac flag is false are kept; with false, every
     * location is kept. Output order follows the input, and a null list throws from the loop.
     */
    public static List<String> displayListFromLocationList(List<Location> locations, boolean filterMcac) {

        List<String> autocompleteStrings = new ArrayList<String>();

        for(Location loc: locations) {
            if(filterMcac == true
                    && loc.mcac == false) {
                autocompleteStrings.add(loc.display);
            }
            else if(filterMcac == false) {
                autocompleteStrings.add(loc.display);
            }
        }

        return autocompleteStrings;
    }

    // prepare a list of airport strings from a list of Location objects
    public static List<String> airportListFromLocationList(List<Location> locations) {
        List<String> autocompleteStrings = new ArrayList<String>();

        for(Location loc: locations) {

            // state for US locations that have one, otherwise the country
            String usuallyStateAbbreviation = ((loc.country.equals("US") && !TextUtils.isEmpty(loc.state))
                    ? loc.state : loc.country);

            // sets the actual string
            String autocompleteString = String.format("%s, %s (%s)", loc.city, usuallyStateAbbreviation, loc.id);
            // For example, city Boston, state MA, country US and id BOS give "Boston, MA (BOS)".
            // With an empty state this gives "Boston, US (BOS)", and any non-US country appears in
            // place of the state.
            autocompleteStrings.add(autocompleteString);
        }

        return autocompleteStrings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location location = (Location) o;

        if (mcac != location.mcac) return false;
        if (!city.equals(location.city)) return false;
        if (!country.equals(location.country)) return false;
        if (!display.equals(location.display)) return false;
        if (!id.equals(location.id)) return false;
        //noinspection RedundantIfStatement
        if (!state.equals(location.state)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields that equals compares, using the multiply-by-31 scheme, so
        // equal locations get equal hashes.
        int result = id.hashCode();
        result = 31 * result + city.hashCode();
        result = 31 * result + state.hashCode();
        result = 31 * result + country.hashCode();
        result = 31 * result + display.hashCode();
        result = 31 * result + (mcac ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // mcac is left out here, so two locations that differ only in mcac print the same text.
        return "Location{" +
                "id='" + id + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", display='" + display + '\'' +
                '}';
    }
}
