/*
 * Holds the string keys that a sender and a receiver both use to put and read intent extras, plus
 * integer codes for the search type. A value is found only when both sides use the same constant.
 */
package com.dralatia.data;

/**
 * contains constants used in intent.putExtra()
 */
public class IntentConstant {
    // data
    public static final String FLIGHT_KEY = "flight";
    public static final String HOTEL_KEY = "hotel";
    public static final String CAR_KEY = "car";
    public static final String PACKAGE_KEY = "package";
    public static final String BOOKIT_KEY = "bookit";
    public static final String ITINERARY_KEY = "itinerary";
    public static final String RATE_KEY = "rate";
    /**
     * Keys match by their string value, not by the constant's name, so this key is "display". Two
     * constants with equal values would overwrite each other in one intent's extras.
     */
    public static final String CHILD_AGE_DISPLAY_LIST_KEY = "display";
    public static final String TERMS_KEY = "terms";
    public static final String GUEST_KEY = "guest";
    public static final String VOUCHER_KEY = "voucher";
    public static final String RESULT_KEY = "result";
    public static final String DRIVER_AGE_KEY = "driverAge";
    public static final String IMAGES_KEY = "images";
    public static final String IMAGES_INDEX_KEY = "imagesIndex";
    public static final String FLIGHT_ID_KEY = "flightId";
    public static final String LEAD_GUEST_KEY = "leadGuest";
    public static final String FLIGHT_CHILD_AGE_KEY = "flightChildAge";
    public static final String MEMBER_PROFILE_FROM_API_KEY = "apiMemberProfile";
    public static final String MEMBER_PROFILE_WORKING_COPY_KEY = "workingMemberProfile";
    public static final String REQUIRE_GENDER_KEY = "requireGender";
    public static final String REQUIRE_BIRTHDATE_KEY = "requireBirthdate";
    public static final String CHILD_AGE_INDEX_KEY = "childAgeIndex";
    public static final String CHILD_NUMBER_KEY = "childNumber";
    // module
    public static final String SEARCH_TYPE_KEY = "searchType";
    public static final int HOTEL_SEARCH = 0;
    public static final int FLIGHT_SEARCH = 1;
    public static final int PACKAGE_SEARCH = 2;
    // ui
    public static final String TITLE = "title";
    public static final String CLEAR_SESSION = "clearSession";
    public static final String FATAL_ERROR = "aFatalErrorOccurred";
}
