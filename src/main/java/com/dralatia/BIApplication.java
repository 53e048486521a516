/*
 * Application subclass that holds app-wide singletons and sends Google Analytics hits. onCreate
 * stores the instance, the static application context and the member preferences, then starts
 * Crashlytics and the analytics trackers; callers reach these later through getInstance,
 * getAppContext and getMemberSettings. A lazily built Volley RequestQueue, shared with an
 * ImageLoader, takes requests added through addToRequestQueue and gives each one a very long
 * single-retry policy. Screen, event and timing methods turn symbolic keys into display strings
 * through analyticsStringMap. Screen hits also carry custom dimensions gathered from Search, Hotel
 * and Room objects, plus the point-of-sale values.
 */
package com.dralatia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dralatia.data.Hotel;
import com.dralatia.data.Room;
import com.dralatia.data.Search;
import com.dralatia.helpers.CalendarHelper;
import com.dralatia.helpers.ImageLoaderHelper;
import com.dralatia.utilities.BIUtility;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single Application object for the process. Its static fields start null and are filled in
 * onCreate, so getInstance, getAppContext, getMemberSettings and the tracker methods depend on
 * onCreate having run first.
 */
@SuppressWarnings("deprecation")
public class BIApplication extends Application {

    /**
     * Tag for Log calls in this class; TAG below is a separate value used as the default request
     * tag.
     */
    public static final String LOG_TAG = "BIApplication";
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Assigned in onCreate; getInstance returns null until then.
     */
    private static BIApplication mInstance;
    /**
     * POS_NAME and POS_ID are written as dimensions 18 and 19 by buildCustomDimensionHitMap, so
     * every hit that trackScreen builds carries them.
     */
    private static final String POS_NAME = "Voyager.example Native Mobile App";
    private static final String POS_ID = "155";

    /**
     * Static and synchronized; it returns the object stored by onCreate and does not create one.
     */
    public static synchronized BIApplication getInstance() {
        return mInstance;
    }

    /**
     * Created on first use from the application context; every later call, and the ImageLoader,
     * shares this same queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * getRequestQueue is called only for its side effect: the ImageLoader constructor reads the
     * mRequestQueue field directly, so the field must be non-null first. The loader is built once
     * and backed by ApplicationBitmapCache.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, new ApplicationBitmapCache());
        }
        return this.mImageLoader;
    }

    /**
     * Overwrites any retry policy the request already had and tags it, so it can later be matched
     * by tag in the queue.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        int t = 60000000;
        // The arguments are initial timeout in milliseconds, retry count and backoff multiplier.
        // 60,000,000 ms is 60,000 s, about 16.7 hours. With one retry and a multiplier of 1,
        // Volley grows the timeout by timeout times multiplier before retrying, so the retry may
        // wait up to 120,000,000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(t, 1, 1);
        req.setRetryPolicy(policy);
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * TAG is the class's simple name, "BIApplication", so requests added here all share that tag.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // use the default tag
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /*================================================================================================
	===================================== GOOGLE ANALYTICS =========================================
	================================================================================================*/
    // analytics constants
    // custom dimension keys
    public static final Integer BookItAnalyticsDimensionReportingMarketID = 1;
    /**
     * Each value is the custom-dimension index passed to setCustomDimension, together with index 1
     * above, so it must match the dimension slot with that number in the Analytics property. The
     * indexes run from 1 to 27 with no gaps.
     */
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
    public static final Integer BookItAnalyticsDimensionGuestOrigin = 16;
    public static final Integer BookItAnalyticsDimensionScreenType = 17;
    public static final Integer BookItAnalyticsDimensionPOSName = 18;
    public static final Integer BookItAnalyticsDimensionPOSID = 19;
    public static final Integer BookItAnalyticsDimensionGuestType = 20;
    public static final Integer BookItAnalyticsDimensionTypeOfSearch = 21;
    public static final Integer BookItAnalyticsDimensionBookItGuestRating = 22;
    public static final Integer BookItAnalyticsDimensionBookItRating = 23;
    public static final Integer BookItAnalyticsDimensionSearchID = 24;
    public static final Integer BookItAnalyticsDimensionAgentID = 25;
    public static final Integer BookItAnalyticsDimensionPaymentMethod = 26;
    public static final Integer BookItAnalyticsDimensionCrashFrequency = 27;
    public static boolean showErrorOnSearchHome = false;

