/*
 * Holds the criteria of one trip search, mapped from JSON by Gson or filled in by the app, and
 * turns them into request parameters and validation messages. tripType and packageType feed the
 * three does-include checks, which in turn choose the birthdate, gender, date and validation
 * rules. getValidationErrors also copies toLocation into an empty search text, so calling it
 * before toParams or toParams1 changes what they send. Rooms and flight children contribute their
 * own keys and messages through their toParams and getValidationErrors methods.
 */
package com.dralatia.data;

import android.text.TextUtils;
import android.util.Log;

import com.dralatia.helpers.CalendarHelper;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Search implements Serializable {

    private static final String LOG_TAG = "FTTRestAPI";
    private static Gson gson = new Gson();

    public String type = "";
    /**
     * The string "false" here makes validation ask for a suggestion for that location; toId, not
     * toLocation, is what both toParams methods send as "toLocation".
     */
    public String fromId = "";
    public String toId = "";
    /**
     * Read by the analytics check, where an empty id counts as missing.
     */
    public String id = "";

    public String tripType = ""; // all CAPS, e.g. "FLIGHT" or "PACKAGE"
    public String fromDate = "";
    public String toDate = "";

    /**
     * Zero is sent as an empty "nights" value and fails the analytics check.
     */
    public int nights = 0;

    public int adults = 0;

    // children in this Search are people under 18
    public int children = 0;
    public String packageType = ""; // e.g. "hf", "hc", "hfc"

    /**
     * A non-empty pick-up time is what makes the toParams methods send the car keys.
     */
    public String carFromTime = "";
    public String carToTime = "";
    /**
     * Zero means not entered; for car packages validation then asks for it.
     */
    public int driverAge = 0;
    public String driverAgeText = "";
    public int driverAgeTag = 0;
    public String currency = "USD";
    public String source = "";

    // At least one room for Hotel, Can have multiple rooms
    public List<SearchRoom> rooms = new ArrayList<SearchRoom>();

    /**
     * Used for non-hotel trips: validation wants at least as many entries as children and no age
     * of zero.
     */
    public List<SearchFlightChild> flightChildAges = new ArrayList<SearchFlightChild>();

    public String fromLocation = "";
    public String toLocation = "";
    public String search = "";
    /**
     * Transient, so skipped by Java serialization and by Gson.
     */
    private transient String fromLocationForDisplay = "";
    private transient String toLocationForDisplay = "";

    /**
     * Gson builds instances through this constructor, so keys missing from the JSON keep the
     * defaults above.
     */
    public Search() {
    }

    /**
     * Logs the input and returns null instead of throwing when the JSON cannot be mapped.
     */
    public static Search fromJSON(String jsonString) {
        Search search;
        try {
            search = gson.fromJson(jsonString, Search.class);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error in parsing Search json = " + jsonString, e);
            search = null;
        }
        return search;
    }

    /**
     * Total number of adults and children
     */
    public int getTotalNumberGuests() {
        // e.g. 2 adults and 1 child give 3.
        return adults + children;
    }

    /**
     * Total number of adults excluding children
     */
    public int getTotalNumberAdults() {
        return adults;
    }

    /**
     * @return true for flight trips and packages that include a flight
     */
    public boolean doesIncludeAFlight() {
        boolean tripIncludesFlight = false;
        // Matches are exact and case-sensitive, so a lower-case "flight" does not count.
        if (tripType.equals("FLIGHT")) {
            tripIncludesFlight = true;
        }
        // A PACKAGE counts only with packageType "hf" or "hfc"; "hc" has no flight.
        if (tripType.equals("PACKAGE") && (packageType.equals("hf") || packageType.equals("hfc"))) {
            tripIncludesFlight = true;
        }
        return tripIncludesFlight;
    }

    /**
     * @return true for packages that include a car
     */
    public boolean doesIncludeACar() {
        boolean tripIncludesCar = false;
        // Only "hc" and "hfc" packages carry a car; a FLIGHT trip never does.
        if (tripType.equals("PACKAGE") &&
                (packageType.equals("hc") || packageType.equals("hfc"))) {
            tripIncludesCar = true;
        }
        return tripIncludesCar;
    }

    /**
     * @return true for every trip type except a flight-only trip
     */
    public boolean doesIncludeAHotel() {
        boolean tripIncludesHotel = false;
        // Anything but exactly "FLIGHT" counts, including an empty tripType.
        if (!tripType.equals("FLIGHT")) {
            tripIncludesHotel = true;
        }
        return tripIncludesHotel;
    }

    /**
     * return TRUE if there is enough data for GA tracking.
     */
    public boolean isValidForGoogleAnalyticsTracking() {
        // All three must hold; e.g. id "abc", 2 adults and 0 nights gives false.
        boolean isValid = true;
        // search id needs to not be null
        if (TextUtils.isEmpty(id)) {
            isValid = false;
        }
        if (adults == 0) {
            isValid = false;
        }
        if (nights == 0) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * @return Returns TRUE if we need a birthdate for ALL guests with this booking
     * based on the trip type and package type.
     */
    public boolean needAllGuestBirthdates() {

        // Birthdates will only be needed on a flight booking
        return doesIncludeAFlight();

    }

    /**
     * @return Returns TRUE if we need a Lead Guest's birthdate for this search.
     */
    public boolean needLeadGuestBirthdate() {


        boolean needLead = false;

        // Flight is checked first, so an "hfc" package is settled there and the car branch adds
        // only "hc" packages.
        if (doesIncludeAFlight()) {
            needLead = true;
        } else if (doesIncludeACar()) {
            needLead = true;
        }

        return needLead;

    }

    /**
     * return Returns TRUE if we need to collect Gender for all travelers based on
     * trip info
     */
    public boolean needGuestGenders() {

        // Genders will only be needed on a flight booking
        return doesIncludeAFlight();

    }

    /**
     * @return hashmap of params built from this search
     */
    public HashMap toParams() {
        // Each room and flight child gets the map with its zero-based index and returns the map
        // that later entries build on.
        HashMap params = new HashMap();

        // The required  fields
        params.put("tripType", tripType);

        params.put("packageType", packageType);
        params.put("currency", currency);

        params.put("fromDate", fromDate);
        params.put("toDate", toDate);

        params.put("search", search);
        params.put("fromLocation", fromLocation);
        // toLocation is taken from toId while fromLocation uses the text field; toParams1 sends
        // fromId instead.
        params.put("toLocation", toId);

        // Driver age is sent only with a pick-up time, e.g. 30 becomes "30"; the drop-off time
        // goes along even if empty.
        if (!TextUtils.isEmpty(carFromTime)) {
            params.put("carFromTime", carFromTime);
            params.put("carToTime", carToTime);
            params.put("driverAge", String.valueOf(driverAge));
        }

        // Zero nights goes out as an empty string rather than "0".
        if (nights == 0) {
            params.put("nights", "");
        } else {
            params.put("nights", String.valueOf(nights));
        }

        params.put("adults", String.valueOf(adults));

        params.put("children", String.valueOf(children));

        // A null or empty room list adds no room keys.
        if (rooms != null && !rooms.isEmpty()) {
            for (int r = 0; r < rooms.size(); r++) {
                SearchRoom room = rooms.get(r);

                // add params for each room
                params = room.toParams(r, params);
            }
        }

        if (flightChildAges != null && !flightChildAges.isEmpty()) {
            for (int r = 0; r < flightChildAges.size(); r++) {
                SearchFlightChild searchFlightChild = flightChildAges.get(r);

                // add params for flight child age
                params = searchFlightChild.toParams(r, params);
            }
        }

        return params;
    }

    /**
     * Like toParams(), but uses fromId as the from location.
     *
     * @return hashmap of params built from this search
     */
    public HashMap toParams1() {
        HashMap params = new HashMap();

        // The required  fields
        params.put("tripType", tripType);

        params.put("packageType", packageType);
        params.put("currency", currency);

        params.put("fromDate", fromDate);
        params.put("toDate", toDate);

        params.put("search", search);
        params.put("fromLocation", fromId);
        params.put("toLocation", toId);

        if (!TextUtils.isEmpty(carFromTime)) {
            params.put("carFromTime", carFromTime);
            params.put("carToTime", carToTime);
            params.put("driverAge", String.valueOf(driverAge));
        }

        params.put("adults", String.valueOf(adults));

        params.put("children", String.valueOf(children));

        if (rooms != null && !rooms.isEmpty()) {
            for (int r = 0; r < rooms.size(); r++) {
                SearchRoom room = rooms.get(r);

                // add params for each room
                params = room.toParams(r, params);
            }
        }

        // Same keys as toParams; only the put order differs, which a HashMap does not keep anyway.
        if (nights == 0) {
            params.put("nights", "");
        } else {
            params.put("nights", String.valueOf(nights));
        }

        if (flightChildAges != null && !flightChildAges.isEmpty()) {
            for (int r = 0; r < flightChildAges.size(); r++) {
                SearchFlightChild searchFlightChild = flightChildAges.get(r);

                // add params for flight child age
                params = searchFlightChild.toParams(r, params);
            }
        }

        return params;
    }


    /**
     * Prints the rooms and child-age lists through their own toString.
     */
    public String toString() {
        return "Search{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", fromId='" + fromId + '\'' +
                ", toId='" + toId + '\'' +

                ", tripType='" + tripType + '\'' +
                ", packageType='" + packageType + '\'' +
                ", fromDate='" + fromDate + '\'' +
                ", toDate='" + toDate + '\'' +

                ", fromLocation='" + fromLocation + '\'' +
                ", toLocation='" + toLocation + '\'' +
                ", source='" + source + '\'' +

                ", adults=" + adults +
                ", children=" + children +
                ", rooms=" + rooms.toString() +
                ", flightChildAges=" + flightChildAges.toString() +
                ", carFromTime='" + carFromTime + '\'' +
                ", carToTime='" + carToTime + '\'' +
                ", driverAge=" + driverAge +

                ", search='" + search + '\'' +
                ", currency='" + currency + '\'' +
                ", nights=" + nights +
                '}';
    }

    /**
     * Gathers every applicable message instead of stopping at the first, so an empty list means
     * the search passed. It also sets search from toLocation when search is empty.
     */
    public ValidationErrorList getValidationErrors() {
        Log.d(LOG_TAG, "in Search.getValidationErrors");

        ValidationErrorList errorList = new ValidationErrorList();

        boolean isHotelSearch = doesIncludeAHotel();
        boolean isFlightSearch = doesIncludeAFlight();
        boolean isCarSearch = doesIncludeACar();

        // The "false" marker wins over the text check, and a null fromId gives the same message as
        // an empty fromLocation.
        if (fromId != null) {
            if (fromId.equals("false")) {
                errorList.add("Please enter a suggestion for the From location.");
            } else if (TextUtils.isEmpty(fromLocation)) {
                errorList.add("Please enter a From location.");
            }
        } else {
            errorList.add("Please enter a From location.");
        }

        if (toId != null) {

            if (toId.equals("false")) {
                errorList.add("Please enter a suggestion for the To location.");

            } else if (TextUtils.isEmpty(toLocation)) {
                String locationLabel = "To";
                // Trips without a flight call it the Destination rather than the To location.
                if (!isFlightSearch) {
                    locationLabel = "Destination";
                }
                errorList.add(String.format("Please enter a %s location.", locationLabel));
            } else if (!TextUtils.isEmpty(fromLocation) && isFlightSearch) {
                if (fromLocation.equals(toLocation)) {
                    errorList.add("From and To locations cannot be the same.");
                }
            }
        } else {
            String locationLabel = "To";
            if (!isFlightSearch) {
                locationLabel = "Destination";
            }
            errorList.add(String.format("Please enter a %s location.", locationLabel));
        }

        if (TextUtils.isEmpty(search)) {
            Log.w(LOG_TAG, "search field empty, will set to 'toLocation' now.");
            search = toLocation;
        }

        // Both date messages can appear together, as neither check stops the other.
        if (!CalendarHelper.toDateIsAfterFromDate(fromDate, toDate)) {
            errorList.add("Return date must be after Departure date.");
        }

        // The wording follows fromDateIsValid: flights need tomorrow or later, other trips today
        // or later.
        if (!fromDateIsValid()) {
            if (isFlightSearch) {
                errorList.add("Departure date must be no earlier than tomorrow.");
            } else {
                errorList.add("Check In date must be today or later.");
            }
        }

        // check hotel rooms if hotel search
        if (isHotelSearch) {
            // Room messages are appended in room order.
            for (SearchRoom room : rooms) {
                ValidationErrorList roomErrors = room.getValidationErrors();
                if (!roomErrors.isEmpty()) {
                    errorList.addAll(roomErrors);
                }
            }
        } else {
            // flight only: check the children's ages
            if (flightChildAges.size() < children) {
                // Too few entries gives this one message and skips the per-child checks.
                errorList.add("Please enter each Child's Age.");

            } else {
                // Numbering starts at 1; ages 5 and 0 give "Please enter a Child #2 Age".
                int childNumber = 1;
                for (SearchFlightChild child : flightChildAges) {
                    if (child.age == 0) {
                        errorList.add(String.format("Please enter a Child #%d Age", childNumber));
                    }
                    childNumber++;
                }
            }
        }

        if (isCarSearch) {
            // Only zero is rejected; the 21 appears in the message alone.
            if (driverAge == 0) {
                errorList.add(String.format("Please enter the Driver's Age (min: %d).", 21));
            }
            if (TextUtils.isEmpty(carFromTime)) {
                errorList.add("Please enter the Car Pick Up Time.");
            }
            if (TextUtils.isEmpty(carToTime)) {
                errorList.add("Please enter the Car Drop Off Time.");
            }
        }

        return errorList;

    } // get validation errors

    /**
     * @return returns true if the fromDate is valid for this booking type (flight vs hotel)
     */
    public boolean fromDateIsValid() {
        boolean isValid = false;

        // An empty fromDate is invalid; otherwise the date CalendarHelper parses is checked
        // against tomorrow for trips with a flight and today for the rest.
        if (!TextUtils.isEmpty(fromDate)) {
            Date testDate = CalendarHelper.BIDateStringToDate(fromDate);
            if (doesIncludeAFlight()) {
                if (CalendarHelper.dateIsAtLeastTomorrow(testDate)) {
                    isValid = true;
                }
            } else {
                if (CalendarHelper.dateIsAtLeastToday(testDate)) {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    /**
     * @return true if toDate is after fromDate
     */
    public boolean toDateIsValid() {
        // The same comparison that drives the return-date message in getValidationErrors.
        return CalendarHelper.toDateIsAfterFromDate(fromDate, toDate);
    }

}
