/*
 * Sends app analytics hits through one shared tracker: screen views, events, timings, exceptions
 * and a room-nights value. Callers pass symbolic keys, which a static lookup table turns into the
 * text that is actually sent. Each screen key also maps to a screen-type key, and that type
 * becomes custom dimension 17. The screen-view path gathers custom dimensions from Search, Hotel
 * and Room objects and adds a guest type and two fixed point-of-sale dimensions, then sends them
 * all as one app-view hit. Every tracking method is static and needs initialize to have set
 * appTracker first, either directly or through getInstance; until then each one only logs a
 * warning.
 */
package com.dralatia.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralatia.data.Hotel;
import com.dralatia.data.Room;
import com.dralatia.data.Search;
import com.dralatia.utilities.BIUtility;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static state. The instance that getInstance returns matters mostly because building
 * it runs initialize; its one instance method reads the client ID from the shared tracker.
 */
public class OldAnalyticsHelper {

    /**
     * Property ID handed to newTracker in initialize, so every hit from this class goes to this
     * property.
     */
    private static final String GA_TRACKING_ID = "UA-XXXXXXXX-X";

    /**
     * These two values are added to every screen-view hit, as dimension 19 and dimension 18, in
     * buildCustomDimensionHitMap.
     */
    private static final String POS_ID = "155";
    private static final String POS_NAME = "Travelsite.example Native Mobile App";