    /**
     * This one flat table serves screen names, screen types, guest types, event categories,
     * actions, labels and timing names. Keys are symbolic and values are the text sent to
     * Analytics. It is filled once in the static block and only read afterwards in this class.
     */
    private static final HashMap<String, String> analyticsStringMap;
    /**
     * Values here are keys into analyticsStringMap, not display text, so finding a screen's type
     * takes two lookups: one here and one in analyticsStringMap.
     */
    private static final HashMap<String, String> screenTypeMap;

    static {
        // define analytics screenName/screenTypes
        analyticsStringMap = new HashMap<>();
        analyticsStringMap.put("BookItAnalyticsScreenHome", "Home");
        analyticsStringMap.put("BookItAnalyticsScreenSearch", "Search");
        analyticsStringMap.put("BookItAnalyticsScreenHotelResults", "Hotel Results");
        analyticsStringMap.put("BookItAnalyticsScreenHotelDetail",    "Hotel Detail");
        analyticsStringMap.put("BookItAnalyticsScreenHotelPhotos", "Hotel Photos");
        analyticsStringMap.put("BookItAnalyticsScreenHotelMapSingle", "Hotel Map (Single)");
        analyticsStringMap.put("BookItAnalyticsScreenHotelMapMulti", "Hotel Map (Multiple)");
        analyticsStringMap.put("BookItAnalyticsScreenRoomResults", "Room Results");
        analyticsStringMap.put("BookItAnalyticsScreenRoomPhotos", "Room Photos");
        analyticsStringMap.put("BookItAnalyticsScreenFlightResults", "Flight Results");
        analyticsStringMap.put("BookItAnalyticsScreenCarResults", "Car Results");
        analyticsStringMap.put("BookItAnalyticsScreenPackageSummary", "Package Summary");
        analyticsStringMap.put("BookItAnalyticsScreenTerms", "Terms and Conditions");
        analyticsStringMap.put("BookItAnalyticsScreenGuestInfo", "Guest Information");
        analyticsStringMap.put("BookItAnalyticsScreenPayment", "Payment");
        analyticsStringMap.put("BookItAnalyticsScreenBookingConf", "Booking Confirmation");
        analyticsStringMap.put("BookItAnalyticsScreenSignIn", "Sign In");
        analyticsStringMap.put("BookItAnalyticsScreenForgotPassword", "Forgot Password");
        analyticsStringMap.put("BookItAnalyticsScreenSignUp", "Sign Up");
        analyticsStringMap.put("BookItAnalyticsScreenAccountMenu", "Account Menu");
        analyticsStringMap.put("BookItAnalyticsScreenMemberProfile", "Member Profile");
        analyticsStringMap.put("BookItAnalyticsScreenReservationList", "Reservation List");
        analyticsStringMap.put("BookItAnalyticsScreenReservationDetail", "Reservation Detail");
        analyticsStringMap.put("BookItAnalyticsScreenReservationHotelTerms", "Reservation Hotel Terms");
        analyticsStringMap.put("BookItAnalyticsScreenReservationFlightTerms", "Reservation Flight Terms");
        analyticsStringMap.put("BookItAnalyticsScreenReservationCarTerms", "Reservation Car Terms");
        analyticsStringMap.put("BookItAnalyticsScreenReservationBookItTerms","Reservation Voyager Terms");
        analyticsStringMap.put("BookItAnalyticsScreenEmailCarVendor", "Email Car Vendor");
        analyticsStringMap.put("BookItAnalyticsScreenPhone", "Call Us");

        // These screen-type keys are reached from trackScreen through the values stored in
        // screenTypeMap.
        analyticsStringMap.put("BookItAnalyticsScreenTypeHome", "Home");
        analyticsStringMap.put("BookItAnalyticsScreenTypeMarket", "Market");
        analyticsStringMap.put("BookItAnalyticsScreenTypeDestination", "Destination");
        analyticsStringMap.put("BookItAnalyticsScreenTypePackage", "Package");
        analyticsStringMap.put("BookItAnalyticsScreenTypeHotel", "Hotel");
        analyticsStringMap.put("BookItAnalyticsScreenTypeFlight", "Flight");
        analyticsStringMap.put("BookItAnalyticsScreenTypeCruise", "Cruise");
        analyticsStringMap.put("BookItAnalyticsScreenTypeCar", "Car");
        analyticsStringMap.put("BookItAnalyticsScreenTypeAddons", "Addons");
        analyticsStringMap.put("BookItAnalyticsScreenTypeBook", "Book");
        analyticsStringMap.put("BookItAnalyticsScreenTypeResults", "Results");
        analyticsStringMap.put("BookItAnalyticsScreenTypeDateless", "Dateless");
        analyticsStringMap.put("BookItAnalyticsScreenTypeActivity", "Activity");
        analyticsStringMap.put("BookItAnalyticsScreenTypeHotelDetails", "HotelDetails");
        analyticsStringMap.put("BookItAnalyticsScreenTypeVideos", "Videos");
        analyticsStringMap.put("BookItAnalyticsScreenTypeOther", "Other");

        // define guest types
        analyticsStringMap.put("BookItAnalyticsGuestTypeAnonymous", "Anonymous");
        // Picked in trackScreen(String, List) from the login and purchase state.
        analyticsStringMap.put("BookItAnalyticsGuestTypeMember", "Member");
        analyticsStringMap.put("BookItAnalyticsGuestTypePreviousPurchase", "Previous Purchase");

        // Analytics Event Categories
        analyticsStringMap.put("BookItAnalyticsEventCategoryUserInteraction", "User Interaction");
        analyticsStringMap.put("BookItAnalyticsEventActionChangeDate", "Change Date");
        analyticsStringMap.put("BookItAnalyticsEventLabelDepartDate", "Depart Date");
        analyticsStringMap.put("BookItAnalyticsEventLabelReturnDate", "Return Date");
        analyticsStringMap.put("BookItAnalyticsEventActionSelectHotelList", "Select Hotel from List");
        analyticsStringMap.put("BookItAnalyticsEventActionSelectHotelMap", "Select Hotel from Map");
        analyticsStringMap.put("BookItAnalyticsEventActionSortHotels", "Sort Hotels");
        analyticsStringMap.put("BookItAnalyticsEventActionSortReviews", "Sort Reviews");
        analyticsStringMap.put("BookItAnalyticsEventActionPhotoNav", "Photo Navigation");
        analyticsStringMap.put("BookItAnalyticsEventLabelNext", "Next");
        analyticsStringMap.put("BookItAnalyticsEventLabelPrev", "Previous");
        analyticsStringMap.put("BookItAnalyticsEventActionRoomDetail", "Room Detail");
        analyticsStringMap.put("BookItAnalyticsEventLabelExpand", "More Info");
        analyticsStringMap.put("BookItAnalyticsEventLabelCollapse", "Less Info");
        analyticsStringMap.put("BookItAnalyticsEventActionFlightLegChoice", "Flight Leg Choice");
        analyticsStringMap.put("BookItAnalyticsEventLabelRoundTrip", "Round Trip");
        analyticsStringMap.put("BookItAnalyticsEventLabelOutbound", "Outbound");
        analyticsStringMap.put("BookItAnalyticsEventLabelReturn", "Return");
        analyticsStringMap.put("BookItAnalyticsEventCategoryWorkflow", "Workflow");
        analyticsStringMap.put("BookItAnalyticsEventActionSignIn", "Sign In");
        analyticsStringMap.put("BookItAnalyticsEventActionSignUp", "Sign Up");
        analyticsStringMap.put("BookItAnalyticsEventActionSignOut", "Sign Out");
        analyticsStringMap.put("BookItAnalyticsEventActionUpdateProfile", "Update Profile");
        analyticsStringMap.put("BookItAnalyticsEventActionPhone", "Call Voyager");
        analyticsStringMap.put("BookItAnalyticsEventCategoryError", "Error");
        analyticsStringMap.put("BookItAnalyticsEventActionAlertDialog", "Alert Dialog");
        analyticsStringMap.put("BookItAnalyticsEventActionFormValidation", "Form Validation");
        analyticsStringMap.put("BookItAnalyticsEventActionHotelUnavailable", "Hotel Unavailable");
        analyticsStringMap.put("BookItAnalyticsEventActionFlightUnavailable", "Flight Unavailable");

        // Timing categories and names, looked up by trackTiming.
        analyticsStringMap.put("BookItAnalyticsTimingCategoryNetwork", "Network");
        analyticsStringMap.put("BookItAnalyticsTimingCategoryInternal", "Internal");
        analyticsStringMap.put("BookItAnalyticsTimingNameHotelResults", "Get Hotel Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameHotelDetails", "Get Hotel Details");
        analyticsStringMap.put("BookItAnalyticsTimingNameFlightResults", "Get Flight Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameCarResults", "Get Car Results");
        analyticsStringMap.put("BookItAnalyticsTimingNamePackageResults", "Get Package Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameAmenitiesResults", "Get Amenities Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameAreasResults", "Get Areas Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameReviewsResults", "Get Reviews Results");
        analyticsStringMap.put("BookItAnalyticsTimingGetResultsBySearchId", "Get Results");
        analyticsStringMap.put("BookItAnalyticsTimingNameItinerary", "Send Itinerary");
        analyticsStringMap.put("BookItAnalyticsTimingNamePaymentOptions", "Get Payment Options");
        analyticsStringMap.put("BookItAnalyticsTimingNameBooking", "Send Booking");
        analyticsStringMap.put("BookItAnalyticsTimingNameSignIn", "Sign In");
        analyticsStringMap.put("BookItAnalyticsTimingNameSignUp", "Sign Up");
        analyticsStringMap.put("BookItAnalyticsTimingNameUpdateProfile", "Send Updated Profile");
        analyticsStringMap.put("BookItAnalyticsTimingNameReservationList", "Get All User Reservations");
        analyticsStringMap.put("BookItAnalyticsTimingNameReservationDetail", "Get Single Reservation");

        // set up map to dereference screen types by screen name
        screenTypeMap = new HashMap<>();
        // A screen key missing from this map gives a null type key, and trackScreen then records a
        // null screen type.
        screenTypeMap.put("BookItAnalyticsScreenHome", "BookItAnalyticsScreenTypeHome");
        screenTypeMap.put("BookItAnalyticsScreenPackageSummary", "BookItAnalyticsScreenTypePackage");
        screenTypeMap.put("BookItAnalyticsScreenHotelResults", "BookItAnalyticsScreenTypeHotel");
        screenTypeMap.put("BookItAnalyticsScreenHotelMapMulti", "BookItAnalyticsScreenTypeHotel");
        screenTypeMap.put("BookItAnalyticsScreenFlightResults", "BookItAnalyticsScreenTypeFlight");
        screenTypeMap.put("BookItAnalyticsScreenCarResults", "BookItAnalyticsScreenTypeCar");
        screenTypeMap.put("BookItAnalyticsScreenTerms", "BookItAnalyticsScreenTypeBook");
        screenTypeMap.put("BookItAnalyticsScreenGuestInfo", "BookItAnalyticsScreenTypeBook");
        screenTypeMap.put("BookItAnalyticsScreenGuestImport", "BookItAnalyticsScreenTypeBook");
        screenTypeMap.put("BookItAnalyticsScreenGuestExport", "BookItAnalyticsScreenTypeBook");
        screenTypeMap.put("BookItAnalyticsScreenPayment", "BookItAnalyticsScreenTypeBook");
        screenTypeMap.put("BookItAnalyticsScreenBookingConf", "BookItAnalyticsScreenTypeBook");
        screenTypeMap.put("BookItAnalyticsScreenRoomResults",  "BookItAnalyticsScreenTypeResults");
        screenTypeMap.put("BookItAnalyticsScreenRoomPhotos", "BookItAnalyticsScreenTypeResults");
        screenTypeMap.put("BookItAnalyticsScreenHotelDetail", "BookItAnalyticsScreenTypeHotelDetails");
        screenTypeMap.put("BookItAnalyticsScreenHotelPhotos", "BookItAnalyticsScreenTypeHotelDetails");
        screenTypeMap.put("BookItAnalyticsScreenHotelMapSingle", "BookItAnalyticsScreenTypeHotelDetails");
        // these screens are explicitly mapped to the OTHER screen type
        screenTypeMap.put("BookItAnalyticsScreenSearch", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenSignIn", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenForgotPassword", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenSignUp", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenAccountMenu", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenMemberProfile", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenReservationList", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenReservationDetail", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenReservationHotelTerms", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenReservationFlightTerms", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenReservationCarTerms", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenReservationBookItTerms", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenEmailCarVendor", "BookItAnalyticsScreenTypeOther");
        screenTypeMap.put("BookItAnalyticsScreenPhone", "BookItAnalyticsScreenTypeOther");
    }

