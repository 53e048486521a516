/*
 * Shows the summary of a chosen hotel, flight and car, with a price breakdown that can be folded
 * away, and sends the user on to change any part, book or call. onCreate binds the views and loads
 * the selection from GlobelPrefGetterSetter preferences and the AppResultData singleton, then
 * draws the hotel, flight and car sections through updateUI. The charges panel is built by
 * breakDownUIMethod from a breakdown JSON string kept in preferences. It is built either at once
 * or after GetItineraryFragment reports a fetched itinerary, and the screen orientation is held
 * fixed while that fetch runs. Before a change screen opens, the live selection is copied into
 * parallel "Change" preferences; onResume copies them back and reloads only when the SPECIALCHEK
 * preference reads "true". The breakdown rows start folded and slide open or shut by animating the
 * container's height, while an arrow view turns to match.
 */
package com.dralatia.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.data.CheckoutType;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.appResultData.AppCar;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppRate;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.data.booking.Itinerary;
import com.dralatia.expandviews.ExpandableLayout;
import com.dralatia.expandviews.Utils;
import com.dralatia.fragments.GetItineraryFragment;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.dralatia.views.FlightSearchResultsCell;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives the itinerary fetch's progress, errors and result through
 * GetItineraryFragment.OnGetItineraryListener, and gets header, error and base search behaviour
 * from AbstractTCSearchActivity.
 */