    /**
     * Translates each symbolic key used by the tracking methods into display text. A key that is
     * missing from the table makes get return null, and that null is passed on to the hit builders
     * unchanged.
     */
    private static final HashMap<String, String> analyticsStringMap;
    /**
     * Maps a screen key to a screen-type key, which is in turn a key of analyticsStringMap;
     * trackScreen resolves both steps to fill dimension 17.
     */
    private static final HashMap<String, String> screenTypeMap;
    static {
        analyticsStringMap = new HashMap<>();
        screenTypeMap = new HashMap<>();

        // SCREEN NAMES
        analyticsStringMap.put("BookItAnalyticsScreenHome","Home");
        screenTypeMap.put("BookItAnalyticsScreenHome","BookItAnalyticsScreenTypeHome");

        analyticsStringMap.put("BookItAnalyticsScreenSearch","Search");
        screenTypeMap.put("BookItAnalyticsScreenSearch","BookItAnalyticsScreenTypeOther");

        analyticsStringMap.put("BookItAnalyticsScreenHotelResults","Hotel Results");
        screenTypeMap.put("BookItAnalyticsScreenHotelResults","BookItAnalyticsScreenTypeHotel");

        analyticsStringMap.put("BookItAnalyticsScreenHotelDetail","Hotel Detail");
        screenTypeMap.put("BookItAnalyticsScreenHotelDetail","BookItAnalyticsScreenTypeHotelDetails");
        // Two-step lookup example: BookItAnalyticsScreenHotelPhotos maps here to
        // BookItAnalyticsScreenTypeHotelDetails, which analyticsStringMap turns into HotelDetails,
        // while the screen name itself resolves to Hotel Photos.
        analyticsStringMap.put("BookItAnalyticsScreenHotelPhotos","Hotel Photos");
        screenTypeMap.put("BookItAnalyticsScreenHotelPhotos","BookItAnalyticsScreenTypeHotelDetails");
        analyticsStringMap.put("BookItAnalyticsScreenHotelMapSingle","Hotel Map (Single)");
        screenTypeMap.put("BookItAnalyticsScreenHotelMapSingle","BookItAnalyticsScreenTypeHotelDetails");
        analyticsStringMap.put("BookItAnalyticsScreenHotelMapMulti","Hotel Map (Multiple)");
        screenTypeMap.put("BookItAnalyticsScreenHotelMapMulti","BookItAnalyticsScreenTypeHotel");

        analyticsStringMap.put("BookItAnalyticsScreenRoomResults","Room Results");
        screenTypeMap.put("BookItAnalyticsScreenRoomResults","BookItAnalyticsScreenTypeResults");
        analyticsStringMap.put("BookItAnalyticsScreenRoomPhotos","Room Photos");
        screenTypeMap.put("BookItAnalyticsScreenRoomPhotos","BookItAnalyticsScreenTypeResults");

        analyticsStringMap.put("BookItAnalyticsScreenFlightResults","Flight Results");
        screenTypeMap.put("BookItAnalyticsScreenFlightResults","BookItAnalyticsScreenTypeFlight");

        analyticsStringMap.put("BookItAnalyticsScreenCarResults","Car Results");
        screenTypeMap.put("BookItAnalyticsScreenCarResults","BookItAnalyticsScreenTypeCar");

        analyticsStringMap.put("BookItAnalyticsScreenPackageSummary","Package Summary");
        screenTypeMap.put("BookItAnalyticsScreenPackageSummary","BookItAnalyticsScreenTypePackage");

        analyticsStringMap.put("BookItAnalyticsScreenTerms","Terms and Conditions");
        screenTypeMap.put("BookItAnalyticsScreenTerms","BookItAnalyticsScreenTypeBook");

        analyticsStringMap.put("BookItAnalyticsScreenGuestInfo","Guest Information");
        screenTypeMap.put("BookItAnalyticsScreenGuestInfo","BookItAnalyticsScreenTypeBook");

        screenTypeMap.put("BookItAnalyticsScreenGuestImport","BookItAnalyticsScreenTypeBook");
        screenTypeMap.put("BookItAnalyticsScreenGuestExport","BookItAnalyticsScreenTypeBook");

        analyticsStringMap.put("BookItAnalyticsScreenPayment","Payment");
        screenTypeMap.put("BookItAnalyticsScreenPayment","BookItAnalyticsScreenTypeBook");

        analyticsStringMap.put("BookItAnalyticsScreenBookingConf","Booking Confirmation");
        screenTypeMap.put("BookItAnalyticsScreenBookingConf","BookItAnalyticsScreenTypeBook");

        analyticsStringMap.put("BookItAnalyticsScreenSignIn","Sign In");
        screenTypeMap.put("BookItAnalyticsScreenSignIn","BookItAnalyticsScreenTypeOther");
        analyticsStringMap.put("BookItAnalyticsScreenForgotPassword","Forgot Password");
        screenTypeMap.put("BookItAnalyticsScreenForgotPassword","BookItAnalyticsScreenTypeOther");
        analyticsStringMap.put("BookItAnalyticsScreenSignUp","Sign Up");
        screenTypeMap.put("BookItAnalyticsScreenSignUp","BookItAnalyticsScreenTypeOther");

        analyticsStringMap.put("BookItAnalyticsScreenAccountMenu","Account Menu");
        screenTypeMap.put("BookItAnalyticsScreenAccountMenu","BookItAnalyticsScreenTypeOther");
        analyticsStringMap.put("BookItAnalyticsScreenMemberProfile","Member Profile");
        screenTypeMap.put("BookItAnalyticsScreenMemberProfile","BookItAnalyticsScreenTypeOther");

        analyticsStringMap.put("BookItAnalyticsScreenReservationList","Reservation List");
        screenTypeMap.put("BookItAnalyticsScreenReservationList","BookItAnalyticsScreenTypeOther");
        analyticsStringMap.put("BookItAnalyticsScreenReservationDetail","Reservation Detail");
        screenTypeMap.put("BookItAnalyticsScreenReservationDetail","BookItAnalyticsScreenTypeOther");
        analyticsStringMap.put("BookItAnalyticsScreenReservationHotelTerms","Reservation Hotel Terms");
        screenTypeMap.put("BookItAnalyticsScreenReservationHotelTerms","BookItAnalyticsScreenTypeOther");
        analyticsStringMap.put("BookItAnalyticsScreenReservationFlightTerms","Reservation Flight Terms");
        screenTypeMap.put("BookItAnalyticsScreenReservationFlightTerms","BookItAnalyticsScreenTypeOther");
        analyticsStringMap.put("BookItAnalyticsScreenReservationCarTerms","Reservation Car Terms");
        screenTypeMap.put("BookItAnalyticsScreenReservationCarTerms","BookItAnalyticsScreenTypeOther");
        analyticsStringMap.put("BookItAnalyticsScreenReservationBookItTerms","Reservation Travelsite Terms");
        screenTypeMap.put("BookItAnalyticsScreenReservationBookItTerms","BookItAnalyticsScreenTypeOther");
        analyticsStringMap.put("BookItAnalyticsScreenEmailCarVendor","Email Car Vendor");
        screenTypeMap.put("BookItAnalyticsScreenEmailCarVendor","BookItAnalyticsScreenTypeOther");

        analyticsStringMap.put("BookItAnalyticsScreenPhone","Call Us");
        screenTypeMap.put("BookItAnalyticsScreenPhone","BookItAnalyticsScreenTypeOther");

        // SCREEN TYPES (for hit-level custom dimension)
        analyticsStringMap.put("BookItAnalyticsScreenTypeHome","Home");
        analyticsStringMap.put("BookItAnalyticsScreenTypeMarket","Market");
        analyticsStringMap.put("BookItAnalyticsScreenTypeDestination","Destination");
        analyticsStringMap.put("BookItAnalyticsScreenTypePackage","Package");
        analyticsStringMap.put("BookItAnalyticsScreenTypeHotel","Hotel");
        analyticsStringMap.put("BookItAnalyticsScreenTypeFlight","Flight");
        analyticsStringMap.put("BookItAnalyticsScreenTypeCruise","Cruise");
        analyticsStringMap.put("BookItAnalyticsScreenTypeCar","Car");
        analyticsStringMap.put("BookItAnalyticsScreenTypeAddons","Addons");
        analyticsStringMap.put("BookItAnalyticsScreenTypeBook","Book");
        analyticsStringMap.put("BookItAnalyticsScreenTypeResults","Results");
        analyticsStringMap.put("BookItAnalyticsScreenTypeDateless","Dateless");
        analyticsStringMap.put("BookItAnalyticsScreenTypeActivity","Activity");
        analyticsStringMap.put("BookItAnalyticsScreenTypeHotelDetails","HotelDetails");
        analyticsStringMap.put("BookItAnalyticsScreenTypeVideos","Videos");
        analyticsStringMap.put("BookItAnalyticsScreenTypeOther","Other");

        // GUEST TYPES (for hit-level custom dimension)
        analyticsStringMap.put("BookItAnalyticsGuestTypeAnonymous", "Anonymous");
        analyticsStringMap.put("BookItAnalyticsGuestTypeMember", "Member");
        analyticsStringMap.put("BookItAnalyticsGuestTypePreviousPurchase", "Previous Purchase");

        // EVENT CATEGORIES
        analyticsStringMap.put("BookItAnalyticsEventCategoryUserInteraction","User Interaction");
        analyticsStringMap.put("BookItAnalyticsEventCategoryWorkflow","Workflow");
        analyticsStringMap.put("BookItAnalyticsEventCategoryError","Error");

        // USER INTERACTION
        analyticsStringMap.put("BookItAnalyticsEventActionChangeDate","Change Date");
        analyticsStringMap.put("BookItAnalyticsEventLabelDepartDate","Depart Date");
        analyticsStringMap.put("BookItAnalyticsEventLabelReturnDate","Return Date");
        analyticsStringMap.put("BookItAnalyticsEventActionSelectHotelList","Select Hotel from List");
        analyticsStringMap.put("BookItAnalyticsEventActionSelectHotelMap","Select Hotel from Map");
        analyticsStringMap.put("BookItAnalyticsEventActionSortHotels","Sort Hotels");
        analyticsStringMap.put("BookItAnalyticsEventActionSortReviews","Sort Reviews");
        analyticsStringMap.put("BookItAnalyticsEventActionPhotoNav","Photo Navigation");
        analyticsStringMap.put("BookItAnalyticsEventLabelNext","Next");
        analyticsStringMap.put("BookItAnalyticsEventLabelPrev","Previous");
        analyticsStringMap.put("BookItAnalyticsEventActionRoomDetail","Room Detail");
        analyticsStringMap.put("BookItAnalyticsEventLabelExpand","More Info");
        analyticsStringMap.put("BookItAnalyticsEventLabelCollapse","Less Info");
        analyticsStringMap.put("BookItAnalyticsEventActionFlightLegChoice","Flight Leg Choice");
        analyticsStringMap.put("BookItAnalyticsEventLabelRoundTrip","Round Trip");
        analyticsStringMap.put("BookItAnalyticsEventLabelOutbound","Outbound");
        analyticsStringMap.put("BookItAnalyticsEventLabelReturn","Return");

        // WORKFLOW
        analyticsStringMap.put("BookItAnalyticsEventActionSignIn","Sign In");
        analyticsStringMap.put("BookItAnalyticsEventActionSignUp","Sign Up");
        analyticsStringMap.put("BookItAnalyticsEventActionSignOut","Sign Out");
        analyticsStringMap.put("BookItAnalyticsEventActionUpdateProfile","Update Profile");
        analyticsStringMap.put("BookItAnalyticsEventActionPhone","Call Travelsite");

        // ERROR
        analyticsStringMap.put("BookItAnalyticsEventActionAlertDialog","Alert Dialog");
        analyticsStringMap.put("BookItAnalyticsEventActionFormValidation","Form Validation");
        analyticsStringMap.put("BookItAnalyticsEventActionHotelUnavailable","Hotel Unavailable");
        analyticsStringMap.put("BookItAnalyticsEventActionFlightUnavailable","Flight Unavailable");

        // TIMING CATEGORIES
        analyticsStringMap.put("BookItAnalyticsTimingCategoryNetwork","Network");
        analyticsStringMap.put("BookItAnalyticsTimingCategoryInternal","Internal");

        // TIMING NAMES
        analyticsStringMap.put("BookItAnalyticsTimingNameHotelResults","Get Hotel Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameHotelDetails","Get Hotel Details");
        analyticsStringMap.put("BookItAnalyticsTimingNameFlightResults","Get Flight Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameCarResults","Get Car Results");
        analyticsStringMap.put("BookItAnalyticsTimingNamePackageResults","Get Package Results");

        analyticsStringMap.put("BookItAnalyticsTimingNameAmenitiesResults","Get Amenities Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameAreasResults","Get Areas Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameReviewsResults","Get Reviews Results");
        analyticsStringMap.put("BookItAnalyticsTimingGetResultsBySearchId","Get Results");


        analyticsStringMap.put("BookItAnalyticsTimingNameItinerary","Send Itinerary");

        analyticsStringMap.put("BookItAnalyticsTimingNamePaymentOptions","Get Payment Options");
        analyticsStringMap.put("BookItAnalyticsTimingNameBooking","Send Booking");

        analyticsStringMap.put("BookItAnalyticsTimingNameSignIn","Sign In");
        analyticsStringMap.put("BookItAnalyticsTimingNameSignUp","Sign Up");
        analyticsStringMap.put("BookItAnalyticsTimingNameUpdateProfile","Send Updated Profile");
        analyticsStringMap.put("BookItAnalyticsTimingNameReservationList","Get All User Reservations");
        analyticsStringMap.put("BookItAnalyticsTimingNameReservationDetail","Get Single Reservation");
    }