    /**
     * Declared after the static block but still initialized during class loading, so it is set
     * before any request can be added.
     */
    public static final String TAG = BIApplication.class.getSimpleName();

    /**
     * Turns index-to-value pairs into the parameter map that Tracker.send takes.
     */
    private static Map<String, String> buildCustomDimensionHitMap(Map<Integer, String> dimensionMap) {
        // create a hit map, first setting the Point Of Sale (POS), then set the custom dimensions from dimensionMap
        HitBuilders.AppViewBuilder avb = new HitBuilders.AppViewBuilder();
        // The POS values are set before the caller's entries. The builder keys each entry by its
        // index, so a dimensionMap entry for index 18 or 19 would replace the POS value.
        avb.setCustomDimension(BookItAnalyticsDimensionPOSName, POS_NAME);
        avb.setCustomDimension(BookItAnalyticsDimensionPOSID, POS_ID);
        // The keys are copied into a list. The loop unboxes each one to int, and get boxes it back
        // to Integer, so the lookup still matches the map's keys.
        ArrayList<Integer> dimensionKeyList = new ArrayList<>(dimensionMap.keySet());
        for (int dimensionKey : dimensionKeyList) {
            avb.setCustomDimension(dimensionKey, dimensionMap.get(dimensionKey));
        }
        Map<String, String> dimensionHitMap = avb.build();
        return dimensionHitMap;
    }