public class FTTPackageSummary
        extends AbstractTCSearchActivity
        implements GetItineraryFragment.OnGetItineraryListener {

    private static final String LOG_TAG = "FTTRestAPI";
    private AppCar car = null;

    /**
     * Takes precedence over flight.restricted in updateUI: when true, the continue and call-center
     * views are hidden and the choose-flight button is shown.
     */
    boolean flightNA = false;

    /**
     * Holds one inflated item_price_breakdown row per charge. Its visibility (GONE or not) is the
     * only folded/open state the click listeners test, and its layout height is what the slide
     * animators drive.
     */
    LinearLayout llPriceBreakDownContainer = null;
    TextView summaryDateRangeText;
    ImageView carVendorLogo;
    TextView carMakeText;
    TextView carClassText;
    TextView carPassengersText;
    TextView tv_hotelName;

    private AppResultData appResultData;
    private AppHotel hotel = null;
    private AppFlight flight = null;
    private AppRate rate = null;

    private String hotelId = "";
    private String roomId = "";
    /**
     * Static handle to the live instance, set in onCreate and used as the inflater context for
     * breakdown rows. onDestroy clears it only if it still points at the instance being destroyed.
     */
    public static Activity context = null;
    private String resultId = "";
    private String packageType = "";
    private String previousResultId = null;
    private String previousHotelId = "";
    private String previousRoomId = "";
    private View carSection;
    /**
     * True when the saved search's tripType equals "PACKAGE", ignoring case. It picks the header
     * wording in updateUI and the back behaviour in onBackPressed.
     */
    boolean isPackage;

    /**
     * Created lazily by showItineraryProgressDialog and reused for every later progress message.
     * It may still be null before the first fetch starts.
     */
    private ProgressDialog itineraryProgressDialog = null;
    /**
     * The itinerary last delivered by the fetch. Null means a fetch is still needed; onResume sets
     * it back to null after a selection change so that a new fetch starts.
     */
    Itinerary itineraryOfActivity;

    /**
     * Never written in this class, so get(0) returns the SparseBooleanArray default of false and
     * the arrow starts unrotated.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    public RelativeLayout buttonLayout;
    /**
     * Expand animator from 0 to the container's full measured height. It is built by the pre-draw
     * listener in breakDownUIMethod and stays null until that listener has run.
     */
    ValueAnimator mAnimator;
    TextView tvRentelCar;

    /**
     * Whole days between two dates, found by passing their epoch milliseconds to the long
     * overload. A negative result means t2 comes before t1.
     */
    public static long daysDiff(Date t1, Date t2) {
        return daysDiff(t1.getTime(), t2.getTime());
    }

    public static long daysDiff(long t1, long t2) {
        // Divides the millisecond gap by one day (86400000) and rounds to the nearest whole day,
        // so an hour's shift does not lose a night. Example: a gap of 3 days minus 1 hour is
        // 255600000 ms, which gives 2.958 and rounds to 3.
        return Math.round((t2 - t1) / (double) 86400000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "In FTTPackageSummary.onCreate");


        // Set before any breakdown row is inflated, because breakDownUIMethod passes this static
        // field to LayoutInflater.from.
        context = this;
        setContentView(R.layout.packageSummary_layout);

        llPriceBreakDownContainer = (LinearLayout) findViewById(R.id.breakdowncontainer);
        buttonLayout = (RelativeLayout) findViewById(R.id.button);
        tvRentelCar = (TextView) findViewById(R.id.rental_car_price);

        // The arrow's starting angle must agree with the container's state: 180 degrees means
        // open, 0 means folded. With expandState empty it starts at 0, matching the folded panel
        // that the pre-draw listener sets up.
        buttonLayout.setRotation(expandState.get(0) ? 180f : 0f);

        // initUI must run before extractDataFromIntentExtraAndAppResultData, because the latter
        // ends in updateUI, which writes into the views that initUI looks up (hotel name, date
        // range, car fields, car section).
        initUI();
        extractDataFromIntentExtraAndAppResultData();
        // The preference reads "false" until a fetch has delivered an itinerary and
        // onGetItineraryProgressUpdate stores "true". Any other value skips the fetch and draws
        // the breakdown straight from the breakdown data already stored in preferences.
        if (GlobelPrefGetterSetter.getHANDLEITINARYORIENTATION(context).equalsIgnoreCase("false")) {

            // The static isRunning flag keeps a second fetch from starting while one is still
            // running, for example when the activity is re-created during a fetch.
            if (itineraryOfActivity == null && !GetItineraryFragment.isRunning) {
                // The orientation is locked before the fetch starts, so that the screen cannot
                // rotate while the progress dialog is up. The lock is released in
                // onGetItineraryProgressUpdate when the fetch ends with an error or an itinerary.
                OrientationMethod();
                Log.d(LOG_TAG, "Don't have our itinerary yet, about to start the fragment to get it");
                startFragmentToGetItinerary();
            }
        } else {

            // With no fetch needed, the charges panel is filled from the breakdown preferences in
            // this call.
            breakDownUIMethod();
        }

    }


    /**
     * Locks the activity to the rotation the display has now by mapping the Surface rotation onto
     * an ActivityInfo orientation. Example: a display at ROTATION_90 requests
     * SCREEN_ORIENTATION_LANDSCAPE. The lock stays until SCREEN_ORIENTATION_UNSPECIFIED is
     * requested again.
     */
    void OrientationMethod() {
        getRequestedOrientation();
        final int orientation =
                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int requestedOrientation;
        switch (orientation) {
            case Surface.ROTATION_0:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                // Reached for ROTATION_270, the only Surface rotation not matched above, which
                // maps to reverse landscape.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }

        setRequestedOrientation(requestedOrientation);

    }

    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * Builds, without starting it, a 300 ms animator on the target's "rotation" property using the
     * interpolator from Utils. The click listeners run it from 0 to 180 when opening and from 180
     * to 0 when folding, so the arrow ends matching the new state.
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(8));
        return animator;
    }

    /**
     * GetItineraryFragment.start returns the first label to show, and the dialog appears with it
     * at once. Later labels arrive through onGetItineraryProgressUpdate.
     */
    private void startFragmentToGetItinerary() {
        final String initialProgressMessage = GetItineraryFragment.start(this);
        showItineraryProgressDialog(initialProgressMessage);
    }

    /**
     * Callback from GetItineraryFragment with one of three meanings, checked in this order: an
     * error, a finished itinerary, or a progress step whose label is shown. The dialog it
     * dismisses is the one showItineraryProgressDialog created when the fetch began.
     */
    public void onGetItineraryProgressUpdate(String labelForNextStep, ErrorMessage errorMessage,
                                             Itinerary fetchedItinerary) {
        Log.d(LOG_TAG, "in onGetItineraryProgressUpdate");


        // An error is checked first, so a callback that carries both an error and an itinerary is
        // handled as a failure and the itinerary is dropped.
        if (errorMessage != null) {
            Log.d(LOG_TAG, "error returned: " + errorMessage.toString());
            itineraryProgressDialog.dismiss();
            GetItineraryFragment.stop(this);
            // Releases the lock set in OrientationMethod, since no request is pending any more.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // The error is handed to the base activity's onError, which decides how it is shown.
            super.onError(errorMessage);

        } else if (fetchedItinerary != null) {
            Log.d(LOG_TAG, "have a non-null itinerary, about to harvest it, stop fragment, and launch booking");
            // Keeping the itinerary marks the fetch as done, so the null checks in onCreate and
            // onResume do not start another one.
            itineraryOfActivity = fetchedItinerary;
            itineraryProgressDialog.dismiss();
            GetItineraryFragment.stop(this);
            // Storing "true" makes onCreate skip the fetch from now on and go straight to
            // breakDownUIMethod, for example after a rotation once the lock has been released.
            GlobelPrefGetterSetter.setHANDLEITINARYORIENTATION(context, "true");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // The breakdown is drawn only now, after the fetch has finished, so the rows come from
            // the breakdown preferences as they stand after the fetch.
            breakDownUIMethod();


        } else {

            Log.d(LOG_TAG, "called for a progress report, label for next step: " + labelForNextStep);
            // Neither an error nor an itinerary means this is a progress step: the dialog's text
            // becomes the next label, and an empty label closes the dialog.
            showItineraryProgressDialog(labelForNextStep);
        }
    }


    /**
     * Fills the charges panel for the package type stored in preferences (H, F, HC, HF or HFC,
     * ignoring case); any other type leaves the panel untouched. Each branch sets the party
     * summary, then, if the breakdown JSON has taxesAndFees, adds one row per charge plus a taxes
     * row and shows their sum as the total. Without taxesAndFees the total comes from the rate's
     * display price. Every branch swallows its exceptions, so bad data leaves parts of the panel
     * unfilled and does not crash the activity.
     */
    void breakDownUIMethod() {
        try {
            // Clears rows from an earlier call, so a redraw after a new fetch does not add the new
            // rows under the old ones.
            llPriceBreakDownContainer.removeAllViews();
        } catch (Exception e) {

        }
        // The breakdown is read from preferences, not from the fetched Itinerary object, so this
        // method draws whatever breakdown is stored there at the time it runs.
        String breakDownString = GlobelPrefGetterSetter.getBreakDownData(this);

        Log.e("Dotsquares", breakDownString + "");
        Log.e("Dotsquares33", "" + GlobelPrefGetterSetter.getPackageTypeForSummery(this));
        JSONObject jsonBrackDown = null;
        try {
            // If the string does not parse, jsonBrackDown stays null. The first has() call in the
            // chosen branch then throws inside that branch's outer try, and the whole charges
            // block is skipped.
            jsonBrackDown = new JSONObject(breakDownString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Each later branch calls getPackageTypeForSummery again, so the type is read from
        // preferences once per test until one matches.
        if (GlobelPrefGetterSetter.getPackageTypeForSummery(this).equalsIgnoreCase("H"))
        // only hotel
        {

            {
                ((TextView) findViewById(R.id.headerinfo)).setText("ROOM CHARGES");

                ((TextView) findViewById(R.id.adultinfo)).setText("Adults  " + GlobelPrefGetterSetter.getSearchObj(this).adults);
                ((TextView) findViewById(R.id.childinfo)).setText("Children  " + GlobelPrefGetterSetter.getSearchObj(this).children);
                ((TextView) findViewById(R.id.roominfo)).setText("Rooms  " + GlobelPrefGetterSetter.getSearchObj(this).rooms.size());

                // Nights are the rounded day difference between the search's yyyy-MM-dd from and
                // to dates. Example: dates 3 days apart show "Nights  3". If a date does not
                // parse, the nights text keeps whatever it had before.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String yourDate = (daysDiff(sdf.parse(GlobelPrefGetterSetter.getSearchObj(this).fromDate), sdf.parse(GlobelPrefGetterSetter.getSearchObj(this).toDate))) + "";
                    ((TextView) findViewById(R.id.nightsinfo)).setText("Nights  " + yourDate);
                } catch (Exception ex) {
                }
            }


            {

                try {
                    String hotelCar = "";
                    // Shown on its own line as "$" plus the raw JSON value, with no decimal
                    // formatting, and it is not added to the total below.
                    if (jsonBrackDown.has("carChargeDueAtPickup")) {
                        hotelCar = jsonBrackDown.get("carChargeDueAtPickup").toString();
                        tvRentelCar.setText("$" + hotelCar);
                    }

                    String hotelTaxes = "";
                    // The total starts from taxesAndFees, and each room or guest charge is added
                    // to it below. Example: taxes 25.5, room1 100 and room2 120.25 give a total of
                    // $245.75.
                    double finalPrice = 0;
                    if (jsonBrackDown.has("taxesAndFees")) {
                        hotelTaxes = jsonBrackDown.get("taxesAndFees").toString();
                        finalPrice = Double.parseDouble(hotelTaxes);
                        try {
                            ((RelativeLayout) findViewById(R.id.click_view)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The container's visibility decides the direction: GONE opens
                                    // the panel with the stored mAnimator, and any other state
                                    // folds it. The arrow turns the same way in both cases.
                                    if (llPriceBreakDownContainer.getVisibility() == View.GONE) {
                                        expand();
                                        createRotateAnimator(buttonLayout, 0f, 180f).start();
                                    } else {

                                        collapse();
                                        createRotateAnimator(buttonLayout, 180f, 0f).start();

                                    }

                                }
                            });
                        } catch (Exception ex) {

                        }
                        try {

                            // Room rows are added only when hotelBreakdown is present. Without it
                            // the total is just the taxes and no rows or pre-draw listener are
                            // added, so mAnimator stays unset.
                            if (jsonBrackDown.has("hotelBreakdown")) {
                                JSONObject jsonHotelBreak = new JSONObject(jsonBrackDown.get("hotelBreakdown").toString());
                                // More than one key is read as per-room totals named room1 to
                                // roomN. One key or none falls back to the guest entries at the
                                // top level of the breakdown.
                                if (jsonHotelBreak.length() > 1) {

                                    for (int i = 0; i < jsonHotelBreak.length(); i++) {
                                        // Expects keys to run room1, room2 and so on with no gaps.
                                        // A missing roomK throws JSONException, which the catch
                                        // below swallows before the total is set, leaving any rows
                                        // already added in place.
                                        JSONObject diaryArray = jsonHotelBreak.getJSONObject("room" + (i + 1));
                                        View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                        ((TextView) item.findViewById(R.id.priceheading)).setText("Room " + (i + 1) + ":");
                                        ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(diaryArray.get("total").toString())));
                                        finalPrice = finalPrice + Double.parseDouble(diaryArray.get("total").toString());

                                        llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());

                                    }

                                } else {

                                    // Tries guest1 up to guestK, where K counts every top-level
                                    // key. Because taxesAndFees and hotelBreakdown are keys too, K
                                    // is at least the number of guests whenever guests are
                                    // numbered from 1 with no gaps; the has() check skips any
                                    // index that is absent.
                                    for (int i = 0; i < jsonBrackDown.length(); i++) {


                                        if (jsonBrackDown.has("guest" + (i + 1))) {
                                            JSONObject diaryArray = jsonBrackDown.getJSONObject("guest" + (i + 1));
                                            View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                            // The check for "Child" is case-sensitive. A child
                                            // entry whose lapChild value reads "true" (ignoring
                                            // case) gets a second line saying it has no seat.
                                            // Every label has each "Hotel" in the description
                                            // removed.
                                            if (diaryArray.get("description").toString().contains("Child")) {
                                                if (diaryArray.has("lapChild")) {
                                                    if (diaryArray.get("lapChild").toString().equalsIgnoreCase("true")) {
                                                        ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("Hotel", "") + "\n(Lap Child - No Seat)");
                                                    } else {
                                                        ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("Hotel", ""));
                                                    }
                                                } else
                                                    ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("Hotel", ""));
                                            } else
                                                ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("Hotel", ""));

                                            ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(diaryArray.get("charge").toString())));
                                            // The unrounded charge is added, so the total is
                                            // formatted only once, at the end. In contrast, the
                                            // row above shows the charge already rounded to two
                                            // decimals.
                                            finalPrice = finalPrice + Double.parseDouble(diaryArray.get("charge").toString());
                                            llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                        }

                                    }


                                }

                                {
                                    // The taxes row is added last, so it always sits below the
                                    // room or guest rows, and it shows the same taxes amount the
                                    // total started from.
                                    View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                    ((TextView) item.findViewById(R.id.priceheading)).setText("Taxes & Fees:");
                                    ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(hotelTaxes)));

                                    llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                    // The container is measured on the next pre-draw pass, once
                                    // the new rows are attached. The listener removes itself
                                    // first, so it runs only once for each breakdown build.
                                    llPriceBreakDownContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            llPriceBreakDownContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                                            // Hiding the container here makes every breakdown
                                            // start folded, which is the state the click listener
                                            // expects before its first expand.
                                            llPriceBreakDownContainer.setVisibility(View.GONE);

                                            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            // With UNSPECIFIED width and height specs, the
                                            // container reports the full height its rows want, not
                                            // the height the layout gives it. That height is the
                                            // target of the expand animation.
                                            llPriceBreakDownContainer.measure(widthSpec, heightSpec);

                                            // Stores the expand animator from 0 to the full
                                            // height, which expand() starts. collapse builds its
                                            // own animator, so this one can be reused for every
                                            // later expand.
                                            mAnimator = slideAnimator(0, llPriceBreakDownContainer.getMeasuredHeight());
                                            // Returning true lets the current frame draw.
                                            return true;
                                        }
                                    });
                                }

                            }
                            ((TextView) findViewById(R.id.new_total_rate)).setText("$" + new DecimalFormat("#0.00").format(finalPrice));


                        } catch (Exception ex) {


                        }
                    } else {
                        ((TextView) findViewById(R.id.new_total_rate)).setText(rate.getDisplayRate(packageType).price);


                    }

                } catch (Exception ex) {
                }

            }
            }
        else if (GlobelPrefGetterSetter.getPackageTypeForSummery(this).equalsIgnoreCase("F"))
        // only flight
        {

            {
                ((TextView) findViewById(R.id.headerinfo)).setText("FLIGHT CHARGES");
                ((TextView) findViewById(R.id.adultinfo)).setText("Adults  " + GlobelPrefGetterSetter.getSearchObj(this).adults);
                ((TextView) findViewById(R.id.childinfo)).setText("Children  " + GlobelPrefGetterSetter.getSearchObj(this).children);
                ((TextView) findViewById(R.id.roominfo)).setText("");

                ((TextView) findViewById(R.id.nightsinfo)).setText("");

                // Flight-only searches have no rooms or nights, so these two lines and the
                // separator between them are hidden rather than left blank.
                findViewById(R.id.roominfo).setVisibility(View.GONE);
                findViewById(R.id.nightsinfo).setVisibility(View.GONE);
                findViewById(R.id.sep2).setVisibility(View.GONE);
            }

            {
                try {

                    String flightTaxes = "";

                    double finalPrice = 0;
                    if (jsonBrackDown.has("taxesAndFees")) {
                        flightTaxes = jsonBrackDown.get("taxesAndFees").toString();
                        // The taxes are rounded to two decimals (by formatting and parsing again)
                        // before they start the total. Example: 12.347 becomes 12.35, so the total
                        // adds up the figures the user sees.
                        double taxPrice = Double.parseDouble(new DecimalFormat("#0.00").format(Double.parseDouble(flightTaxes)));
                        Log.e("Dotsquares44", "taxPrice : " + taxPrice);
                        finalPrice = taxPrice;
                        Log.e("Dotsquares44", "taxPrice : " + taxPrice);
                        Log.e("Dotsquares44", "finalPrice : " + finalPrice);
                        try {
                            ((RelativeLayout) findViewById(R.id.click_view)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (llPriceBreakDownContainer.getVisibility() == View.GONE) {
                                        expand();
                                        createRotateAnimator(buttonLayout, 0f, 180f).start();
                                    } else {
                                        collapse();
                                        createRotateAnimator(buttonLayout, 180f, 0f).start();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {

                            {
                                // Flight rows come from the top-level guest1, guest2 and so on
                                // entries, with the same key-count bound as the hotel branch, and
                                // unlike the other branches they do not need hotelBreakdown.
                                for (int i = 0; i < jsonBrackDown.length(); i++) {

                                    if (jsonBrackDown.has("guest" + (i + 1))) {
                                        JSONObject diaryArray = jsonBrackDown.getJSONObject("guest" + (i + 1));
                                        View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                        // The label is built from the guest index, not the
                                        // description: "Flight 2: Adult", or "Flight 2: Child"
                                        // with a no-seat line when lapChild reads "true".
                                        if (diaryArray.get("description").toString().contains("Child")) {
                                            if (diaryArray.has("lapChild")) {
                                                if (diaryArray.get("lapChild").toString().equalsIgnoreCase("true")) {
                                                    ((TextView) item.findViewById(R.id.priceheading)).setText("Flight " + (i + 1) + ": Child" + "\n(Lap Child - No Seat)");
                                                } else {
                                                    ((TextView) item.findViewById(R.id.priceheading)).setText("Flight " + (i + 1) + ": Child");
                                                }
                                            } else
                                                ((TextView) item.findViewById(R.id.priceheading)).setText("Flight " + (i + 1) + ": Child");
                                        } else
                                            ((TextView) item.findViewById(R.id.priceheading)).setText("Flight " + (i + 1) + ": Adult");

                                        ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(diaryArray.get("charge").toString())));
                                        // Each charge is rounded to cents before it is added, so
                                        // the total equals the sum of the displayed rows. Example:
                                        // charges 100.004 and 50.004 show as 100.00 and 50.00 and
                                        // total 150.00, instead of 150.008, which would show as
                                        // 150.01.
                                        finalPrice = finalPrice + Double.parseDouble(new DecimalFormat("#0.00").format(Double.parseDouble(diaryArray.get("charge").toString())));

                                        llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                    }


                                }


                                {
                                    // Shows the already rounded taxPrice, so this row matches the
                                    // amount the total started from.
                                    View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                    ((TextView) item.findViewById(R.id.priceheading)).setText("Taxes & Fees:");
                                    ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(taxPrice));
                                    llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                    // Same one-shot measure as in the hotel branch: it folds the
                                    // new rows and stores the expand animator for the click
                                    // listener.
                                    llPriceBreakDownContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            llPriceBreakDownContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                                            llPriceBreakDownContainer.setVisibility(View.GONE);

                                            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            llPriceBreakDownContainer.measure(widthSpec, heightSpec);

                                            mAnimator = slideAnimator(0, llPriceBreakDownContainer.getMeasuredHeight());
                                            return true;
                                        }
                                    });
                                }

                            }
                            ((TextView) findViewById(R.id.new_total_rate)).setText("$" + new DecimalFormat("#0.00").format(finalPrice));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        ((TextView) findViewById(R.id.new_total_rate)).setText(rate.getDisplayRate(packageType).price);


                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        }
        // hotel+car
        else if (GlobelPrefGetterSetter.getPackageTypeForSummery(this).equalsIgnoreCase("HC"))
        {
            {
                ((TextView) findViewById(R.id.headerinfo)).setText("PACKAGE CHARGES");
                ((TextView) findViewById(R.id.adultinfo)).setText("Adults  " + GlobelPrefGetterSetter.getSearchObj(this).adults);
                ((TextView) findViewById(R.id.childinfo)).setText("Children  " + GlobelPrefGetterSetter.getSearchObj(this).children);
                ((TextView) findViewById(R.id.roominfo)).setText("Rooms  " + GlobelPrefGetterSetter.getSearchObj(this).rooms.size());

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String yourDate = (daysDiff(sdf.parse(GlobelPrefGetterSetter.getSearchObj(this).fromDate), sdf.parse(GlobelPrefGetterSetter.getSearchObj(this).toDate))) + "";
                    ((TextView) findViewById(R.id.nightsinfo)).setText("Nights  " + yourDate);
                } catch (Exception ex) {
                }
            }

            {
                try {
                    String flightTaxes = "";
                    double finalPrice = 0;
                    // Hotel plus car: rows are added only when both taxesAndFees and
                    // hotelBreakdown are present. The rows come from the top-level guest entries,
                    // while the parsed hotelBreakdown object is not read further.
                    if (jsonBrackDown.has("taxesAndFees")) {
                        flightTaxes = jsonBrackDown.get("taxesAndFees").toString();
                        finalPrice = Double.parseDouble(flightTaxes);
                        try {
                            ((RelativeLayout) findViewById(R.id.click_view)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (llPriceBreakDownContainer.getVisibility() == View.GONE) {
                                        expand();
                                        createRotateAnimator(buttonLayout, 0f, 180f).start();
                                    } else {

                                        collapse();
                                        createRotateAnimator(buttonLayout, 180f, 0f).start();

                                    }

                                }
                            });
                        } catch (Exception ex) {

                        }
                        try {

                            if (jsonBrackDown.has("hotelBreakdown")) {
                                JSONObject jsonHotelBreak = new JSONObject(jsonBrackDown.get("hotelBreakdown").toString());

                                for (int i = 0; i < jsonBrackDown.length(); i++) {
                                    if (jsonBrackDown.has("guest" + (i + 1))) {
                                        JSONObject diaryArray = jsonBrackDown.getJSONObject("guest" + (i + 1));
                                        View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                        // Each "& Car" is removed from the description before it
                                        // is shown, and the lap-child rule is the same as in the
                                        // other branches.
                                        if (diaryArray.get("description").toString().contains("Child")) {
                                            if (diaryArray.has("lapChild")) {
                                                if (diaryArray.get("lapChild").toString().equalsIgnoreCase("true")) {
                                                    ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("& Car", "") + "\n(Lap Child - No Seat)");
                                                } else {
                                                    ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("& Car", ""));
                                                }
                                            } else
                                                ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("& Car", ""));
                                        } else
                                            ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("& Car", ""));

                                        ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(diaryArray.get("charge").toString())));
                                        // Guest charges are added unrounded to a total that starts
                                        // from the unrounded taxesAndFees value.
                                        finalPrice = finalPrice + Double.parseDouble(diaryArray.get("charge").toString());
                                        llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                    }
                                }


                                {
                                    // A fixed row saying the rental car is included. It has no
                                    // amount and adds nothing to the total.
                                    View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                    ((TextView) item.findViewById(R.id.priceheading)).setText("Rental Car:");
                                    ((TextView) item.findViewById(R.id.pricecount)).setText("Included");
                                    llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                }
                                {
                                    // The taxes row comes after the car row, so the panel order is
                                    // guests, car, then taxes.
                                    View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                    ((TextView) item.findViewById(R.id.priceheading)).setText("Taxes & Fees:");
                                    ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(flightTaxes)));

                                    llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                    llPriceBreakDownContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            llPriceBreakDownContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                                            llPriceBreakDownContainer.setVisibility(View.GONE);

                                            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            llPriceBreakDownContainer.measure(widthSpec, heightSpec);

                                            mAnimator = slideAnimator(0, llPriceBreakDownContainer.getMeasuredHeight());
                                            return true;
                                        }
                                    });
                                }

                            }
                            ((TextView) findViewById(R.id.new_total_rate)).setText("$" + new DecimalFormat("#0.00").format(finalPrice));

                        } catch (Exception ex) {


                        }


                    } else {
                        ((TextView) findViewById(R.id.new_total_rate)).setText(rate.getDisplayRate(packageType).price);


                    }

                } catch (Exception ex) {

                }
            }


        }
        // hotel + flight
        else if (GlobelPrefGetterSetter.getPackageTypeForSummery(this).equalsIgnoreCase("HF")) {

            {
                ((TextView) findViewById(R.id.headerinfo)).setText("PACKAGE CHARGES");
                ((TextView) findViewById(R.id.adultinfo)).setText("Adults  " + GlobelPrefGetterSetter.getSearchObj(this).adults);
                ((TextView) findViewById(R.id.childinfo)).setText("Children  " + GlobelPrefGetterSetter.getSearchObj(this).children);
                ((TextView) findViewById(R.id.roominfo)).setText("Rooms  " + GlobelPrefGetterSetter.getSearchObj(this).rooms.size());

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String yourDate = (daysDiff(sdf.parse(GlobelPrefGetterSetter.getSearchObj(this).fromDate), sdf.parse(GlobelPrefGetterSetter.getSearchObj(this).toDate))) + "";
                    ((TextView) findViewById(R.id.nightsinfo)).setText("Nights  " + yourDate);
                } catch (Exception ex) {
                }
            }

            {
                try {
                    String hotelTaxes = "";
                    double finalPrice = 0;
                    // Hotel plus flight follows the hotel-plus-car path, except that descriptions
                    // are shown unchanged and there is no rental-car row.
                    if (jsonBrackDown.has("taxesAndFees")) {
                        hotelTaxes = jsonBrackDown.get("taxesAndFees").toString();
                        finalPrice = Double.parseDouble(hotelTaxes);
                        try {
                            ((RelativeLayout) findViewById(R.id.click_view)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (llPriceBreakDownContainer.getVisibility() == View.GONE) {
                                        expand();
                                        createRotateAnimator(buttonLayout, 0f, 180f).start();
                                    } else {

                                        collapse();
                                        createRotateAnimator(buttonLayout, 180f, 0f).start();

                                    }

                                }
                            });
                        } catch (Exception ex) {

                        }
                        try {

                            if (jsonBrackDown.has("hotelBreakdown")) {
                                JSONObject jsonHotelBreak = new JSONObject(jsonBrackDown.get("hotelBreakdown").toString());

                                for (int i = 0; i < jsonBrackDown.length(); i++) {
                                    if (jsonBrackDown.has("guest" + (i + 1))) {
                                        JSONObject diaryArray = jsonBrackDown.getJSONObject("guest" + (i + 1));
                                        View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                        // Descriptions are used as they are; only lap children get
                                        // the extra no-seat line.
                                        if (diaryArray.get("description").toString().contains("Child")) {
                                            if (diaryArray.has("lapChild")) {
                                                if (diaryArray.get("lapChild").toString().equalsIgnoreCase("true")) {
                                                    ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString() + "\n(Lap Child - No Seat)");
                                                } else {
                                                    ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString());
                                                }
                                            } else
                                                ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString());
                                        } else
                                            ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString());

                                        ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(diaryArray.get("charge").toString())));
                                        finalPrice = finalPrice + Double.parseDouble(diaryArray.get("charge").toString());
                                        llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                    }
                                }


                                {
                                    View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                    ((TextView) item.findViewById(R.id.priceheading)).setText("Taxes & Fees:");
                                    ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(hotelTaxes)));
                                    llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                    llPriceBreakDownContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            llPriceBreakDownContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                                            llPriceBreakDownContainer.setVisibility(View.GONE);

                                            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            llPriceBreakDownContainer.measure(widthSpec, heightSpec);

                                            mAnimator = slideAnimator(0, llPriceBreakDownContainer.getMeasuredHeight());
                                            return true;
                                        }
                                    });
                                }

                            }
                            ((TextView) findViewById(R.id.new_total_rate)).setText("$" + new DecimalFormat("#0.00").format(finalPrice));

                        } catch (Exception ex) {


                        }


                    } else {
                        ((TextView) findViewById(R.id.new_total_rate)).setText(rate.getDisplayRate(packageType).price);


                    }

                } catch (Exception ex) {

                }
            }


        }
        // hotel + flight + car
        else if (GlobelPrefGetterSetter.getPackageTypeForSummery(this).equalsIgnoreCase("HFC"))
        {

            {
                ((TextView) findViewById(R.id.headerinfo)).setText("PACKAGE CHARGES");
                ((TextView) findViewById(R.id.adultinfo)).setText("Adults  " + GlobelPrefGetterSetter.getSearchObj(this).adults);
                ((TextView) findViewById(R.id.childinfo)).setText("Children  " + GlobelPrefGetterSetter.getSearchObj(this).children);
                ((TextView) findViewById(R.id.roominfo)).setText("Rooms  " + GlobelPrefGetterSetter.getSearchObj(this).rooms.size());

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String yourDate = (daysDiff(sdf.parse(GlobelPrefGetterSetter.getSearchObj(this).fromDate), sdf.parse(GlobelPrefGetterSetter.getSearchObj(this).toDate))) + "";
                    ((TextView) findViewById(R.id.nightsinfo)).setText("Nights  " + yourDate);
                } catch (Exception ex) {
                }
            }

            {
                try {
                    String hotelTaxes = "";
                    double finalPrice = 0;
                    // Hotel, flight and car follows the hotel-plus-car path, including the
                    // "Included" car row, except that the text removed is "& Car " with its
                    // trailing space.
                    if (jsonBrackDown.has("taxesAndFees")) {
                        hotelTaxes = jsonBrackDown.get("taxesAndFees").toString();
                        finalPrice = Double.parseDouble(hotelTaxes);
                        try {
                            ((RelativeLayout) findViewById(R.id.click_view)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (llPriceBreakDownContainer.getVisibility() == View.GONE) {
                                        expand();
                                        createRotateAnimator(buttonLayout, 0f, 180f).start();
                                    } else {

                                        collapse();
                                        createRotateAnimator(buttonLayout, 180f, 0f).start();

                                    }

                                }
                            });
                        } catch (Exception ex) {

                        }
                        try {

                            if (jsonBrackDown.has("hotelBreakdown")) {
                                JSONObject jsonHotelBreak = new JSONObject(jsonBrackDown.get("hotelBreakdown").toString());

                                for (int i = 0; i < jsonBrackDown.length(); i++) {
                                    if (jsonBrackDown.has("guest" + (i + 1))) {
                                        JSONObject diaryArray = jsonBrackDown.getJSONObject("guest" + (i + 1));
                                        View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                        // Only "& Car " followed by a space is removed here, so a
                                        // description where "& Car" is not followed by a space is
                                        // shown unchanged.
                                        if (diaryArray.get("description").toString().contains("Child")) {
                                            if (diaryArray.has("lapChild")) {
                                                if (diaryArray.get("lapChild").toString().equalsIgnoreCase("true")) {
                                                    ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("& Car ", "") + "\n(Lap Child - No Seat)");
                                                } else {
                                                    ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("& Car ", ""));
                                                }
                                            } else
                                                ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("& Car ", ""));
                                        } else
                                            ((TextView) item.findViewById(R.id.priceheading)).setText(diaryArray.get("description").toString().replace("& Car ", ""));

                                        ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(diaryArray.get("charge").toString())));
                                        finalPrice = finalPrice + Double.parseDouble(diaryArray.get("charge").toString());
                                        llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                    }
                                }


                                {
                                    View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                    ((TextView) item.findViewById(R.id.priceheading)).setText("Rental Car:");
                                    ((TextView) item.findViewById(R.id.pricecount)).setText("Included");
                                    llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());
                                }
                                {
                                    View item = LayoutInflater.from(context).inflate(R.layout.item_price_breakdown, null);
                                    ((TextView) item.findViewById(R.id.priceheading)).setText("Taxes & Fees:");
                                    ((TextView) item.findViewById(R.id.pricecount)).setText("$" + new DecimalFormat("#0.00").format(Double.parseDouble(hotelTaxes)));
                                    llPriceBreakDownContainer.addView(item, llPriceBreakDownContainer.getChildCount());

                                    llPriceBreakDownContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            llPriceBreakDownContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                                            llPriceBreakDownContainer.setVisibility(View.GONE);

                                            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            llPriceBreakDownContainer.measure(widthSpec, heightSpec);

                                            mAnimator = slideAnimator(0, llPriceBreakDownContainer.getMeasuredHeight());
                                            return true;
                                        }
                                    });
                                }

                            }
                            ((TextView) findViewById(R.id.new_total_rate)).setText("$" + new DecimalFormat("#0.00").format(finalPrice));

                        } catch (Exception ex) {


                        }


                    } else {
                        ((TextView) findViewById(R.id.new_total_rate)).setText(rate.getDisplayRate(packageType).price);


                    }

                } catch (Exception ex) {

                }
            }

        }

    }

    /**
     * Relies on mAnimator from the pre-draw listener. When no breakdown rows were drawn it is
     * unset, and the container is only made visible.
     */
    private void expand() {
        //set Visible
        llPriceBreakDownContainer.setVisibility(View.VISIBLE);

        // Just showing the container without an animator leaves it at whatever layout height it
        // already has.
        if (mAnimator != null) {
            mAnimator.start();
        }
    }

    /**
     * Slides the container from its current height down to 0 and only then sets it to GONE. GONE
     * is the state the click listeners test next.
     */
    private void collapse() {
        int finalHeight = llPriceBreakDownContainer.getHeight();

        // A local animator deliberately shadows the field, so the stored expand animator from 0 to
        // the full height is kept for the next expand.
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);

        // Only the end of the animation matters: setting GONE there lets the next click choose
        // expand. The other callbacks are required by the interface and do nothing.
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                llPriceBreakDownContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    /**
     * Animates the container's layout height from start to end, in pixels, with ValueAnimator's
     * default duration. Nothing starts here; callers start it or keep it for later.
     */
    private ValueAnimator slideAnimator(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = llPriceBreakDownContainer.getLayoutParams();
                layoutParams.height = value;
                // Setting the layout params again is what triggers a new layout pass, so each
                // animated value shows up on screen.
                llPriceBreakDownContainer.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    protected void onDestroy() {
        // Checked so that a newer instance that has already set context is not cleared by an older
        // instance being destroyed.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes a showing dialog when the activity leaves the foreground. The dialog object is
        // kept, and the next progress message shows it again.
        if (itineraryProgressDialog != null && itineraryProgressDialog.isShowing()) {
            itineraryProgressDialog.dismiss();
        }
    }

    public void showItineraryProgressDialog(String message) {
        Log.d(LOG_TAG, "in showItineraryProgressDialog, message: " + message);

        if (itineraryProgressDialog == null) {
            Log.d(LOG_TAG, "making new progress dialog");
            itineraryProgressDialog = new ProgressDialog(this);
            itineraryProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cannot be cancelled, so back or an outside tap cannot close the dialog while the
            // fetch runs; only an empty message or the end of the fetch closes it.
            itineraryProgressDialog.setCancelable(false);
        }

        // A null or empty message is the signal to close the dialog; any other text replaces the
        // current message and shows the dialog.
        if (!TextUtils.isEmpty(message)) {
            itineraryProgressDialog.setMessage(message);
            itineraryProgressDialog.show();
        } else {
            Log.d(LOG_TAG, "progress message is empty, we're done with this dialog");
            itineraryProgressDialog.dismiss();
        }
    }

    /**
     * Fills the date range and the hotel, flight and car sections from the fields loaded by
     * extractDataFromIntentExtraAndAppResultData, and hides each section whose item is null. A
     * date range that cannot be formatted is skipped silently, leaving the previous text.
     */
    private void updateUI() {

        try {
            summaryDateRangeText.setText(
                    BIUtility.getFlightFormatDate(GlobelPrefGetterSetter.getSearchObj(this).fromDate)
                            + " - "
                            + BIUtility.getFlightFormatDate(GlobelPrefGetterSetter.getSearchObj(this).toDate));
        } catch (Exception ex) {
        }

        if (hotel != null) {
            // Falls back to finding the rate by hotel and room id only when the result-id lookup
            // left rate null.
            if (rate == null) {
                rate = appResultData.getRateFromHotelAndRoomId(hotelId, roomId);
            }

            tv_hotelName.setText(hotel.name);

            final TextView tv_co_hotel_room = (TextView) findViewById(R.id.tv_co_hotel_room);
            // The room name comes from the room found by the same hotel and room ids that chose
            // the rate.
            tv_co_hotel_room.setText(appResultData.getRoomByHotelAndRoomId(hotelId, roomId).name);

            TextView changeHotel = (TextView) findViewById(R.id.change_hotel);
            TextView hotelHeader = (TextView) findViewById(R.id.hotel_header);

            // Only the header wording depends on isPackage; both branches show the change link and
            // wire the same change-hotel action.
            if (isPackage) {
                hotelHeader.setText("PACKAGE INCLUDES THIS HOTEL");
                changeHotel.setVisibility(View.VISIBLE);
                changeHotel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        final Intent i;
                        // The isTablet resource picks the tablet or the phone version of the hotel
                        // change screen.
                        if (getResources().getBoolean(R.bool.isTablet)) {
                            i = new Intent(getApplicationContext(), HotelResultActivityTabletChange.class);
                        } else {
                            i = new Intent(getApplicationContext(), HotelResultActivityPhoneChange.class);
                        }
                        // The live selection is copied into the "Change" preferences and
                        // SPECIALCHEK is set to "false" before the change screen opens. onResume
                        // copies the Change values back only if SPECIALCHEK reads "true" when this
                        // activity comes back.
                        GlobelPrefGetterSetter.setPreviousResultId(FTTPackageSummary.this, GlobelPrefGetterSetter.getResultId(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setHotelIdChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getHotelId(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setPackageTypeChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getPackageType(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setRoomIdChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getRoomId(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setSearchIdChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getSearchId(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setSearchObjChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getSearchObj(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setSPECIALCHEK(FTTPackageSummary.this, "false");

                        startActivity(i);
                    }
                });
            } else {
                hotelHeader.setText("SELECTED HOTEL");
                changeHotel.setVisibility(View.VISIBLE);
                changeHotel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        final Intent i;
                        if (getResources().getBoolean(R.bool.isTablet)) {
                            i = new Intent(getApplicationContext(), HotelResultActivityTabletChange.class);
                        } else {
                            i = new Intent(getApplicationContext(), HotelResultActivityPhoneChange.class);
                        }

                        GlobelPrefGetterSetter.setPreviousResultId(FTTPackageSummary.this, GlobelPrefGetterSetter.getResultId(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setHotelIdChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getHotelId(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setPackageTypeChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getPackageType(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setRoomIdChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getRoomId(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setSearchIdChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getSearchId(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setSearchObjChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getSearchObj(FTTPackageSummary.this));
                        GlobelPrefGetterSetter.setSPECIALCHEK(FTTPackageSummary.this, "false");

                        startActivity(i);
                    }
                });
            }
        } else {
            findViewById(R.id.tl_co_hotel).setVisibility(View.GONE);
        }

        // flight uI
        if (flight != null) {

            final Button continue_btn = (Button) findViewById(R.id.continue_btn);
            final Button chooseFlight_btn = (Button) findViewById(R.id.choose_flight);
            final View call_center = findViewById(R.id.call_center);
            // Sets which action the flight section offers, in this order: choose another flight
            // when flightNA is set, call the call center for restricted flights, otherwise
            // continue.
            if (flightNA) {
                continue_btn.setVisibility(View.GONE);
                chooseFlight_btn.setVisibility(View.VISIBLE);
                call_center.setVisibility(View.GONE);

            } else if (flight.restricted) {
                continue_btn.setVisibility(View.GONE);
                chooseFlight_btn.setVisibility(View.GONE);
                call_center.setVisibility(View.VISIBLE);
            } else {
                continue_btn.setVisibility(View.VISIBLE);
                chooseFlight_btn.setVisibility(View.GONE);
                call_center.setVisibility(View.GONE);
            }


            final LinearLayout flightListLayout = (LinearLayout) findViewById(R.id.flightListLinearLayout);
            // The flight list is cleared first, so a reload after a change does not keep the
            // previous flight's cells.
            flightListLayout.removeAllViewsInLayout();

            // A restricted flight gets a single purple text row in place of the flight result
            // cells. Because the list was just cleared, that row is child 0, which is the child
            // coloured below.
            if(flight.restricted) {
                TextView callCenter_tv = new TextView(this);
                callCenter_tv.setText("Call Center Exclusive Flight");
                callCenter_tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                callCenter_tv.setBackgroundColor(getResources().getColor(R.color.White));
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                callCenter_tv.setPadding(5, 5, 5, 5);
                params.leftMargin = 5;
                flightListLayout.addView(callCenter_tv, params);

                ((TextView)flightListLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.Purple));

                // When the search metrics say "ALL" flights are restricted, the call-center footer
                // is removed: on tablets by cutting the footer string out of the call-center text,
                // on phones by hiding the footer view.
                if (appResultData.getSearchMetrics().restrictedFlights.equals("ALL")) {
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        try {
                            // On tablets the call-center view is cast to TextView. If it is not
                            // one, the exception is printed and the footer text stays.
                            TextView callCenterMessage = (TextView) call_center;
                            callCenterMessage.setText(callCenterMessage.getText().toString().replace(getString(R.string.call_center_footer), ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        call_center.findViewById(R.id.call_center_footer).setVisibility(View.GONE);
                    }
                }
            } else {

                // Draws two cells for the same flight and rate, with index 0 and then index 1, in
                // that order within the list.
                View resultsCell = FlightSearchResultsCell.renderUI(getApplicationContext(),
                        null, flight, rate, 0, true, true, null);
                flightListLayout.addView(resultsCell);

                View resultsCellOutbound = FlightSearchResultsCell.renderUI(getApplicationContext(),
                        null, flight, rate, 1, true, true, null);
                flightListLayout.addView(resultsCellOutbound);

            }

            TextView tv = (TextView) findViewById(R.id.change_flight);
            TextView header = (TextView) findViewById(R.id.flight_header);

            // If every flight is restricted, the header reads "SELECTED FLIGHT" even for packages.
            // Either way the change link calls onChangeFlight.
            if (isPackage && !appResultData.getSearchMetrics().restrictedFlights.equals("ALL")) {
                header.setText("PACKAGE INCLUDES THIS FLIGHT");
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onChangeFlight();
                    }
                });
            } else {
                header.setText("SELECTED FLIGHT");
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onChangeFlight();
                    }
                });
            }
        } else {
            findViewById(R.id.tl_co_flight).setVisibility(View.GONE);
        }

        // car UI
        if (this.car != null) {
            // The car shown is looked up again by resultId instead of using the car field, which
            // is tested only to decide whether the section appears.
            AppCar car = appResultData.getCarByResultId(resultId);
            ImageLoader.getInstance().displayImage(car.vendorLogo, carVendorLogo);
            carMakeText.setText(car.make);
            carClassText.setText(car.carClass);
            carPassengersText.setText(String.valueOf(car.passengers));

            TextView changeCar = (TextView) findViewById(R.id.change_car);

            changeCar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // The rate's resultId is saved as the previous result, and the rate is put on
                    // this activity's intent so that the extras copied below carry it to
                    // CarActivity.
                    GlobelPrefGetterSetter.setPreviousResultId(FTTPackageSummary.this, rate.resultId);

                    getIntent().putExtra("rate", rate);
                    GlobelPrefGetterSetter.setHotelIdChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getHotelId(FTTPackageSummary.this));
                    GlobelPrefGetterSetter.setPackageTypeChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getPackageType(FTTPackageSummary.this));
                    GlobelPrefGetterSetter.setRoomIdChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getRoomId(FTTPackageSummary.this));
                    GlobelPrefGetterSetter.setSearchIdChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getSearchId(FTTPackageSummary.this));
                    GlobelPrefGetterSetter.setSearchObjChange(FTTPackageSummary.this, GlobelPrefGetterSetter.getSearchObj(FTTPackageSummary.this));
                    GlobelPrefGetterSetter.setSPECIALCHEK(FTTPackageSummary.this, "false");

                    Intent i = new Intent();
                    // The car screen gets all of this activity's intent extras, including the rate
                    // just added, not only selected values.
                    i.putExtras(getIntent().getExtras());
                    i.setClass(getApplicationContext(), CarActivity.class);
                    startActivity(i);
                }
            });
        } else {
            carSection.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the live selection into the "Change" preferences and resets SPECIALCHEK, as the
     * change-hotel and change-car paths do, then opens the flight list.
     */
    public void onChangeFlight() {
        GlobelPrefGetterSetter.setHotelIdChange(this, GlobelPrefGetterSetter.getHotelId(this));
        GlobelPrefGetterSetter.setPackageTypeChange(this, GlobelPrefGetterSetter.getPackageType(this));
        GlobelPrefGetterSetter.setRoomIdChange(this, GlobelPrefGetterSetter.getRoomId(this));
        GlobelPrefGetterSetter.setSearchIdChange(this, GlobelPrefGetterSetter.getSearchId(this));
        GlobelPrefGetterSetter.setSearchObjChange(this, GlobelPrefGetterSetter.getSearchObj(this));
        GlobelPrefGetterSetter.setSPECIALCHEK(this, "false");

        Intent i = new Intent(getApplicationContext(), FlightsListActivity.class);
        // REORDER_TO_FRONT brings an existing FlightsListActivity in this task to the front
        // instead of creating another one.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The previous result id and the rate extra are set only when a rate is loaded; without
        // one the flight list opens with no rate.
        if (rate != null) {
            GlobelPrefGetterSetter.setPreviousResultId(this, rate.resultId);
            getIntent().putExtra("rate", rate);
            i.putExtra("rate", rate);
        }
        startActivity(i);
    }

    /**
     * Caches the AppResultData singleton and the views that updateUI writes to. It must run before
     * any updateUI call.
     */
    private void initUI() {

        appResultData = AppResultData.getInstance();

        tv_hotelName = (TextView) findViewById(R.id.tv_co_hotel_name);
        summaryDateRangeText = (TextView) findViewById(R.id.summary_date_range);

        carVendorLogo = (ImageView) findViewById(R.id.car_vendor_logo);
        carMakeText = (TextView) findViewById(R.id.car_make_text);
        carClassText = (TextView) findViewById(R.id.car_class_text);
        carPassengersText = (TextView) findViewById(R.id.car_passengers_text);

        // When there is no car, updateUI hides this whole section.
        carSection = findViewById(R.id.tl_checkout_car);
    }

    /**
     * Reloads the selection from preferences and AppResultData, sets the header, and redraws the
     * sections. It runs in onCreate and again in onResume after the Change values have been
     * applied.
     */
    private void extractDataFromIntentExtraAndAppResultData() {

        appResultData = AppResultData.getInstance();

        // The ids are read from preferences on every call, so after onResume copies the Change
        // values in, the lookups below find the new selection.
        previousResultId = GlobelPrefGetterSetter.getPreviousResultId(this);
        resultId = GlobelPrefGetterSetter.getResultId(this);
        hotelId = GlobelPrefGetterSetter.getHotelId(this);
        roomId = GlobelPrefGetterSetter.getRoomId(this);

        rate = (AppRate) getIntent().getSerializableExtra("rate");
        flight = appResultData.getFlightByResultId(resultId);
        hotel = appResultData.getHotelById(hotelId);
        car = appResultData.getCarByResultId(resultId);
        // The flight, car and rate are looked up by resultId and the hotel by hotelId, and any of
        // them may come back null; updateUI hides the matching section when hotel, flight or car
        // is null.
        rate = appResultData.getRate(resultId);
        // Set before updateUI runs, because updateUI uses it to choose the hotel and flight header
        // text.
        isPackage = GlobelPrefGetterSetter.getSearchObj(this).tripType.equalsIgnoreCase("PACKAGE");

        if (isPackage) {
            setHeaderText(getString(R.string.package_summary_title));

        } else {
            setHeaderText("Summary");

        }

        getResources();

        // Called last, once every field it reads has been loaded.
        updateUI();

    }

    private void trackScreen() {
        List<Object> customDimensionObjectList = new ArrayList<Object>();
        customDimensionObjectList.add(GlobelPrefGetterSetter.getSearchObj(this));
        customDimensionObjectList.add(hotel);
        try {
            customDimensionObjectList.add(appResultData.getRoomByHotelAndRoomId(hotelId, roomId));
        } catch (NullPointerException npe) {
            Log.e(LOG_TAG, "Could not get AppRoom", npe);
            ErrorDialog.GACrashRecord(this, npe);
        }
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenPackageSummary",
                customDimensionObjectList);

    }

    /**
     * Its public (View) signature fits a layout android:onClick handler; it starts the booking
     * flow.
     */
    public void onClickBookIt(View v) {
        launchBooking();
    }

    public void onClickCallToBook(View v) {
        // ACTION_DIAL opens the dialer with the toll-free number filled in and leaves placing the
        // call to the user.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.toll_free_number)));
        startActivity(callIntent);
    }

    private void launchBooking() {

        Intent bookingIntent = new Intent(this, BookingActivity.class);

        // Only a FLIGHT checkout passes the flight id to BookingActivity; other checkout types
        // start it with no extras.
        if (GlobelPrefGetterSetter.getCheckOutType(this).equals(CheckoutType.FLIGHT)) {
            bookingIntent.putExtra("flightId", flight.id);
        }

        startActivity(bookingIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Only the "true" value makes onResume apply a pending change; otherwise returning to this
        // screen changes nothing. The flag is reset at once so the change is applied just once.
        if (GlobelPrefGetterSetter.getSPECIALCHEK(this).equalsIgnoreCase("true")) {
            // Clearing the itinerary forces a new fetch for the changed selection, and that fetch
            // redraws the breakdown when it finishes.
            itineraryOfActivity = null;
            GlobelPrefGetterSetter.setSPECIALCHEK(this, "false");

            // Each live preference is overwritten with its "Change" copy, including the
            // search-changed flag, the search id and the search object.
            GlobelPrefGetterSetter.setHotelId(this, GlobelPrefGetterSetter.getHotelIdChange(this));
            GlobelPrefGetterSetter.setResultId(this, GlobelPrefGetterSetter.getResultIdChange(this));
            GlobelPrefGetterSetter.setRoomId(this, GlobelPrefGetterSetter.getRoomIdChange(this));
            GlobelPrefGetterSetter.setSearchChanged(this, GlobelPrefGetterSetter.getSearchChangedChange(this));

            GlobelPrefGetterSetter.setSearchId(this, GlobelPrefGetterSetter.getSearchIdChange(this));
            GlobelPrefGetterSetter.setSearchObj(this, GlobelPrefGetterSetter.getSearchObjChange(this));


            // Reloads the fields and redraws the sections for the new selection before the fetch
            // starts.
            extractDataFromIntentExtraAndAppResultData();

            // HERE I GET THE ITINERARY
            if (itineraryOfActivity == null && !GetItineraryFragment.isRunning) {
                // As in onCreate, the rotation is locked while the new itinerary is fetched.
                OrientationMethod();
                Log.d(LOG_TAG, "Don't have our itinerary yet, about to start the fragment to get it");
                startFragmentToGetItinerary();

            }
        }

    }

    @Override
    public void onBackPressed() {
        // For packages, NavUtils goes up to the parent activity declared for this one in the
        // manifest; otherwise this screen just finishes and returns to whatever is beneath it.
        if (isPackage) {
            NavUtils.navigateUpFromSameTask(this);
        } else {
            finish();
        }
    }
}