    /**
     * Custom dimension indices, used as Integer keys in the dimension maps and passed as the index
     * argument to setCustomDimension.
     */
    public static final Integer BookItAnalyticsDimensionReportingMarketID = 1;
    public static final Integer BookItAnalyticsDimensionReportingMarketName = 2;
    public static final Integer BookItAnalyticsDimensionHotelUniqueID = 3;
    public static final Integer BookItAnalyticsDimensionHotelName = 4;
    public static final Integer BookItAnalyticsDimensionRoomUniqueID = 5;
    public static final Integer BookItAnalyticsDimensionRoomName = 6;
    public static final Integer BookItAnalyticsDimensionNumberOfAdults = 7;
    public static final Integer BookItAnalyticsDimensionNumberOfChildren = 8;
    public static final Integer BookItAnalyticsDimensionTotalNumberOfTravelers = 9;
    public static final Integer BookItAnalyticsDimensionTripDuration = 10;
    public static final Integer BookItAnalyticsDimensionDaysToDeparture = 11;
    public static final Integer BookItAnalyticsDimensionRoomNightsSearched = 12;
    public static final Integer BookItAnalyticsDimensionTripType = 13;
    public static final Integer BookItAnalyticsDimensionFromLocation = 14;
    public static final Integer BookItAnalyticsDimensionToLocation = 15;
    public static final Integer BookItAnalyticsDimensionGuestOrigin = 16;  // currently not being captured
    public static final Integer BookItAnalyticsDimensionScreenType = 17;
    public static final Integer BookItAnalyticsDimensionPOSName = 18;
    public static final Integer BookItAnalyticsDimensionPOSID = 19;
    public static final Integer BookItAnalyticsDimensionGuestType = 20;
    public static final Integer BookItAnalyticsDimensionTypeOfSearch = 21;  // currently not being captured
    public static final Integer BookItAnalyticsDimensionBookItGuestRating = 22; // currently not being captured
    public static final Integer BookItAnalyticsDimensionBookItRating = 23; // currently not being captured
    public static final Integer BookItAnalyticsDimensionSearchID = 24;
    public static final Integer BookItAnalyticsDimensionAgentID = 25; // currently not being captured
    public static final Integer BookItAnalyticsDimensionPaymentMethod = 26; // currently not being captured
    public static final Integer BookItAnalyticsDimensionCrashFrequency = 27; // currently not being captured