    /**
     * Adds search dimensions to dimensionMap only when the search passes
     * isValidForGoogleAnalyticsTracking; otherwise the map is left unchanged and the search is
     * logged.
     */
    public static void harvestSearchCustomDimensions(Search search, Map<Integer, String> dimensionMap) {
        if (search.isValidForGoogleAnalyticsTracking()) {
            dimensionMap.put(BookItAnalyticsDimensionSearchID, search.id);
            dimensionMap.put(BookItAnalyticsDimensionFromLocation, search.fromLocation);
            dimensionMap.put(BookItAnalyticsDimensionToLocation, search.toLocation);
            dimensionMap.put(BookItAnalyticsDimensionNumberOfAdults, Integer.toString(search.adults));
            dimensionMap.put(BookItAnalyticsDimensionNumberOfChildren, Integer.toString(search.children));
            dimensionMap.put(BookItAnalyticsDimensionTotalNumberOfTravelers, Integer.toString(search.getTotalNumberGuests()));
            dimensionMap.put(BookItAnalyticsDimensionTripDuration, Integer.toString(search.nights));
            dimensionMap.put(BookItAnalyticsDimensionDaysToDeparture, Integer.toString(CalendarHelper.daysUntilDeparture(search.fromDate)));
            Log.e("DevStudio","tripType: "+search.tripType);
            // The trip type is normalized. tripType "hotel" or "flight" wins first, in any case.
            // Otherwise packageType decides: for example, tripType "package" with packageType "HC"
            // gives "Hotel + Car". Any other packageType falls through to the three-part label.
            if(search.tripType.equalsIgnoreCase("HOTEL")){
                dimensionMap.put(BookItAnalyticsDimensionTripType, "Hotel");
            } else if(search.tripType.equalsIgnoreCase("FLIGHT")){
                dimensionMap.put(BookItAnalyticsDimensionTripType, "Flight");
            }else if(search.packageType.equalsIgnoreCase("hf")){
                dimensionMap.put(BookItAnalyticsDimensionTripType, "Hotel + Flight");
            }else if(search.packageType.equalsIgnoreCase("hc")){
                dimensionMap.put(BookItAnalyticsDimensionTripType, "Hotel + Car");
            }else {
                dimensionMap.put(BookItAnalyticsDimensionTripType, "Hotel + Flight + Car");
            }
            // Dimension 21 gets the raw tripType text, unlike dimension 13 above, which holds the
            // normalized label.
            dimensionMap.put(BookItAnalyticsDimensionTypeOfSearch, search.tripType);
            // nights is recorded twice, here and as dimension 10; both give the same decimal text,
            // for example "3".
            dimensionMap.put(BookItAnalyticsDimensionRoomNightsSearched, ""+search.nights);
        } else {
            Log.w(LOG_TAG, "harvestSearchCustomDimensions omitting data from empty search object-specific dimensions");
            Log.w(LOG_TAG, String.format("Search: %s", search.toString()));
        }
    }