    /**
     * When true, initialize sets the tracker's log level to verbose.
     */
    private static final boolean ANALYTICS_DEBUG = true;
    private static final String LOG_TAG = "BookItAnalyticsHelper";

    /**
     * Created lazily by getInstance. appTracker is the shared state that each static tracking
     * method checks before it sends anything.
     */
    private static OldAnalyticsHelper instance = null;
    public static Tracker appTracker = null;

    public static void initialize(Context context) {

        // Each call creates a fresh tracker, so calling initialize a second time replaces
        // appTracker and leaves behind any values set on the old one, such as the screen name.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        if (analytics != null) {
            appTracker = analytics.newTracker(GA_TRACKING_ID);
            if (appTracker != null) {
                if (ANALYTICS_DEBUG) {
                    appTracker.set("ga_logLevel", "verbose");
                }
                // Exception reporting makes the tracker report uncaught exceptions by itself,
                // separately from the explicit hits sent by sendException.
                appTracker.enableExceptionReporting(true);
                appTracker.set("ga_reportUncaughtExceptions", "true");

                Log.d(LOG_TAG, "BIApplication.getInstance().initialize called and succeeded");
            } else {
                Log.e(LOG_TAG, "BIApplication.getInstance().initialize could not get new tracker");
            }
        } else {
            Log.e(LOG_TAG, "BIApplication.getInstance().initialize could not get google analytics instance");
        }

    }

    /**
     * Lazy singleton: the first call builds the instance, whose constructor runs initialize. Later
     * calls return that same instance without initializing again, and their context argument is
     * not used.
     */
    public static OldAnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OldAnalyticsHelper(context);
            Log.d(LOG_TAG, LOG_TAG + " created");
        }
        return instance;
    }


    /**
     * Private so that construction, and with it tracker setup, goes only through getInstance.
     */
    private OldAnalyticsHelper(Context context) {
        initialize(context);
    }

    /**
     * Reads the client ID field straight from the shared tracker, so appTracker must already be
     * set when this is called.
     */
    public String getClientID() {
        return appTracker.get("&cid");
    }

    public static void sendException(final String crashMessage)
    {
        if (appTracker != null) {
            // Keeps at most 100 characters: a 250-character message keeps its first 100, and a
            // 40-character message is sent whole. Every exception sent from here is flagged fatal.
            final String maxLengthCrashMessage = crashMessage.substring(0, Math.min(crashMessage.length(), 100));
            appTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(maxLengthCrashMessage)  // must be <=100 characters
                    .setFatal(true)
                    .build());
        } else {
            Log.w(LOG_TAG, "trackError called before appTracker initialized");
        }
    }

    public static void trackSearchedNight(final String nights) {
        if (appTracker != null) {
            // Stores the value on the tracker under the dimension index as a plain string key, so
            // it also stays on the tracker for later hits. It is then sent in a hit map holding
            // only that one entry.
            appTracker.set(BookItAnalyticsDimensionRoomNightsSearched + "", nights + "");

            Map<String, String> map = new HashMap<>();
            map.put(BookItAnalyticsDimensionRoomNightsSearched + "", nights + "");
            appTracker.send(map);
        } else {
            Log.w(LOG_TAG, "trackEvent called before appTracker initialized");
        }
    }

    /**
     * Each non-empty key is looked up in the table; an empty or null key leaves the empty string.
     * Example: category UserInteraction, action PhotoNav, label Next and a null value send User
     * Interaction, Photo Navigation, Next and 0.
     */
    public static void trackEvent(final String eventCategoryKey, final String eventActionKey, final String eventLabelKey, final Integer valueObj) {
        if (appTracker != null) {
            String eventCategory = "";
            String eventAction = "";
            String eventLabel = "";
            int value;

            value = 0;
            if (!TextUtils.isEmpty(eventCategoryKey)) {
                eventCategory = analyticsStringMap.get(eventCategoryKey);
            }
            if (!TextUtils.isEmpty(eventActionKey)) {
                eventAction = analyticsStringMap.get(eventActionKey);
            }
            if (!TextUtils.isEmpty(eventLabelKey)) {
                eventLabel = analyticsStringMap.get(eventLabelKey);

                // A label that is not a table key is sent as written, so callers may pass free
                // text here. Category and action have no such fallback and become null when their
                // key is unknown.
                if (TextUtils.isEmpty(eventLabel))
                {
                    eventLabel = eventLabelKey;
                }
            }
            // A null value falls back to 0 instead of being unboxed, which would throw.
            if (null != valueObj)
            {
                value = valueObj;
            }
            appTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(eventCategory)
                    .setAction(eventAction)
                    .setLabel(eventLabel)
                    .setValue(value)
                    .build());
            Log.v(LOG_TAG, String.format("trackEvent, category = %s, action = %s, label = %s, value = %d", eventCategory, eventAction, eventLabel, value));
        } else {
            Log.w(LOG_TAG, "trackEvent called before appTracker initialized");
        }
    }

    /**
     * Has no object list, so nothing is harvested and no guest type is set.
     */
    public static void trackScreen(final String screenNameKey)
    {
        // Goes straight to the Map overload, so this hit carries only the screen type and the two
        // point-of-sale dimensions.
        trackScreen(screenNameKey, new HashMap<Integer, String>());
    }

    /**
     * Objects are harvested in list order into one map, so when two objects set the same index the
     * later one wins; two Hotel entries, for example, leave the second hotel's ID and name. Null
     * entries and unsupported types are logged and skipped.
     */
    public static void trackScreen(final String screenNameKey, final List<Object> customDimensionObjectList)
    {
        Map<Integer, String> dimensionMap = new HashMap<>();
        for (Object object : customDimensionObjectList) {
            if (null == object)
            {
                Log.w(LOG_TAG, "trackScreen was passed a null object, ignoring");
            }
            else if (object instanceof Search)
            {
                harvestSearchCustomDimensions((Search) object, dimensionMap);
            }
            else if (object instanceof Hotel)
            {
                harvestHotelCustomDimensions((Hotel) object, dimensionMap);
            }
            else if (object instanceof Room)
            {
                harvestRoomCustomDimensions((Room) object, dimensionMap);
            }
            else
            {
                Log.w(LOG_TAG, String.format("trackScreen found unexpected dimension object type %s and could not harvest object-specific dimensions", object.getClass()));
            }
        }

        // get the guest type and add to map
        if (BIUtility.isUserLoggedIn()) {
            // A logged-in user with a purchased trip gets Previous Purchase and any other
            // logged-in user gets Member; the else branch gives Anonymous when nobody is logged
            // in.
            if (BIUtility.hasPurchasedATrip()) {
                dimensionMap.put(BookItAnalyticsDimensionGuestType, analyticsStringMap.get("BookItAnalyticsGuestTypePreviousPurchase"));
            } else {
                dimensionMap.put(BookItAnalyticsDimensionGuestType, analyticsStringMap.get("BookItAnalyticsGuestTypeMember"));
            }
        } else {
            dimensionMap.put(BookItAnalyticsDimensionGuestType, analyticsStringMap.get("BookItAnalyticsGuestTypeAnonymous"));
        }

        // The guest type is put in after harvesting, so it replaces any earlier dimension 20
        // value; the Map overload then adds the screen type and sends.
        trackScreen(screenNameKey, dimensionMap);
    }

    /**
     * Puts the screen type into the caller's map, so the map passed in is changed and must be
     * mutable.
     */
    public static void trackScreen(final String screenNameKey, final Map<Integer, String> dimensionMap) {
        if (appTracker != null) {

            String screenName = analyticsStringMap.get(screenNameKey);
            // An unknown screen key makes both lookups return null, because screenTypeMap yields
            // null and analyticsStringMap holds no null key.
            String screenType = analyticsStringMap.get(screenTypeMap.get(screenNameKey));  // e.g. Home, Hotel, Flight, etc...
            dimensionMap.put(BookItAnalyticsDimensionScreenType, screenType);

            // Set on the tracker rather than on this hit, so the screen name also applies to later
            // hits sent through appTracker until the next trackScreen call.
            appTracker.setScreenName(screenName);

            // For BookItAnalyticsScreenHome with an anonymous guest, the map holds 17=Home and
            // 20=Anonymous, and the built hit adds dimensions 18 and 19 as well.
            Map<String, String> hitMap = buildCustomDimensionHitMap(dimensionMap);
            appTracker.send(hitMap);
            Log.v(LOG_TAG, String.format("trackScreen: screenName = %s, screenType = %s, hitMap = %s", screenName, screenType, hitMap.toString()));
        } else {
            Log.w(LOG_TAG, "trackScreen called before appTracker initialized");
        }
    }

    /**
     * The point-of-sale dimensions are set first, so an entry for index 18 or 19 in dimensionMap
     * would replace them. Each key is unboxed to int for setCustomDimension.
     */
    private static Map<String, String> buildCustomDimensionHitMap(final Map<Integer, String> dimensionMap) {
        HitBuilders.AppViewBuilder avb = new HitBuilders.AppViewBuilder();
        avb.setCustomDimension(BookItAnalyticsDimensionPOSName, POS_NAME);
        avb.setCustomDimension(BookItAnalyticsDimensionPOSID, POS_ID);
        List<Integer> dimensionKeyList = new ArrayList<>(dimensionMap.keySet());
        for (int dimensionKey : dimensionKeyList)
        {
            avb.setCustomDimension(dimensionKey, dimensionMap.get(dimensionKey));
        }
        return avb.build();
    }

    public static void harvestSearchCustomDimensions(final Search search, final Map<Integer, String> dimensionMap)
    {
        // Only a search that passes its own validity check adds anything; otherwise the map is
        // left unchanged and the search is logged through its toString.
        if (search.isValidForGoogleAnalyticsTracking())
        {
            dimensionMap.put(BookItAnalyticsDimensionSearchID, search.id);
            dimensionMap.put(BookItAnalyticsDimensionFromLocation, search.fromLocation);
            dimensionMap.put(BookItAnalyticsDimensionToLocation, search.toLocation);
            // Numeric fields are turned into strings because dimension values are sent as text.
            dimensionMap.put(BookItAnalyticsDimensionNumberOfAdults, Integer.toString(search.adults));
            dimensionMap.put(BookItAnalyticsDimensionNumberOfChildren, Integer.toString(search.children));
            dimensionMap.put(BookItAnalyticsDimensionTotalNumberOfTravelers, Integer.toString(search.getTotalNumberGuests()));
            // Trip duration and room nights searched both come from search.nights, so on this path
            // they always carry the same number.
            dimensionMap.put(BookItAnalyticsDimensionTripDuration, Integer.toString(search.nights));
            // Days to departure is worked out from the search's fromDate at the moment the screen
            // is tracked.
            dimensionMap.put(BookItAnalyticsDimensionDaysToDeparture, Integer.toString(CalendarHelper.daysUntilDeparture(search.fromDate)));
            dimensionMap.put(BookItAnalyticsDimensionTripType, search.tripType);
            dimensionMap.put(BookItAnalyticsDimensionRoomNightsSearched, ""+ search.nights);
        }
        else
        {
            Log.w(LOG_TAG, "harvestSearchCustomDimensions omitting data from empty search object-specific dimensions");
            Log.w(LOG_TAG, String.format("Search: %s", search.toString()));
        }
    }

    public static void harvestHotelCustomDimensions(final Hotel hotel, final Map<Integer, String> dimensionMap)
    {
        // Hotel ID and name are always set, with no validity check like the one used for searches.
        dimensionMap.put(BookItAnalyticsDimensionHotelUniqueID, hotel.id);
        dimensionMap.put(BookItAnalyticsDimensionHotelName, hotel.name);
        // A market of 0 is left out and logged, so dimension 1 is absent for that hotel; a market
        // of 42 is sent as "42".
        if (0 != hotel.market)
        {
            dimensionMap.put(BookItAnalyticsDimensionReportingMarketID, Integer.toString(hotel.market));
        }
        else
        {
            Log.w(LOG_TAG, String.format("omitting zero market id for hotelId = %s", hotel.id));
        }
    }

    private static void harvestRoomCustomDimensions(final Room room, final Map<Integer, String> dimensionMap)
    {
        // Room ID and name are copied as they are, with no check.
        dimensionMap.put(BookItAnalyticsDimensionRoomUniqueID, room.id);
        dimensionMap.put(BookItAnalyticsDimensionRoomName, room.name);
    }

    /**
     * The two times are subtracted as given, so they must share a unit; a start of 1000 and a stop
     * of 1450 send a value of 450. The name key's text goes into the timing's variable field.
     */
    public static void trackTiming(final String timingCategoryKey, final String timingNameKey, final String timingLabelKey, final long startTime, final long stopTime) {
        if (appTracker != null) {
            String tCategory = "";
            String tName = "";
            String tLabel = "";

            if (!TextUtils.isEmpty(timingCategoryKey)) {
                tCategory = analyticsStringMap.get(timingCategoryKey);
            }
            if (!TextUtils.isEmpty(timingNameKey)) {
                tName = analyticsStringMap.get(timingNameKey);
            }
            if (!TextUtils.isEmpty(timingLabelKey)) {
                // An unknown label key gives null here, unlike trackEvent, which would send the
                // key itself.
                tLabel = analyticsStringMap.get(timingLabelKey);
            }

            appTracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(tCategory)
                    .setValue(stopTime - startTime)
                    .setVariable(tName)
                    .setLabel(tLabel)
                    .build());
            // The computed duration is not included in this log line; only the resolved strings
            // are.
            Log.v(LOG_TAG, String.format("trackTiming, category = %s, name = %s, label = %s", tCategory, tName, tLabel));
        } else {
            Log.w(LOG_TAG, "trackTiming called before appTracker initialized");
        }
    }

}