    /**
     * Writes the hotel id and name every time. A market of 0 is treated as absent, so dimension 1
     * is left out and a warning is logged instead.
     */
    public static void harvestHotelCustomDimensions(Hotel hotel, Map<Integer, String> dimensionMap) {
        // hotel specific: id (market), name
        dimensionMap.put(BookItAnalyticsDimensionHotelUniqueID, hotel.id);
        dimensionMap.put(BookItAnalyticsDimensionHotelName, hotel.name);
        if (hotel.market != 0) {
            dimensionMap.put(BookItAnalyticsDimensionReportingMarketID, Integer.toString(hotel.market));
        } else {
            Log.w(LOG_TAG, String.format("omitting zero market id for hotelId = %s", hotel.id));
        }
    }


    /**
     * Private, so it is reached only through the List overload of trackScreen when the list holds
     * a Room.
     */
    private static void harvestRoomCustomDimensions(Room room, Map<Integer, String> dimensionMap) {
        // room specific: id, name
        dimensionMap.put(BookItAnalyticsDimensionRoomUniqueID, room.id);
        dimensionMap.put(BookItAnalyticsDimensionRoomName, room.name);
    }

    /**
     * Set to the application context in onCreate; getAppContext returns null before that.
     */
    private static Context context;

    public static Context getAppContext() {
        return BIApplication.context;
    }

    /**
     * Opened in onCreate as the private preferences file "members_settings".
     */
    private static SharedPreferences memberSettings;

    /**
     * Returns the preferences object stored by onCreate.
     */
    public static SharedPreferences getMemberSettings() {
        if (memberSettings == null) {
            Log.d(LOG_TAG, "member settings prefs object is null, will create now");
            SharedPreferences.Editor editor = memberSettings.edit();
            editor.commit();
            if (memberSettings == null) {
                Log.e(LOG_TAG, "member settings still null after edit/commit");
            }
        }
        return (memberSettings);
    }
    /**
     * The order matters. The instance is stored first so getInstance works from here on, the
     * preferences and context are stored before anything else can ask for them, and
     * AnalyticsTrackers is initialized before its getInstance is used here and in
     * getGoogleAnalyticsTracker.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        ImageLoaderHelper.initializeImageLoader(getApplicationContext());
        BIApplication.memberSettings = getSharedPreferences("members_settings", Context.MODE_PRIVATE);
        BIApplication.context = getApplicationContext();
        Fabric.with(this, new Crashlytics());
        AnalyticsTrackers.initialize(this);
        // The APP tracker is requested once at startup; the returned value is not kept.
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Every tracking method gets its tracker here, each time from AnalyticsTrackers, rather than
     * caching it in a field.
     */
    synchronized public Tracker getGoogleAnalyticsTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.get(AnalyticsTrackers.Target.APP);
    }

    /**
     * A HashMap argument selects the Map overload, not the List one. So this path adds only the
     * screen type and POS dimensions, and no guest type.
     */
    public void trackScreen(String screenName) {
        trackScreen(screenName, new HashMap<Integer, String>());
    }

    /**
     * Builds dimensions from a mixed list of Search, Hotel and Room objects, adds the guest type,
     * then delegates to the Map overload.
     */
    public void trackScreen(String screenNameKey, List<Object> customDimensionObjectList) {
        Map<Integer, String> dimensionMap = new HashMap<>();
        // Objects are harvested in list order into one map. A later object that writes the same
        // index replaces the earlier value, so with two Hotels the last one wins. Null entries are
        // skipped, and other types are logged and ignored.
        for (Object object : customDimensionObjectList) {
            if (object == null) {
                Log.w(LOG_TAG, "trackScreen was passed a null object, ignoring");
                continue;
            }
            if (object instanceof Search) {
                harvestSearchCustomDimensions((Search) object, dimensionMap);
            }
            else if (object instanceof Hotel) {
                harvestHotelCustomDimensions((Hotel) object, dimensionMap);
            }
            else if (object instanceof Room) {
                harvestRoomCustomDimensions((Room) object, dimensionMap);
            }
            else {
                Log.w(LOG_TAG, String.format("trackScreen found unexpected dimension object type %s and could not harvest object-specific dimensions", object.getClass()));
            }
        }
        // guest type: anonymous, member, previous purchase
        if (BIUtility.isUserLoggedIn()) {
            if (BIUtility.hasPurchasedATrip()) {
                dimensionMap.put(BookItAnalyticsDimensionGuestType, analyticsStringMap.get("BookItAnalyticsGuestTypePreviousPurchase"));
            }
            else {
                dimensionMap.put(BookItAnalyticsDimensionGuestType, analyticsStringMap.get("BookItAnalyticsGuestTypeMember"));
            }
        }
        else {
            dimensionMap.put(BookItAnalyticsDimensionGuestType, analyticsStringMap.get("BookItAnalyticsGuestTypeAnonymous"));
        }
        trackScreen(screenNameKey, dimensionMap);
    }

    /**
     * Tracks the given screen using the provided keys in the event hit.
     */
    public void trackScreen(String screenNameKey, Map<Integer, String> dimensionMap) {
        // lookup screen identifiers using String tables
        String screenName = analyticsStringMap.get(screenNameKey);
        // Two lookups give the screen type: for example, "BookItAnalyticsScreenHotelPhotos" maps
        // to "BookItAnalyticsScreenTypeHotelDetails", which maps to "HotelDetails". A key missing
        // from screenTypeMap yields null, and HashMap.get(null) returns null here, so the type
        // becomes null. The caller's dimensionMap is modified in place, because dimension 17 is
        // added to it.
        String screenType = analyticsStringMap.get(screenTypeMap.get(screenNameKey));
        // add the screen type to the provided custom dimension map
        dimensionMap.put(BookItAnalyticsDimensionScreenType, screenType);
        // build a hit map from the provided custom dimension map
        Map<String, String> hitMap = buildCustomDimensionHitMap(dimensionMap);
        // get the Google Analytics tracker and set the screen name and tracking hit for this screen
        Tracker t = this.getGoogleAnalyticsTracker();
        // The screen name is set on the tracker, so it also accompanies later hits sent through
        // that same tracker.
        t.setScreenName(screenName);
        t.send(hitMap);
        // Asks Analytics to send queued hits now rather than waiting for the next dispatch
        // interval.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
        // log the screen name, screen type
        Log.v(LOG_TAG, String.format("trackScreen: screenName = %s, screenType = %s, hitMap = %s", screenName, screenType, hitMap.toString()));
    }

    /**
     * Does nothing for a null exception. Otherwise it sends a non-fatal exception hit whose
     * description is built by StandardExceptionParser from the current thread's name and the
     * exception.
     */
    public void trackException(Exception e) {
        if (e != null) {
            Tracker t = this.getGoogleAnalyticsTracker();
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(this, null)// Context and optional collection of package names to be used in reporting the exception.
                                    .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
                                            e)) // The exception.
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Every key is optional. An empty or null key sends "" for that field, and a null valueObj
     * sends 0. For example, ("BookItAnalyticsEventCategoryUserInteraction",
     * "BookItAnalyticsEventActionSortHotels", "Price", null) sends "User Interaction", "Sort
     * Hotels", "Price", 0.
     */
    public void trackEvent(String eventCategoryKey, String eventActionKey, String eventLabelKey, Integer valueObj) {
        String eventCategory = "";
        String eventAction = "";
        String eventLabel = "";
        int value = 0;
        if (!TextUtils.isEmpty(eventCategoryKey)) {
            // A non-empty key that is not in the table yields null, and that null is sent as the
            // category. The action below works the same way.
            eventCategory = analyticsStringMap.get(eventCategoryKey);
        }
        if (!TextUtils.isEmpty(eventActionKey)) {
            eventAction = analyticsStringMap.get(eventActionKey);
        }
        if (!TextUtils.isEmpty(eventLabelKey)) {
            eventLabel = analyticsStringMap.get(eventLabelKey);
            // Only the label falls back to the key itself, which lets callers pass free text such
            // as a sort name.
            if (TextUtils.isEmpty(eventLabel)) {
                // no label with that key, so just use key as the label
                eventLabel = eventLabelKey;
            }
        }
        if (valueObj != null) {
            value = valueObj.intValue();
        }
        Tracker t = this.getGoogleAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(eventCategory).setAction(eventAction).setLabel(eventLabel).setValue(value).build());
        Log.v(LOG_TAG, String.format("trackEvent, category = %s, action = %s, label = %s, value = %d", eventCategory, eventAction, eventLabel, value));
    }

    /**
     * Sends a timing hit whose value is the difference finish - start, in whatever unit the caller
     * used. Category, name and label keys are translated through analyticsStringMap. Unlike
     * trackEvent, an unknown label key is not used as text and yields null.
     */
    public void trackTiming(String timingCategoryKey, String timingNameKey, String timingLabelKey, long start, long finish) {
        String timingCategory = "";
        String timingName = "";
        String timingLabel = "";
        if (!TextUtils.isEmpty(timingCategoryKey)) {
            timingCategory = analyticsStringMap.get(timingCategoryKey);
        }
        if (!TextUtils.isEmpty(timingNameKey)) {
            timingName = analyticsStringMap.get(timingNameKey);
        }
        if (!TextUtils.isEmpty(timingLabelKey)) {
            timingLabel = analyticsStringMap.get(timingLabelKey);
        }
        Tracker t = this.getGoogleAnalyticsTracker();
        // For example, start 1000 and finish 1850 send a value of 850. A finish earlier than start
        // gives a negative value.
        t.send(new HitBuilders.TimingBuilder()
                .setCategory(timingCategory)
                .setValue(finish-start)
                .setVariable(timingName)
                .setLabel(timingLabel)
                .build());
        Log.v(LOG_TAG, String.format("trackTiming, category = %s, name = %s, label = %s", timingCategory, timingName, timingLabel));
    }

    /**
     * "&cid" is the Analytics client-id parameter, so this returns the identifier the tracker is
     * using for this installation.
     */
    public String getClientID() {
        Tracker t = this.getGoogleAnalyticsTracker();
        return(t.get("&cid"));
    }

    /**
     * Sends a non-fatal exception hit with the text cut to at most 100 characters. Any failure,
     * including a null argument, is caught and printed, so nothing reaches the caller.
     */
    public void sendException(String exception) {
        try {
            Tracker t = this.getGoogleAnalyticsTracker();
            // Math.min keeps the end index in range: a 250-character string is cut to its first
            // 100 characters, while a 40-character string is kept whole.
            String s = exception.substring(0, Math.min(exception.length(), 100));
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(s)
                    .setFatal(false)
                    .build());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field name is the dimension index written as decimal text, "12". The set call stores the
     * value on the tracker, so later hits from it carry the value too. The send call then sends a
     * map holding only that one entry; a null argument becomes the text "null".
     */
    public void trackSearchedNight(String nights){
        Tracker t = this.getGoogleAnalyticsTracker();
        t.set(""+BookItAnalyticsDimensionRoomNightsSearched, ""+nights);
        Map<String, String> map = new HashMap<>();
        map.put(""+BookItAnalyticsDimensionRoomNightsSearched, ""+nights);
        t.send(map);
    }

    /**
     * The same pattern as trackSearchedNight, using field name "13" and the trip type text, which
     * is sent as given rather than normalized as in harvestSearchCustomDimensions.
     */
    public void trackTripType(String triptype){
        Tracker t = this.getGoogleAnalyticsTracker();
        t.set(""+BookItAnalyticsDimensionTripType, ""+triptype);
        Map<String, String> map = new HashMap<>();
        map.put(""+BookItAnalyticsDimensionTripType, ""+triptype);
        t.send(map);
    }
}
