/*
 * Runs the search form where the user combines hotel, flight and car toggles, enters locations,
 * dates, car times, rooms, travellers and driver age, and then starts an initial search. The
 * checked toggles decide currentSearch's tripType and packageType and which groups of views are
 * shown. On each toggle change the form is first read back into currentSearch, then the toggles
 * are normalised, then the search is adjusted and the form rebuilt. Location fields look places up
 * over the network, and a hotel-plus-car search also fetches airports near the hotel to offer as
 * car pickup points. On submit the form is validated and the nights are counted. A non-cancellable
 * progress dialog then covers an InitialSearchTask that reports back to this activity, and
 * currentSearch survives rotation by being serialised into the saved state.
 */
package com.dralatia.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dralatia.BIApplication;
import com.dralatia.GPSTracker;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.PreferencesConnector;
import com.dralatia.data.ActivityConstants;
import com.dralatia.data.CheckoutType;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.Location;
import com.dralatia.data.Search;
import com.dralatia.data.SearchFlightChild;
import com.dralatia.data.SearchRoom;
import com.dralatia.data.ValidationErrorList;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.fragments.BIAlertDialogFragment;
import com.dralatia.fragments.NumberDialogFragment;
import com.dralatia.helpers.CalendarHelper;
import com.dralatia.helpers.ErrorHelper;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.dralatia.views.FTTChildAgeSelectionTextField;
import com.dralatia.views.FTTCompoundItemPicker;
import com.dralatia.views.FTTDateTimePickerEditText;
import com.dralatia.views.FTTRoomPersonCountRow;
import com.dralatia.views.FTTSeekbar;
import com.dralatia.views.SearchFromLocationView;
import com.dralatia.views.SearchLocationView;
import com.google.android.gms.analytics.HitBuilders;
import com.optimizely.Optimizely;
import com.squareup.timessquare.CalendarPickerView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the InitialSearchCallback of its own InitialSearchTask, so processResponse and onError
 * below receive the search result and dismiss the shared progress dialog.
 */
public class SearchActivity extends AbstractTCSearchActivity implements FTTRestAPI.InitialSearchCallback {
    private static final String LOG_TAG = "SearchActivity";
    /**
     * Minutes per step in the car time pickers. With 30, each hour offers two minute choices, 00
     * and 30, and setTimePickerInterval and getTimeFromTimePickerValues both depend on that.
     */
    private static final int TIME_PICKER_INTERVAL = 30;
    /**
     * When true, the error list view also shows currentSearch.toString(), even when there are no
     * validation errors. With false, no debugging text is ever added.
     */
    private static boolean showCurrentSearchInErrorList = false;
    private TextView tv_validationErrorList;

    /**
     * Each container holds a calendar. It is shown when the matching date field's touch area is
     * pressed and hidden again as soon as a date is picked.
     */
    LinearLayout departureDateContainer = null, returnDateContainer = null;
    CalendarPickerView departureDatePickerDialog = null, returnDatePickerDialog = null;
    /**
     * Stays false, so the reflection path in setupCarTimePickerDialog is taken and the picker's
     * minute value is an index into the custom labels rather than a real minute.
     */
    boolean timePickerImplementedWithDelegate = false;
    SearchTimePickerDialog carPickupTimePickerDialog = null, carDropOffTimePickerDialog = null;
    /**
     * Date copies of currentSearch.fromDate and toDate. Change them only through setFromDate and
     * setToDate, which keep the Date, the search string and the displayed text in step.
     */
    Date fromDate=null, toDate=null;
    /**
     * Bounds for the calendars: today up to the same time next year, reset by
     * initializeCalendarDateRanges.
     */
    Date dateRangeStart, dateRangeEnd;
    Search currentSearch = null;
    /**
     * Groups of views that setGroupVisibility shows or hides together for each trip type.
     */
    View [] hotel_views, flight_views, car_views;
    /**
     * Picking a departure hides the calendar and always resets the return to the next day, even if
     * a later return had been chosen. For example, departing on the 10th makes the return the
     * 11th.
     */
    public CalendarPickerView.OnDateSelectedListener getDepartureDate = new CalendarPickerView.OnDateSelectedListener() {
        @Override
        public void onDateSelected(Date date) {
            departureDateContainer.setVisibility(View.GONE);
            setFromDate(date);
            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction", "BookItAnalyticsEventActionChangeDate", "BookItAnalyticsEventLabelDepartDate", CalendarHelper.timeIntervalSince1970(date));
            setToDate(CalendarHelper.getOneDayAfter(date));
        }

        // Clears only the displayed text. fromDate and currentSearch.fromDate keep the previous
        // value.
        @Override
        public void onDateUnselected(Date date) {
            departureDateEditTextView.setTime(null);
        }
    };
    /**
     * Picking a return hides its calendar and stores the date. The calendar's range, set in
     * setEventHandler, already keeps it after the departure.
     */
    public CalendarPickerView.OnDateSelectedListener getReturnDate = new CalendarPickerView.OnDateSelectedListener() {
        @Override
        public void onDateSelected(Date newReturnDate) {
            returnDateContainer.setVisibility(View.GONE);
            setToDate(newReturnDate);
            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction", "BookItAnalyticsEventActionChangeDate", "BookItAnalyticsEventLabelReturnDate", CalendarHelper.timeIntervalSince1970(newReturnDate));
        }

        @Override
        public void onDateUnselected(Date date) {
            returnDateEditTextView.setTime(null);
        }
    };
    /**
     * The picker reports the hour and a minute index. Both are turned into a formatted time, which
     * is stored in currentSearch.carFromTime through setPickUpTime.
     */
    public TimePickerDialog.OnTimeSetListener getCarPickupTime = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteChoice) {
            String time = getTimeFromTimePickerValues(hourOfDay, minuteChoice);
            carPickUpEditTextView.setTime(time);
            setPickUpTime(time);
        }
    };
    /**
     * Same as the pickup listener, but for the drop-off time stored in currentSearch.carToTime.
     */
    public TimePickerDialog.OnTimeSetListener getCarDropOffTime = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteChoice) {
            String time = getTimeFromTimePickerValues(hourOfDay, minuteChoice);
            carDropOffEditTextView.setTime(time);
            setDropOffTime(time);
        }
    };
    SearchFromLocationView tv_flightToLocation, tv_flightFromLocation, tv_hotelLocation;
    TextView tv_carPickupLocation;
    ToggleButton hotelToggle, flightToggle, carToggle;
    TextView tv_hotel, tv_flight, tv_car;
    NumberPicker minutePicker;
    FTTDateTimePickerEditText departureDateEditTextView, returnDateEditTextView, carPickUpEditTextView, carDropOffEditTextView;
    FTTCompoundItemPicker roomPicker, adultsPicker, childrenPicker;
    /**
     * Rows for the second and third rooms. Entry i holds room number i + 2, while room one uses
     * adultsPicker and childrenPicker.
     */
    List<FTTRoomPersonCountRow> additionalRoomRowList;
    List<LinearLayout> childAgeLayoutList;
    /**
     * A 3 by 6 grid of child age fields. The row is the room index from 0 to 2 and the column is
     * the child position from 0 to 5, filled in initializeAllUiElements.
     */
    List<List<FTTChildAgeSelectionTextField>> childAgeFieldMatrix;
    FTTSeekbar driverAgeView;
    /**
     * True only while onCreate restores saved state. updateCarLocationPickUp captures it so that a
     * lookup started during restore keeps the restored pickup location.
     */
    boolean reloadUI = false;
    ImageView iv_flightToLocation,iv_flightFromLocation,iv_hotelLocation;

    GPSTracker gpsTracker;
    /**
     * Marks that the current GPS lookup in callCurrentMethod is itself a retry, so a failed retry
     * does not start another.
     */
    boolean currentLocationRetried = false;
    ProgressDialog gettingInfoProgressDialog = null;
    /**
     * The running initial search. It is kept so onPause can detach it and onResume can attach it
     * again.
     */
    FTTRestAPI.InitialSearchTask task;
    int defaultTextColor, enabledTextColor;
    FTTRestAPI.GetLocationListTask carTask;
    /**
     * Airports from the last hotel-plus-car lookup, with mcac entries removed. It is null after a
     * failed lookup, and onClickCarLocation offers its entries in this order.
     */
    List<Location> carLocationList;
    List<String> displayedValues;
    TextView tvSearchTypeText = null;
    Activity mContext = null;

    /**
     * The order matters here. The views must exist before either setup path fills them, and
     * listeners are attached only afterwards in setEventHandler, so the setChecked calls made
     * during setup do not fire onClickToggleListener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "in SearchActivity.onCreate");
        mContext = this;
        setTheme(R.style.StandardActionBar);
        setContentView(R.layout.ftt_search_activity);
        findViewById(R.id.BINavBar_layout).setVisibility(View.GONE);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(R.layout.custom_title);

        // Shows the shared progress dialog and starts the nearest-airport lookup before the form
        // is built. The dialog stays up until dismissProgressDialogWhenDone runs.
        getMemberAndNearestAirportInfo();
        initializeAllUiElements();

        // A first start builds a new Search from the home screen's choice. A restart instead
        // deserialises the saved Search and pushes it back into the views.
        if (savedInstanceState == null) {
            Log.d(LOG_TAG, "first time here, will set up search based on info from home screen");
            setupNewSearchBasedOnHomeScreenChoice();
        } else {
            // Set only for the restore steps below and cleared right after, so a later car pickup
            // lookup is free to overwrite the pickup field.
            reloadUI = true;
            Log.d(LOG_TAG, "have saved instance state, will re-use Search data from it");
            getSavedInfoAboutThisSearch(savedInstanceState);
            updateUIFromCurrentSearch();
            customizeUIBasedOnToggles();
            updateCarLocationPickUp();
        }
        reloadUI = false;
        setEventHandler();
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenSearch");

        // The location texts are reapplied after updateUIFromCurrentSearch so that they replace
        // what updateLocation wrote. Because setEventHandler has already run, the text watchers
        // now update the clear icons.
        if(savedInstanceState!=null){
            String locName = savedInstanceState.getString("hotel_search");
            String from_loc=savedInstanceState.getString("from_location");
            String to_loc=savedInstanceState.getString("to_location");
            if(locName!=null) {
                tv_hotelLocation.setText(locName);
            }
            if(from_loc!=null) {
                tv_flightFromLocation.setText(from_loc);
            }
            if(to_loc!=null) {
                tv_flightToLocation.setText(to_loc);
            }
        }

    }

    /**
     * Reattaches a search that was still running when the activity paused. It then may prefill the
     * flight origin from GPS when the feature flag is on and the origin field is empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "in SearchActivity.onResume");
        if (task != null && task.isRunning) {
            task.attach(this);
        }
        tv_flightFromLocation.refreshLocList();
        // prefill the from location with the current location only when enabled in optimizely
        if ((Boolean) Optimizely.booleanVariable("ShowCurrentLocation", false).get() && tv_flightFromLocation.getText().length()<=0) {
            // A null stored answer means the user was never asked, so the prompt is shown. "Allow"
            // reads GPS right away, and any other stored answer does nothing.
            if (BIUtility.getFromLocationPrefilled() != null) {
                if (BIUtility.getFromLocationPrefilled().equalsIgnoreCase("Allow")) {
                    GPSTracker gps = new GPSTracker(mContext);
                    // check if GPS enabled
                    if (gps.canGetLocation()) {
                        double Latitude = gps.getLatitude();
                        double Longitute = gps.getLongitude();
                        Log.e("DevLog", "Lat Long : " + Latitude + ", " + Longitute);
                        callCurrentMethod(Latitude, Longitute);
                    }
                }
            } else {
                showLocationAlert();
            }
        }

        // A one-shot flag. It shows the no-result banner once, scrolls to the top and clears the
        // flag so the next resume hides the banner.
        if(BIApplication.showErrorOnSearchHome){
            findViewById(R.id.no_result_view).setVisibility(View.VISIBLE);

            // Posting defers the scroll until after layout; scrolling right away could act on a
            // view that has not been measured yet.
            findViewById(R.id.scrollView).post(new Runnable() {
                @Override
                public void run() {

                    ((ScrollView)findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);
                }
            });

            BIApplication.showErrorOnSearchHome = false;
        }else
            findViewById(R.id.no_result_view).setVisibility(View.GONE);
    }

    // method to get the nearest airport from server
    void callCurrentMethod(double Latitide, double Longitute) {
        String latLong = Latitide + "," + Longitute;
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>(1);
        paramList.add(new BasicNameValuePair("search", latLong));
        FTTRestAPI.GetLocationListTask latLongLocationTask = new FTTRestAPI.GetLocationListTask(new FTTRestAPI.GetLocationListCallback() {
            @Override
            public void processResponse(int statusCode, ErrorMessage errorMessage, List<Location> locationList) {
                // Any response clears the retry mark, so a later error may retry once again.
                currentLocationRetried = false;
                Log.d(LOG_TAG, String.format("in processResponse with statusCode = %d", statusCode));
                if (locationList != null && !locationList.isEmpty()) {
                    Location nearestLocation = locationList.get(0);
                    Log.d(LOG_TAG, String.format("nearest location: " + nearestLocation.toString()));
                    String display = nearestLocation.display;
                    String id = nearestLocation.id;
                    tv_flightFromLocation.updateLocation(display,id);

                }
            }

            @Override
            public void onSSLError() {
                Log.e(LOG_TAG, "attempt to get location list based on gps coordinates failed with ssl error");
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                Log.e(LOG_TAG, "attempt to get location list based on gps coordinates failed: " + errorMessage.toString());
                // The retry decision is taken before the mark is cleared. The mark is set again
                // only when a retry is actually issued, so a second failure in a row sees retry as
                // false and stops.
                boolean retry = !currentLocationRetried;
                currentLocationRetried = false;
                GPSTracker gps = new GPSTracker(mContext);
                // check if GPS enabled
                if (gps.canGetLocation()) {
                    double Latitude = gps.getLatitude();
                    double Longitute = gps.getLongitude();
                    Log.e("DevLog", "Lat Long : " + Latitude + ", " + Longitute);
                    // Retries once with a fresh GPS reading after an error. A latitude of exactly 0
                    // stops the retry.
                    if(Latitude!=0 && retry) {
                        currentLocationRetried = true;
                        callCurrentMethod(Latitude, Longitute);
                    }
                }
            }
        });
        latLongLocationTask.execute(paramList);
    }

    // Show alert Dialog
    void showLocationAlert() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle("Location Access");
        b.setMessage("Bookit would like to use your current location!");
        b.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                BIUtility.saveFromLocationPrefilled("Allow");
                GPSTracker gps = new GPSTracker(mContext);
                // check if GPS enabled
                if (gps.canGetLocation()) {
                    double Latitude = gps.getLatitude();
                    double Longitute = gps.getLongitude();
                    Log.e("DevLog", "Lat Long : " + Latitude + ", " + Longitute);
                    callCurrentMethod(Latitude, Longitute);
                } else {
                    // With GPS off, an enable-change broadcast is sent and the location is checked
                    // again. If sending throws, the system location settings screen opens instead.
                    try {
                        Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
                        intent.putExtra("enabled", true);
                        mContext.sendBroadcast(intent);
                        if (gps.canGetLocation()) {
                            double Latitude = gps.getLatitude();
                            double Longitute = gps.getLongitude();
                            Log.e("DevLog", "Lat Long : " + Latitude + ", " + Longitute);
                            callCurrentMethod(Latitude, Longitute);
                        }
                    } catch (Exception e) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }
            }
        });
        b.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                BIUtility.saveFromLocationPrefilled("Deny");
            }
        });
        b.show();
    }

    /**
     * Starts a fresh Search, checks the toggles from the intent's searchType, derives the trip
     * type, dates and defaults from them, and then lays out the form.
     */
    public void setupNewSearchBasedOnHomeScreenChoice() {
        Log.d(LOG_TAG, "setting up new search based on homescreen choice");
        currentSearch = new Search();
        setTogglesBasedOnSearchTypeFromHomeScreen();
        adjustCurrentSearchBasedOnToggles();
        customizeUIBasedOnToggles();
    }

    /**
     * Shows the clear icon of the hotel field only while its trimmed text is non-empty and the
     * field is visible. Emptying the field resets the car pickup to "N/A", which
     * onClickCarLocation treats as no choice.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(tv_hotelLocation.getText().toString().trim().length()>0){
                if(tv_hotelLocation.getVisibility()==View.VISIBLE)
                    iv_hotelLocation.setVisibility(View.VISIBLE);
            }
            else
                iv_hotelLocation.setVisibility(View.GONE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(tv_hotelLocation.getText().toString().trim().length()>0){
                if(tv_hotelLocation.getVisibility()==View.VISIBLE)
                    iv_hotelLocation.setVisibility(View.VISIBLE);
            }
            else
                iv_hotelLocation.setVisibility(View.GONE);

            if(tv_hotelLocation.getText().length()==0){
                tv_carPickupLocation.setText("N/A");
            }
        }
    };

    /**
     * Runs only for hotel plus car without a flight and with hotel text present. It asks for
     * airports only ("airportOnly" = "1") near that text and uses them as car pickup choices.
     */
    private void updateCarLocationPickUp(){

        if(carToggle.isChecked() && hotelToggle.isChecked() && !flightToggle.isChecked() && !TextUtils.isEmpty(tv_hotelLocation.getText().toString())){
            final List<BasicNameValuePair> paramList = Collections.synchronizedList(new ArrayList<BasicNameValuePair>());
            paramList.add(new BasicNameValuePair("search", tv_hotelLocation.getText().toString()));
            paramList.add(new BasicNameValuePair("airportOnly", "1"));

            // Captured once when the lookup starts, because reloadUI is already false again when
            // the answer arrives.
            final boolean keepPickup = reloadUI;
            carTask = new FTTRestAPI.GetLocationListTask(new FTTRestAPI.GetLocationListCallback() {
                @Override
                public void processResponse(int statusCode, ErrorMessage errorMessage, List<Location> locationList) {

                    // Entries flagged mcac are dropped before the list is stored or shown.
                    Iterator<Location> itr = locationList.iterator();
                    while (itr.hasNext()){
                        Location loc = itr.next();
                        if (loc.mcac){
                            itr.remove();
                        }
                    }

                    carLocationList = locationList;
                    // The pickup is written only when reloadUI was false when the lookup started.
                    // An empty list throws inside the try and leaves the pickup field unchanged.
                    if (!keepPickup) {
                        try {
                            tv_carPickupLocation.setText(carLocationList.get(0).display);
                            tv_carPickupLocation.setTag(carLocationList.get(0).id);
                        }catch (Exception e){

                        }
                    }
                }

                // Only reports the problem. The pickup field and carLocationList stay as they
                // were.
                @Override
                public void onSSLError() {
                    ErrorDialog.showErrorAlert(SearchActivity.this, "A secure connection could not be established. Please try again later.");
                }

                // Unless restoring, the pickup falls back to "N/A" with a null tag.
                // updateCurrentSearchFromUI later reads that tag as toId for car searches.
                @Override
                public void onError(ErrorMessage errorMessage) {
                    if (!keepPickup) {
                        carLocationList = null;
                        tv_carPickupLocation.setText("N/A");
                        tv_carPickupLocation.setTag(null);
                    }
                }
            });
            carTask.execute(paramList);
        }
    }

    /**
     * The restore path writes every stored field back into the views. The toggles are set while no
     * listener is attached yet, and the room picker starts at 0 so setRoomList can count it up
     * room by room.
     */
    private void updateUIFromCurrentSearch(){
        Log.d(LOG_TAG, "in SearchActivity.updateUIFromCurrentSearch");
        driverAgeView.setDriverAgeText(currentSearch.driverAgeText);
        tv_flightFromLocation.updateLocation(currentSearch.fromLocation,currentSearch.fromId);
        tv_flightToLocation.updateLocation(currentSearch.toLocation,currentSearch.toId);
        tv_hotelLocation.updateLocation(currentSearch.search,currentSearch.fromId);
        tv_carPickupLocation.setText(currentSearch.toLocation);
        tv_carPickupLocation.setTag(currentSearch.toId);
        initializeCalendarDateRanges();
        // An empty fromDate means no dates were chosen yet, so defaults follow the trip type.
        // Otherwise the stored strings are parsed back into Dates.
        if (currentSearch.fromDate.isEmpty()) {
            adjustCurrentSearchDatesBaseOnTripType();
        } else {
            initializeSearchDatesBasedOnCurrentSearch();
        }
        carPickUpEditTextView.setTime(currentSearch.carFromTime);
        carDropOffEditTextView.setTime(currentSearch.carToTime);

        hotelToggle.setChecked(currentSearch.doesIncludeAHotel());
        flightToggle.setChecked(currentSearch.doesIncludeAFlight());
        carToggle.setChecked(currentSearch.doesIncludeACar());
        roomPicker.setCounter(0);
        setRoomList();
    }

    /**
     * Today through the same time next year. It is called again on restore so the range starts
     * from the current day.
     */
    private void initializeCalendarDateRanges() {
        dateRangeStart = CalendarHelper.getTodayAsDate();
        dateRangeEnd = CalendarHelper.getSameTimeNextYearAsDate();
    }

    /**
     * A flight departs tomorrow, anything else today, and the return is always the day after. For
     * example, on the 5th a hotel search gets the 5th to the 6th and a flight gets the 6th to the
     * 7th.
     */
    private void adjustCurrentSearchDatesBaseOnTripType() {
        Log.d(LOG_TAG, "in SearchActivity.adjustCurrentSearchDatesBaseOnTripType");
        if (currentSearch.doesIncludeAFlight()) {
            setFromDate(CalendarHelper.getTomorrowAsDate());
        } else {
            setFromDate(CalendarHelper.getTodayAsDate());
        }
        setToDate(CalendarHelper.getOneDayAfter(fromDate));
    }

    /**
     * A stored departure with no return gets a return one day later.
     */
    private void initializeSearchDatesBasedOnCurrentSearch() {
        Log.d(LOG_TAG, "in SearchActivity.initializeSearchDatesBasedOnCurrentSearch");
        setFromDate(CalendarHelper.BIDateStringToDate(currentSearch.fromDate));
        if (TextUtils.isEmpty(currentSearch.toDate)) {
            setToDate(CalendarHelper.getOneDayAfter(fromDate));
        } else {
            setToDate(CalendarHelper.BIDateStringToDate(currentSearch.toDate));
        }
    }

    /**
     * Clears visible validation errors before relayout, since they may refer to fields that are
     * now hidden.
     */
    private void customizeUIBasedOnToggles() {
        Log.d(LOG_TAG, "in customizeUIBasedOnToggles");
        hideErrorList();
        customizeFormElementsBasedOnToggles();
    }

    /**
     * Reads searchType from the current intent: 0 is hotel, 1 is flight and 2 is hotel plus
     * flight, so car is never preselected. An unknown value checks hotel but leaves the other
     * toggles as they were.
     */
    private void setTogglesBasedOnSearchTypeFromHomeScreen() {
        Log.d(LOG_TAG, "in setTogglesBasedOnSearchTypeFromHomeScreen");
        int type=getIntent().getIntExtra("searchType", 0);
        switch (type) {
            case 0:
                hotelToggle.setChecked(true);
                flightToggle.setChecked(false);
                carToggle.setChecked(false);
                break;
            case 1:
                hotelToggle.setChecked(false);
                flightToggle.setChecked(true);
                carToggle.setChecked(false);
                break;
            case 2:
                hotelToggle.setChecked(true);
                flightToggle.setChecked(true);
                carToggle.setChecked(false);
                break;
            default:
                Log.e(LOG_TAG, "found unexpected search type, will default to hotel search");
                hotelToggle.setChecked(true);
                break;
        }
    }

    /**
     * Looks up and configures every view once and builds the child age fields in code. The package
     * type for the summary starts as "H" until adjustCurrentSearchBasedOnToggles sets the real
     * one.
     */
    private void initializeAllUiElements() {
        Log.d(LOG_TAG, "in setupUiElements");
        tvSearchTypeText = ((TextView) findViewById(R.id.tv_search_type_text));
        GlobelPrefGetterSetter.setPackageTypeForSummery(this,"H");

        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 20 dp to pixels for the button's top and bottom margins, for example 40 px at a
        // density of 2.0.
        float px=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  20,getResources().getDisplayMetrics());
        llparams.setMargins(0,(int)px,0,(int)px);
        findViewById(R.id.button).setLayoutParams(llparams);
        tv_hotel = ((TextView) findViewById(R.id.tv_search_hotel));
        hotelToggle = ((ToggleButton) findViewById(R.id.search_hotel_toggle));
        tv_flight = ((TextView) findViewById(R.id.tv_search_flight));
        flightToggle = ((ToggleButton) findViewById(R.id.search_flight_toggle));
        tv_car = ((TextView) findViewById(R.id.tv_search_car));
        carToggle = ((ToggleButton) findViewById(R.id.search_car_toggle));
        tv_flightFromLocation = ((SearchFromLocationView) findViewById(R.id.et_search_from_location));
        iv_flightFromLocation = (ImageView) findViewById(R.id.iv_search_from_location);
        tv_flightToLocation = ((SearchFromLocationView) findViewById(R.id.et_search_to_location));
        iv_flightToLocation = ((ImageView) findViewById(R.id.iv_search_to_location));
        tv_hotelLocation = ((SearchFromLocationView) findViewById(R.id.et_search_hotel_location));
        iv_hotelLocation = (ImageView) findViewById(R.id.iv_search_hotel_location);
        tv_hotelLocation.setCitySearch(true);
        tv_carPickupLocation = (TextView) findViewById(R.id.et_car_pickup_location);
        departureDateEditTextView = (FTTDateTimePickerEditText) findViewById(R.id.search_from_date);
        returnDateEditTextView = (FTTDateTimePickerEditText) findViewById(R.id.search_to_date);
        departureDateContainer = (LinearLayout) findViewById(R.id.search_from_date_calendar_container);
        departureDatePickerDialog = (CalendarPickerView) findViewById(R.id.search_from_date_calendar);
        initializeCalendarDateRanges();
        returnDateContainer = (LinearLayout) findViewById(R.id.search_to_date_calendar_container);
        returnDatePickerDialog = (CalendarPickerView) findViewById(R.id.search_to_date_calendar);
        // Rooms range from 1 to 3, which matches the two extra room rows plus room one.
        roomPicker = (FTTCompoundItemPicker) findViewById(R.id.search_rooms_picker);
        roomPicker.setCounter(1);
        roomPicker.setMinCount(1);
        roomPicker.setMaxCount(3);
        roomPicker.setType("room");
        // Room one's adults range from 1 to 12, and its children from 0 to 6, which matches the
        // six age fields per room.
        adultsPicker = (FTTCompoundItemPicker) findViewById(R.id.search_adults_picker);
        adultsPicker.setCounter(1);
        adultsPicker.setMinCount(1);
        adultsPicker.setMaxCount(12);
        adultsPicker.set_roomIndex(0);
        adultsPicker.setType("adult");
        childrenPicker = (FTTCompoundItemPicker) findViewById(R.id.search_children_picker);
        childrenPicker.setCounter(0);
        childrenPicker.setMaxCount(6);
        childrenPicker.set_roomIndex(0);
        childrenPicker.setType("children");
        additionalRoomRowList = new ArrayList<FTTRoomPersonCountRow>(2);
        FTTRoomPersonCountRow roomRow = (FTTRoomPersonCountRow) findViewById(R.id.search_room_two);
        roomRow.setRoomIndex(1);
        additionalRoomRowList.add(roomRow);
        FTTRoomPersonCountRow roomRow1 = (FTTRoomPersonCountRow) findViewById(R.id.search_room_three);
        roomRow1.setRoomIndex(2);
        additionalRoomRowList.add(roomRow1);

        childAgeLayoutList = new ArrayList<LinearLayout>(3);
        childAgeLayoutList.add((LinearLayout) findViewById(R.id.ll_room_one_child_age_list));
        childAgeLayoutList.add((LinearLayout) findViewById(R.id.ll_room_two_child_age_list));
        childAgeLayoutList.add((LinearLayout) findViewById(R.id.ll_room_three_child_age_list));
        childAgeFieldMatrix = new ArrayList<List<FTTChildAgeSelectionTextField>>(3);
        // Creates 3 × 6 = 18 age fields, one vertical list per room. Each field gets its room
        // index i and its child number j, counting from 1.
        for (int i = 0; i < 3; i++) {
            LinearLayout childAgeVerticalLayout = childAgeLayoutList.get(i);
            List<FTTChildAgeSelectionTextField> fieldList = new ArrayList<FTTChildAgeSelectionTextField>(6);
            for (int j = 1; j<= 6; j++) {
                FTTChildAgeSelectionTextField childLayout = new FTTChildAgeSelectionTextField(this,i, j);
                childAgeVerticalLayout.addView(childLayout);
                fieldList.add(childLayout);
            }
            childAgeFieldMatrix.add(fieldList);
        }

        carPickUpEditTextView = (FTTDateTimePickerEditText) findViewById(R.id.search_car_pickup_time);
        carDropOffEditTextView = (FTTDateTimePickerEditText) findViewById(R.id.search_car_dropoff_time);
        // Both dialogs start at 12:00 in 12-hour mode, matching the "12:00 PM" shown in the fields
        // below.
        carPickupTimePickerDialog = setupCarTimePickerDialog(getCarPickupTime, getString(R.string.car_pickup_time_label));
        carDropOffTimePickerDialog = setupCarTimePickerDialog(getCarDropOffTime, getString(R.string.car_dropoff_time_label));
        driverAgeView = (FTTSeekbar) findViewById(R.id.search_car_driver_age);
        // Tag 0 is the "Not Specified" driver age choice used by onDriversClick and by the age
        // mapping in updateCurrentSearchFromUI.
        driverAgeView.setTag(0);
        carPickUpEditTextView.setTime("12:00 PM");
        carDropOffEditTextView.setTime("12:00 PM");
        hotel_views = new View[]{
                tv_hotelLocation
        };

        flight_views = new View[]{
                tv_flightFromLocation,
                tv_flightToLocation
        };

        car_views = new View[]{
                carPickUpEditTextView,
                carDropOffEditTextView,
                driverAgeView,
                tv_carPickupLocation
        };

        // Tapping the empty form background hides the soft keyboard.
        findViewById(R.id.ll_root_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        enabledTextColor = getResources().getColor(R.color.DarkSlateGray);
        defaultTextColor = getResources().getColor(R.color.DarkGray);
        tv_validationErrorList = (TextView) findViewById(R.id.tv_search_error_list);
    }

    /**
     * Builds a time dialog and, through reflection, reaches the private mTimePicker field declared
     * in TimePickerDialog, which is the superclass of SearchTimePickerDialog. That picker's
     * minutes are then limited to the 30-minute steps.
     */
    private SearchTimePickerDialog setupCarTimePickerDialog(TimePickerDialog.OnTimeSetListener callBack, String title) {
        SearchTimePickerDialog carTimePickerDialog = new SearchTimePickerDialog(this, callBack, 12, 0, false);
        carTimePickerDialog.setTitle(title);
        if (timePickerImplementedWithDelegate) {
            // do nothing
        } else {
            // reach the dialog's private TimePicker to change its minute interval
            try {
                Class<?> dialogClass = carTimePickerDialog.getClass().getSuperclass();
                dialogClass.getDeclaredFields();
                Field timePickerField = dialogClass.getDeclaredField("mTimePicker");
                timePickerField.setAccessible(true);
                TimePicker tpToChange = (TimePicker) timePickerField.get(carTimePickerDialog);
                setTimePickerInterval(tpToChange);
            } catch (Exception e) {
                Log.e(LOG_TAG, "problem resetting car timepicker minute field", e);
            }

        }
        return carTimePickerDialog;
    }

    /**
     * Finds the platform's internal "minute" NumberPicker through the internal id class, limits it
     * to the values 0 to 3 and labels them. Any failure is printed and the picker stays unchanged.
     */
    @SuppressLint("NewApi")
    private void setTimePickerInterval(TimePicker timePicker) {
        //Exposing minute picker
        try {
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field field = classForid.getField("minute");
            minutePicker = (NumberPicker) timePicker.findViewById(field.getInt(null));
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(3);
            displayedValues = new ArrayList<String>();
            // The two loops each add "00" and "30", which gives four labels for the four values 0
            // to 3. getTimeFromTimePickerValues reads value % 2, so both 1 and 3 mean 30 minutes.
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches all listeners after the initial state is in place. Toggle changes and text edits
     * made before this point trigger no handlers.
     */
    private void setEventHandler() {

        returnDatePickerDialog.setOnDateSelectedListener(getReturnDate);

        hotelToggle.setOnCheckedChangeListener(onClickToggleListener);
        carToggle.setOnCheckedChangeListener(onClickToggleListener);
        flightToggle.setOnCheckedChangeListener(onClickToggleListener);
        tv_hotelLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The field handles the selection itself first. Because the chosen hotel place
                // changes which airports are nearby, the car pickup lookup runs again.
                tv_hotelLocation.onItemClick(adapterView, view, position, id);
                hideKeyboard();
                updateCarLocationPickUp();
                Log.e("DevLog" , "position : " + position);
                // Position 0 in the suggestion list is reported as choosing the default value, and
                // any other position as entering one.
                if(position == 0){
                    BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Travel Planner")
                            .setAction("Select Default Value")
                            .setLabel("To Location")
                            .setValue(0).build());
                }
                else{
                    BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Travel Planner")
                            .setAction("Enter Value")
                            .setLabel("To Location")
                            .setValue(0).build());
                }

            }
        });
        tv_flightFromLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                tv_flightFromLocation.onItemClick(adapterView, view, position, id);
                hideKeyboard();
                if(position == 0){
                    BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Travel Planner")
                            .setAction("Select Default Value")
                            .setLabel("From Location")
                            .setValue(0).build());
                }
                else{
                    BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Travel Planner")
                            .setAction("Enter Value")
                            .setLabel("From Location")
                            .setValue(0).build());
                }
            }
        });
        tv_flightToLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                tv_flightToLocation.onItemClick(adapterView, view, position, id);
                hideKeyboard();
                if(position == 0){
                    BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Travel Planner")
                            .setAction("Select Default Value")
                            .setLabel("To Location")
                            .setValue(0).build());
                }
                else{
                    BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Travel Planner")
                            .setAction("Enter Value")
                            .setLabel("To Location")
                            .setValue(0).build());
                }
            }
        });
        tv_hotelLocation.addTextChangedListener(textWatcher);
        tv_flightFromLocation.addTextChangedListener(textWatcher1);
        tv_flightToLocation.addTextChangedListener(textWatcher2);

        // The hotel field and the flight destination share one destination, so clearing either
        // clears both. The search is then rebuilt from the toggles, and afterwards toLocation and
        // toId are emptied.
        iv_hotelLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_hotelLocation.clear();
                tv_flightToLocation.clear();
                tv_flightToLocation.setText("");
                tv_hotelLocation.setText("");
                adjustCurrentSearchBasedOnToggles();
                customizeUIBasedOnToggles();
                currentSearch.toLocation = "";
                currentSearch.toId = "";
                iv_hotelLocation.setVisibility(View.GONE);
                iv_flightToLocation.setVisibility(View.GONE);

            }
        });

        // Clears the flight origin field and rebuilds the search, then empties fromLocation and
        // fromId in currentSearch.
        iv_flightFromLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_flightFromLocation.clear();
                tv_flightFromLocation.setText("");
                adjustCurrentSearchBasedOnToggles();
                customizeUIBasedOnToggles();
                currentSearch.fromLocation = "";
                currentSearch.fromId = "";
                iv_flightFromLocation.setVisibility(View.GONE);
            }
        });
        iv_flightToLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_hotelLocation.clear();
                tv_flightToLocation.clear();
                tv_flightToLocation.setText("");
                tv_hotelLocation.setText("");
                adjustCurrentSearchBasedOnToggles();
                customizeUIBasedOnToggles();
                currentSearch.toLocation = "";
                currentSearch.toId = "";
                iv_hotelLocation.setVisibility(View.GONE);
                iv_flightToLocation.setVisibility(View.GONE);
            }
        });

        carDropOffEditTextView.btTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carDropOffTimePickerDialog.show();
            }
        });

        carPickUpEditTextView.btTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carPickupTimePickerDialog.show();
            }
        });

        returnDateEditTextView.btTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return calendar starts one day after the departure, so the return cannot
                // fall on or before it. For example, a departure on the 10th makes the 11th the
                // earliest choice, with the current toDate preselected.
                returnDatePickerDialog.init(CalendarHelper.getOneDayAfter(fromDate), dateRangeEnd).withSelectedDate(toDate);
                returnDateContainer.setVisibility(View.VISIBLE);
            }
        });

        departureDateEditTextView.btTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The departure calendar spans today to next year, with the current fromDate
                // preselected.
                departureDatePickerDialog.init(dateRangeStart, dateRangeEnd).withSelectedDate(fromDate);
                departureDateContainer.setVisibility(View.VISIBLE);
            }
        });


        departureDatePickerDialog.setOnDateSelectedListener(getDepartureDate);

    }

    /**
     * Offers the looked-up airports only when a list exists and a real pickup is shown, meaning
     * not empty and not "N/A". The chosen position indexes carLocationList because the display
     * list is built from it in the same order.
     */
    public void onClickCarLocation(View view) {
        if (carLocationList != null && tv_carPickupLocation.getText().length() > 0 && !tv_carPickupLocation.getText().toString().equals("N/A")) {
            String[] items = Location.displayListFromLocationList(carLocationList).toArray(new String[carLocationList.size()]);
            BIAlertDialogFragment dialogFragment = BIAlertDialogFragment.newInstance("Car Location", "", new BIAlertDialogFragment.DialogClickListener() {
                @Override
                public void onDialogClick() {

                }

                @Override
                public void onDialogClick(int position) {
                    tv_carPickupLocation.setText(carLocationList.get(position).display);
                    tv_carPickupLocation.setTag(carLocationList.get(position).id);
                }


            });
            Bundle b = new Bundle();
            b.putStringArray("items", items);
            dialogFragment.setArguments(b);
            dialogFragment.setRetainInstance(true);
            dialogFragment.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * The steps run in a fixed order: harvest the form into currentSearch, normalise the toggles,
     * derive the trip type, then relayout. A setChecked call inside
     * adjustTripTypeAndToggleAppearance changes a toggle and so runs this listener again, nested.
     */
    private CompoundButton.OnCheckedChangeListener onClickToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Log.d(LOG_TAG, "in onCheckedChanged for toggle compound listener");
            updateCurrentSearchFromUI();
            adjustTripTypeAndToggleAppearance();
            adjustCurrentSearchBasedOnToggles();
            customizeUIBasedOnToggles();
        }

    };

    /**
     * Sends one analytics event per checked toggle and then derives tripType and packageType. Any
     * combination with hotel becomes PACKAGE, hotel alone becomes HOTEL and flight alone becomes
     * FLIGHT, and the first room's adults and the extra rooms are reset to match.
     */
    private void adjustCurrentSearchBasedOnToggles() {
        if(hotelToggle.isChecked()){
            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Travel Planner")
                    .setAction("Select")
                    .setLabel("Hotel")
                    .setValue(0).build());
        }
        if(flightToggle.isChecked()){
            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Travel Planner")
                    .setAction("Select")
                    .setLabel("Flight")
                    .setValue(0).build());
        }
        if(carToggle.isChecked()){
            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Travel Planner")
                    .setAction("Select")
                    .setLabel("Car")
                    .setValue(0).build());
        }
        Log.d(LOG_TAG, "in adjustCurrentSearchBasedOnToggles");
        Log.v(LOG_TAG, "start: " + currentSearch.toString());
        String startingTripType = currentSearch.tripType;
        String startingPackageType = currentSearch.packageType;
        Log.e(LOG_TAG, String.format("starting tripType = %s, packageType = %s", startingTripType, startingPackageType));

        // Package searches start with 1 adult and empty extra rooms, while hotel-only searches
        // start with 2 adults and 1 adult per extra room. The summary package type stored in
        // preferences follows the same choice, for example "HFC" here.
        if (hotelToggle.isChecked() && flightToggle.isChecked() && carToggle.isChecked()) {
            tvSearchTypeText.setText("Search for Hotel + Flight + Car");
            currentSearch.tripType = "PACKAGE";
            adultsPicker.setCounter(1);
            currentSearch.packageType = "hfc";
            for (int i = 0; i < additionalRoomRowList.size(); i++) {
                FTTRoomPersonCountRow roomCount = additionalRoomRowList.get(i);
                roomCount.reset(0);
            }

            GlobelPrefGetterSetter.setPackageTypeForSummery(this,"HFC");

        } else if (hotelToggle.isChecked() && flightToggle.isChecked()) {

            tvSearchTypeText.setText("Search for Hotel + Flight");
            currentSearch.tripType = "PACKAGE";
            adultsPicker.setCounter(1);
            currentSearch.packageType = "hf";
            for (int i = 0; i < additionalRoomRowList.size(); i++) {
                FTTRoomPersonCountRow roomCount = additionalRoomRowList.get(i);
                roomCount.reset(0);
            }
            GlobelPrefGetterSetter.setPackageTypeForSummery(this,"HF");

        } else if (hotelToggle.isChecked() && carToggle.isChecked()) {
            tvSearchTypeText.setText("Search for Hotel + Car");
            currentSearch.tripType = "PACKAGE";
            adultsPicker.setCounter(1);
            currentSearch.packageType = "hc";
            for (int i = 0; i < additionalRoomRowList.size(); i++) {
                FTTRoomPersonCountRow roomCount = additionalRoomRowList.get(i);
                roomCount.reset(0);
            }
            GlobelPrefGetterSetter.setPackageTypeForSummery(this,"HC");

        } else if (hotelToggle.isChecked()) {
            tvSearchTypeText.setText("Search for Hotel");

            currentSearch.tripType = "HOTEL";
            adultsPicker.setCounter(2);
            currentSearch.packageType = "h";
            for (int i = 0; i < additionalRoomRowList.size(); i++) {
                FTTRoomPersonCountRow roomCount = additionalRoomRowList.get(i);
                roomCount.reset(1);
            }
            GlobelPrefGetterSetter.setPackageTypeForSummery(this,"H");

        } else if (flightToggle.isChecked()) {
            tvSearchTypeText.setText("Search for Flight");

            currentSearch.tripType = "FLIGHT";
            adultsPicker.setCounter(1);
            currentSearch.packageType = "f";
            for (int i = 0; i < additionalRoomRowList.size(); i++) {
                FTTRoomPersonCountRow roomCount = additionalRoomRowList.get(i);
                roomCount.reset(0);
            }
            GlobelPrefGetterSetter.setPackageTypeForSummery(this,"F");

        } else {
            tvSearchTypeText.setText("Search for Hotel");

            Log.e(LOG_TAG, "unexpected toggle settings, defaulting to hotel search");
            currentSearch.tripType = "HOTEL";
            adultsPicker.setCounter(2);
            currentSearch.packageType = "h";
            for (int i = 0; i < additionalRoomRowList.size(); i++) {
                FTTRoomPersonCountRow roomCount = additionalRoomRowList.get(i);
                roomCount.reset(1);
            }
            GlobelPrefGetterSetter.setPackageTypeForSummery(this,"H");

        }
        Log.d(LOG_TAG, String.format("adjusted tripType = %s, packageType = %s", currentSearch.tripType, currentSearch.packageType));
        // Dates are reset only when the current fromDate fails the search's own check, so valid
        // chosen dates survive a toggle change.
        if (!currentSearch.fromDateIsValid()) {
            adjustCurrentSearchDatesBaseOnTripType();
        }
        if (currentSearch.doesIncludeACar()) {
            // The driver age tag is the choice index from onDriversClick: 0 is unspecified (0), 1
            // is 21, 2 is 25 and 3 is 61. Any other tag leaves driverAge unchanged.
            if (currentSearch.driverAgeTag == 0) {
                currentSearch.driverAge = 0;
            } else if (currentSearch.driverAgeTag == 1) {
                currentSearch.driverAge = 21;
            } else if (currentSearch.driverAgeTag == 2) {
                currentSearch.driverAge = 25;
            } else if (currentSearch.driverAgeTag == 3) {
                currentSearch.driverAge = 61;
            }

            // Empty car times default to "12:00 PM", and both fields are refreshed from the
            // search.
            if (currentSearch.carFromTime.isEmpty()) {
                currentSearch.carFromTime = "12:00 PM";
            }

            if (currentSearch.carToTime.isEmpty()) {
                currentSearch.carToTime = "12:00 PM";
            }
            carPickUpEditTextView.setTime(currentSearch.carFromTime);
            carDropOffEditTextView.setTime(currentSearch.carToTime);
        }
        currentSearch.currency = "USD";
        Log.v(LOG_TAG, "finish: " + currentSearch.toString());
    }

    /**
     * Shows the fields for the checked toggles, with flight taking priority over car and car over
     * hotel. It also carries a destination typed in one location field over to the field that
     * takes its place.
     */
    private void customizeFormElementsBasedOnToggles() {
        Log.d(LOG_TAG, "in customizeFormElementsBasedOnToggles");
        boolean isFlightChild = false;
        if (flightToggle.isChecked()) {
            setGroupVisibility(flight_views, View.VISIBLE);
            setGroupVisibility(hotel_views, View.GONE);
            setGroupVisibility(car_views, View.GONE);
            // In a flight search the car views stay hidden, except the driver age when car is also
            // checked.
            driverAgeView.setVisibility(carToggle.isChecked() ? View.VISIBLE : View.GONE);
            isFlightChild = true;
            // A hotel location that was not replaced by a picked flight destination is copied into
            // the flight destination and looked up, so switching from hotel to package keeps the
            // place.
            if(tv_hotelLocation.getText().length()>0&&!tv_flightToLocation.itemSelected){
                tv_flightToLocation.updateLocation(tv_hotelLocation.getFullText(), tv_hotelLocation.getAirport());
                tv_flightToLocation.doSearch(new SearchLocationView.SearchCallback() {
                    @Override
                    public void callback() {
                    }
                });
            }
            departureDateEditTextView.setText(getString(R.string.flight_from_date_label));
            returnDateEditTextView.setText(getString(R.string.flight_to_date_label));
            tv_flightFromLocation.requestFocus();
            // Without a hotel, the rooms are counted down and their rows removed.
            if (!hotelToggle.isChecked()) {
                for (int i=0; i<roomPicker.getCount(); i++) {
                    roomPicker.decrementCounter();
                    removeRoom();
                }
            }
            if(tv_flightFromLocation.getText().toString().trim().length()>0)
                iv_flightFromLocation.setVisibility(View.VISIBLE);
            else
                iv_flightFromLocation.setVisibility(View.GONE);

            if(tv_flightToLocation.getText().toString().trim().length()>0)
                iv_flightToLocation.setVisibility(View.VISIBLE);
            else
                iv_flightToLocation.setVisibility(View.GONE);

            iv_hotelLocation.setVisibility(View.GONE);

        } else if (carToggle.isChecked()) {
            setGroupVisibility(car_views, View.VISIBLE);
            setGroupVisibility(flight_views, View.GONE);
            setGroupVisibility(hotel_views, View.VISIBLE);
            // For hotel plus car the hotel field takes any location, not only cities. A flight
            // destination, when present, becomes the search origin and feeds the pickup airport
            // lookup.
            tv_hotelLocation.setCitySearch(false);
            if(tv_flightToLocation.length()>0){
                currentSearch.fromLocation = tv_flightToLocation.getAirport();
                currentSearch.fromId = tv_flightToLocation.getAirport();
                updateCarLocationPickUp();
                if(tv_flightToLocation.itemSelected) {
                    tv_hotelLocation.updateLocation(tv_flightToLocation.getFullText(), tv_flightToLocation.getAirport());
                }
            }else if(tv_hotelLocation.itemSelected && tv_hotelLocation.getText().length()>0){
                updateCarLocationPickUp();
            }
            iv_flightFromLocation.setVisibility(View.GONE);
            iv_flightToLocation.setVisibility(View.GONE);
            if(tv_hotelLocation.getText().toString().trim().length()>0)
                iv_hotelLocation.setVisibility(View.VISIBLE);
            else
                iv_hotelLocation.setVisibility(View.GONE);
            departureDateEditTextView.setText(getString(R.string.search_from_date_edit_text));
            returnDateEditTextView.setText(getString(R.string.search_to_date_edit_text));

        } else if (hotelToggle.isChecked()) {
            setGroupVisibility(flight_views, View.GONE);
            setGroupVisibility(car_views, View.GONE);
            setGroupVisibility(hotel_views, View.VISIBLE);
            // A hotel-only search restricts the field to cities and takes over any flight
            // destination when the hotel field is empty.
            tv_hotelLocation.setCitySearch(true);
            if(tv_hotelLocation.getText().length()==0&&tv_flightToLocation.getText().length()!=0){
                tv_hotelLocation.updateLocation(tv_flightToLocation.getFullText(), tv_flightToLocation.getAirport());
            }
            if((tv_hotelLocation.getText().length()>0&&tv_hotelLocation.itemSelected)||tv_flightToLocation.getText().length()!=0){
                tv_hotelLocation.doSearch(new SearchLocationView.SearchCallback() {
                    @Override
                    public void callback() {
                        // After the lookup, the hotel field's full text becomes both origin and
                        // destination. itemSelected becomes true only if that text is non-empty.
                        currentSearch.fromLocation = tv_hotelLocation.getFullText();
                        currentSearch.fromId = currentSearch.fromLocation;
                        currentSearch.toLocation = tv_hotelLocation.getFullText();
                        currentSearch.toId = tv_hotelLocation.getFullText();
                        tv_hotelLocation.itemSelected = currentSearch.fromId.isEmpty() ? false : true;
                    }
                });
            }
            iv_flightFromLocation.setVisibility(View.GONE);
            iv_flightToLocation.setVisibility(View.GONE);
            if(tv_hotelLocation.getText().toString().trim().length()>0)
                iv_hotelLocation.setVisibility(View.VISIBLE);
            else
                iv_hotelLocation.setVisibility(View.GONE);
            departureDateEditTextView.setText(getString(R.string.search_from_date_edit_text));
            returnDateEditTextView.setText(getString(R.string.search_to_date_edit_text));
        }
        // Room counts matter only with a hotel. Every child age field is then told whether the
        // search includes a flight.
        roomPicker.setVisibility(hotelToggle.isChecked() ? View.VISIBLE : View.GONE);
        for (List<FTTChildAgeSelectionTextField> fieldList : childAgeFieldMatrix) {
            for (FTTChildAgeSelectionTextField childField : fieldList) {
                childField.setFlightChild(isFlightChild);
            }
        }
    }

    /**
     * Keeps at least one of hotel and flight checked. If both are off, the other one is checked,
     * judged by the search's trip type before this change. For example, unchecking hotel on a
     * hotel-only search checks flight.
     */
    private void adjustTripTypeAndToggleAppearance() {
        Log.d(LOG_TAG, "in adjustTripTypeAndToggleAppearance");
        Log.v(LOG_TAG, currentSearch.toString());
        if (!hotelToggle.isChecked() && !flightToggle.isChecked()) {
            if (!currentSearch.doesIncludeAHotel()) {
                hotelToggle.setChecked(true);
            } else {
                flightToggle.setChecked(true);
            }
        }
        // A car needs a hotel, so unchecking hotel also disables and unchecks car.
        if (hotelToggle.isChecked()) {
            carToggle.setEnabled(true);
        } else {
            carToggle.setEnabled(false);
            carToggle.setChecked(false);
        }

        // The label next to each toggle gets the enabled color while the toggle is checked and the
        // default color otherwise.
        if (hotelToggle.isChecked()) {
            tv_hotel.setTextColor(enabledTextColor);
        } else {
            tv_hotel.setTextColor(defaultTextColor);
        }
        if (flightToggle.isChecked()) {
            tv_flight.setTextColor(enabledTextColor);
        } else {
            tv_flight.setTextColor(defaultTextColor);
        }
        if (carToggle.isChecked()) {
            tv_car.setTextColor(enabledTextColor);
        } else {
            tv_car.setTextColor(defaultTextColor);
        }
    }

    private void setGroupVisibility(View[] viewGroup, int newVisibility) {
        for (View v : viewGroup) {
            v.setVisibility(newVisibility);
        }
    }

    /**
     * Turns the picker's hour and minute value into a car time string. cal.clear() zeroes the
     * other fields first. With the reflection path, the value is an index, so hour 14 with index 3
     * gives 3 % 2 = 1, that is 30 minutes, formatted with CAR_TIME_FORMAT.
     */
    public String getTimeFromTimePickerValues(int hourOfDay, int minuteChoice) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        if (timePickerImplementedWithDelegate) {
            cal.set(Calendar.MINUTE, minuteChoice);
        } else {
            cal.set(Calendar.MINUTE, (minuteChoice % 2) * TIME_PICKER_INTERVAL);
        }
        Date date = cal.getTime();
        String timeFromTimePickerValues = ActivityConstants.CAR_TIME_FORMAT.format(date);
        return timeFromTimePickerValues;
    }

    /**
     * Keeps fromDate, currentSearch.fromDate and the displayed date in step. It does not touch the
     * return date; callers move that themselves.
     */
    private void setFromDate(Date newFromDate) {
        fromDate = newFromDate;
        currentSearch.fromDate = CalendarHelper.dateToBIDateString(fromDate);
        departureDateEditTextView.setTime(CalendarHelper.dateToSearchDisplayDate(fromDate));

    }

    /**
     * Keeps toDate, currentSearch.toDate and the displayed return date in step.
     */
    private void setToDate(Date newToDate) {
        toDate = newToDate;
        currentSearch.toDate = CalendarHelper.dateToBIDateString(toDate);
        returnDateEditTextView.setTime(CalendarHelper.dateToSearchDisplayDate(newToDate));
    }

    /**
     * Stores the pickup time in the search and shows it in the pickup field.
     */
    public void setPickUpTime(String newPickuptime) {
        currentSearch.carFromTime = newPickuptime;
        carPickUpEditTextView.setTime(newPickuptime);
    }

    /**
     * Stores the drop-off time in the search and shows it in the drop-off field.
     */
    public void setDropOffTime(String newDropOffTime) {
        currentSearch.carToTime = newDropOffTime;
        carDropOffEditTextView.setTime(newDropOffTime);
    }

    // shows the row for the room just added to the room counter
    public void addRoom() {
        // Called after the room counter has already gone up, so a count of 2 maps to row 0. A new
        // row starts with 1 adult for hotel-only searches and 0 for every package, and any count
        // outside 2 to 3 is only logged.
        Log.d(LOG_TAG, "in addRoom");
        int additionalRoomRowIndex = roomPicker.getCount() - 2;
        if (additionalRoomRowIndex >= 0 && additionalRoomRowIndex < additionalRoomRowList.size()) {
            FTTRoomPersonCountRow roomCount = additionalRoomRowList.get(additionalRoomRowIndex);
            if (hotelToggle.isChecked() && flightToggle.isChecked() && carToggle.isChecked()) {
                roomCount.reset(0);
            } else if (hotelToggle.isChecked() && flightToggle.isChecked()) {
                roomCount.reset(0);
            } else if (hotelToggle.isChecked() && carToggle.isChecked()) {
                roomCount.reset(0);
            } else if (hotelToggle.isChecked()) {
                roomCount.reset(1);
            } else if (flightToggle.isChecked()) {
                roomCount.reset(0);
            } else {
                roomCount.reset(1);
            }
            roomCount.setVisibility(View.VISIBLE);
        } else {
            Log.w(LOG_TAG, String.format("got roomPicker.getCount = %d from roomPicker which makes no sense; ignoring it", roomPicker.getCount()));
        }
    }

    // hides the row for the room just removed from the room counter
    public void removeRoom() {
        // Called after the counter has already gone down, so the count equals the row index of the
        // removed room. For example, going from 3 rooms to 2 hides row 1 and that room's child
        // fields.
        int additionalRoomRowIndex = roomPicker.getCount() - 1;
        Log.d(LOG_TAG, "in removeRoom index " + (additionalRoomRowIndex));
        if (additionalRoomRowIndex >= 0 && additionalRoomRowIndex < additionalRoomRowList.size()) {
            FTTRoomPersonCountRow roomCount = additionalRoomRowList.get(additionalRoomRowIndex);
            roomCount.reset(0);
            roomCount.setVisibility(View.GONE);
            removeAllChild(additionalRoomRowIndex);
        } else {
            Log.w(LOG_TAG, String.format("got roomPicker.getCount = %d from roomPicker which makes no sense; ignoring it", roomPicker.getCount()));
        }
    }

    /**
     * Called after the child counter has gone up, so the new child's field is at count - 1. For
     * example, a count of 3 shows field 2 of that room.
     */
    public void addChild(int roomIndex) {
        int count = getCurrentChildCount(roomIndex);
        Log.d(LOG_TAG, String.format("in addChild, roomIndex = %d , count=%d", roomIndex, count));
        if (count <= 6) {
            int childToAddIndex = count - 1; // viewgroup uses 0-base
            FTTChildAgeSelectionTextField childLayout = childAgeFieldMatrix.get(roomIndex).get(childToAddIndex);
            childLayout.show();
        } else {
            Log.w(LOG_TAG, String.format("got count = %d from childPicker which makes no sense; ignoring it", count));
        }
    }

    /**
     * Row indexes lag room indexes by one, so row r's child fields are in row r + 1 of the grid.
     */
    private void removeAllChild(int roomIndex) {
        for (FTTChildAgeSelectionTextField child : childAgeFieldMatrix.get(roomIndex + 1)) {
            child.hide();
        }
    }

    /**
     * Called after the child counter has gone down, so the field at index count belongs to the
     * child just removed. For example, going from 3 children to 2 clears and hides field 2.
     */
    public void removeChild(int roomIndex) {
        int count = getCurrentChildCount(roomIndex);
        Log.d(LOG_TAG, String.format("in removeChild, roomIndex = %d , child count =%d", roomIndex, count));
        if (count >= 0) {
            FTTChildAgeSelectionTextField childLayout = childAgeFieldMatrix.get(roomIndex).get(count);
            childLayout.clear();
            childLayout.hide();
        } else {
            Log.w(LOG_TAG, String.format("got count = %d from childPicker which makes no sense; ignoring it", count));
        }
    }

    /**
     * Room 0 reads childrenPicker, and room n reads the extra row n - 1.
     */
    private int getCurrentChildCount(int roomIndex) {
        int count = 0;
        if (roomIndex == 0) {
            count = childrenPicker.getCount();
        } else {
            int rowIndex = roomIndex - 1;
            FTTRoomPersonCountRow rowControl = additionalRoomRowList.get(rowIndex);
            count = rowControl.getChildren();
        }
        return count;
    }

    /**
     * Only flight searches have flight child ages. The fields are scanned room by room, and those
     * with an age above 0 are collected until currentSearch.children is reached. For example, with
     * 2 children and room one's ages 5, 0 and 7, it collects 5 and 7.
     */
    public List<SearchFlightChild> getFlightChildrenAgeList() {
        Log.d(LOG_TAG, String.format("in getFlightChildrenAgeList, currentSearch.children = %d", currentSearch.children));
        List<SearchFlightChild> flightChildAgeList = new ArrayList<SearchFlightChild>();
        if (currentSearch.doesIncludeAFlight()) {
            int childCount = 0;
            for (List<FTTChildAgeSelectionTextField> fieldList : childAgeFieldMatrix) {
                for (FTTChildAgeSelectionTextField childField : fieldList) {
                    if (childCount < currentSearch.children) {
                        if (childField.getChildAge() > 0) {
                            SearchFlightChild fcq = new SearchFlightChild();
                            fcq.age = childField.getChildAge();
                            fcq.lap = childField.isChildOnLap() ? 1 : 0;
                            flightChildAgeList.add(fcq);
                            childCount += 1;
                        }
                    } else {
                        // This break leaves only the inner loop. Later rooms still run but break
                        // at their first field, so the total never exceeds the child count.
                        break;
                    }
                }
            }
        }
        Log.d(LOG_TAG, String.format("added %d flightChildAges", flightChildAgeList.size()));
        return flightChildAgeList;
    }

    /**
     * Rebuilds the room and child controls from currentSearch. Rooms and their children come from
     * currentSearch.rooms for hotel searches, while flight children come from
     * currentSearch.children and flightChildAges, always in room one.
     */
    private void setRoomList() {
        boolean isFlightChild = currentSearch.doesIncludeAFlight();
        for (List<FTTChildAgeSelectionTextField> fieldList : childAgeFieldMatrix) {
            for (FTTChildAgeSelectionTextField childField : fieldList) {
                childField.setFlightChild(isFlightChild);
            }
        }
        List<SearchRoom> roomList = currentSearch.rooms;
        if (currentSearch.doesIncludeAHotel()) {
            for (int i = 0; i < roomList.size(); i++) {
                // The room counter is raised before addRoom, which reads getCount() - 2 to find
                // the row to show.
                roomPicker.setCounter(i + 1);
                SearchRoom searchRoom = roomList.get(i);
                if (i == 0) {
                    adultsPicker.setCounter(searchRoom.adults);
                    childrenPicker.setCounter(0); // reset children to zero, then increment below
                } else {
                    addRoom();
                    FTTRoomPersonCountRow roomView = additionalRoomRowList.get(i - 1);
                    roomView.setAdults(searchRoom.adults);
                    roomView.setChildren(0);
                }

                if (currentSearch.doesIncludeAFlight()) {
                    adultsPicker.setCounter(currentSearch.adults);
                    int flightChildCount = currentSearch.flightChildAges.size();
                    // The i == 0 condition limits flight children to the first pass. Children
                    // without a stored age get the age choice at index 0.
                    for (int k = 0; i == 0 && k < currentSearch.children; k++) {
                        childrenPicker.incrementCounter();
                        if (k < flightChildCount) {
                            SearchFlightChild fc = currentSearch.flightChildAges.get(k);
                            childAgeFieldMatrix.get(0).get(k).setChildAgeInfoFromFlightChild(fc);
                        }else{
                            childAgeFieldMatrix.get(0).get(k).setChildAgeInfoFromChildAgeIndex(0);
                        }
                        addChild(0); // room index is always 0 for a flight
                    }

                } else {
                    // Each child is counted up first so that addChild finds the right field, and
                    // the stored age is applied afterwards.
                    for (int k = 0; k < searchRoom.children; k++) {
                        if (i == 0) {
                            childrenPicker.incrementCounter();
                        } else {
                            FTTRoomPersonCountRow roomView = additionalRoomRowList.get(i - 1);
                            roomView.setChildren(k + 1);
                        }
                        addChild(i); // room index
                        childAgeFieldMatrix.get(i).get(k).setChildAgeInfoFromRoomChildAge(searchRoom.ages.get(k));
                    }
                }
            }

        } else {
            // this should only happen for a Flight search
            adultsPicker.setCounter(currentSearch.adults);
            int flightChildCount = currentSearch.flightChildAges.size();
            for (int k = 0; k < currentSearch.children; k++) {
                childrenPicker.incrementCounter();
                if (k < flightChildCount) {
                    SearchFlightChild fc = currentSearch.flightChildAges.get(k);
                    childAgeFieldMatrix.get(0).get(k).setChildAgeInfoFromFlightChild(fc);
                } else {
                    childAgeFieldMatrix.get(0).get(k).setChildAgeInfoFromChildAgeIndex(0);
                }
                addChild(0); // room index is always 0 for a flight
            }
        }
    }

    /**
     * Builds one SearchRoom per counted room and, as a side effect, replaces currentSearch.adults
     * and currentSearch.children with totals over all rooms. For example, 2 adults and 1 child
     * plus 1 adult give 3 adults and 1 child. It returns an empty list when there is no hotel.
     */
    public List<SearchRoom> getRoomList() {
        Log.d(LOG_TAG, "in getRoomList");
        List<SearchRoom> roomList = new ArrayList<SearchRoom>(1);
        if (currentSearch.doesIncludeAHotel()) {
            int count = roomPicker.getCount();
            if (count > 0) {
                currentSearch.adults = 0;
                currentSearch.children = 0;

                for (int i = 0; i < count; i++) {
                    int roomAdults;
                    int roomChildren;
                    if (i == 0) {
                        roomAdults = adultsPicker.getCount();
                        roomChildren = childrenPicker.getCount();
                    } else {
                        FTTRoomPersonCountRow roomView = additionalRoomRowList.get(i - 1);
                        roomAdults = roomView.getAdults();
                        roomChildren = roomView.getChildren();
                    }
                    SearchRoom searchRoom = new SearchRoom();
                    searchRoom.adults = roomAdults;
                    searchRoom.children = roomChildren;
                    searchRoom.roomNumber = i + 1;
                    currentSearch.adults += roomAdults;
                    currentSearch.children += roomChildren;
                    // Ages are read from the first roomChildren fields of that room's grid row.
                    for (int k = 0; k < roomChildren; k++) {
                        int age = childAgeFieldMatrix.get(i).get(k).getChildAge();
                        searchRoom.ages.add(age);
                    }
                    roomList.add(searchRoom);
                }
            } else {
                Log.w(LOG_TAG, "search includes a hotel but room count is zero");
            }
        }
        return roomList;
    }

    /**
     * The nights between the dates: the same day gives 0, and 1st to 3rd gives 2. Rounding keeps
     * a span that crosses a daylight-saving change at whole days.
     */
    public int daysBetween(Date d1, Date d2) {
        return (int) Math.round((d2.getTime() - d1.getTime()) / (1000.0 * 60 * 60 * 24));
    }

    /**
     * Reads the form, validates it and, if there are no errors, counts the nights and starts the
     * search. A date parse failure is only printed: the search still starts, with nights left as
     * before.
     */
    public void onSearchButtonClicked(View v) {
        Log.d(LOG_TAG, "in SearchActivity.onSearchButtonClicked");
        hideKeyboard();
        hideErrorList();
        updateCurrentSearchFromUI();
        ValidationErrorList errorList = validateUserInput();
        if (errorList.isEmpty()) {
            try {
                Calendar Sdate = new GregorianCalendar();
                Calendar Edate = new GregorianCalendar();
                // The stored dates are parsed as yyyy-MM-dd. For example, the 1st to the 4th gives
                // 3 nights for currentSearch.nights and the tracking calls.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(currentSearch.fromDate);
                Sdate.setTime(date);
                date = sdf.parse(currentSearch.toDate);
                Edate.setTime(date);
                currentSearch.nights = daysBetween(Sdate.getTime(), Edate.getTime());
                System.out.println("Days= " + daysBetween(Sdate.getTime(), Edate.getTime()));


                BIApplication.getInstance().trackSearchedNight("" + daysBetween(Sdate.getTime(), Edate.getTime()));
                BIApplication.getInstance().trackEvent("12", null, null, daysBetween(Sdate.getTime(), Edate.getTime()));

                BIApplication.getInstance().trackTripType(""+currentSearch.tripType);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Travel Planner")
                    .setAction("Click")
                    .setLabel("Search")
                    .setValue(0).build());
            executeInitialSearch();
        } else {
            // Errors are shown in the list view and the search does not start.
            showErrorList(errorList);
        }
    }

    /**
     * Any older dialog is dismissed first. The new one cannot be cancelled, which blocks further
     * input until processResponse, showSearchError or onError dismisses it.
     */
    private void executeInitialSearch() {
        if (gettingInfoProgressDialog != null) {
            if (gettingInfoProgressDialog.isShowing()) {
                gettingInfoProgressDialog.dismiss();
            }
            gettingInfoProgressDialog = null;
        }
        gettingInfoProgressDialog = new ProgressDialog(this);
        gettingInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        gettingInfoProgressDialog.setCancelable(false);
        gettingInfoProgressDialog.setMessage(getString(R.string.loading_msg));
        gettingInfoProgressDialog.show();
        // The request parameters come from the search's own toParams1.
        HashMap paramsHashMap = currentSearch.toParams1();

        // The task is stored so that onPause and onResume can detach and reattach this activity as
        // its callback.
        task = new FTTRestAPI.InitialSearchTask(this);
        task.execute(paramsHashMap);
    }

    /**
     * Dismisses the progress dialog, then opens the result screen on success or shows the response
     * text in an alert on failure.
     */
    @Override
    public void processResponse(FTTRestAPI.FTTHttpResponse fttHttpResponse, Search search) {
        Log.d(LOG_TAG, "in SearchActivity.processResponse");
        if (gettingInfoProgressDialog != null) {
            if (gettingInfoProgressDialog.isShowing()) {
                gettingInfoProgressDialog.dismiss();
            }
            gettingInfoProgressDialog = null;
        }

        if (fttHttpResponse.isSuccess()) {
            Log.d(LOG_TAG, "search succeeded, will run next activity");
            runNextActivity(search);
        } else {
            Log.d(LOG_TAG, "search failed, will show error message");
            showSearchError(fttHttpResponse.toString(), this);
        }
        Log.d(LOG_TAG, "leaving SearchActivity.processResponse");
    }

    /**
     * Also dismisses the progress dialog, so it works whichever path called it. The OK button only
     * closes the alert.
     */
    private void showSearchError(String errorMessage, Context context) {
        if (gettingInfoProgressDialog != null) {
            if (gettingInfoProgressDialog.isShowing()) {
                gettingInfoProgressDialog.dismiss();
            }
            gettingInfoProgressDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Copies the form into currentSearch. Flight searches store airport codes, and each id becomes
     * the string "false" when its field's text was typed rather than picked. Non-flight searches
     * store the hotel's full text, and for a car they store the pickup's display text and tag.
     */
    private void updateCurrentSearchFromUI() {
        if (currentSearch != null) {
            Log.d(LOG_TAG, "in updateCurrentSearchFromUI");
            if (flightToggle.isChecked()) { /* includes a flight, maybe includes a car too*/
                Log.d(LOG_TAG, "harvesting data from ui for search that includes a flight");
                if (tv_flightFromLocation.getText().length() != 0) {
                    currentSearch.fromLocation = tv_flightFromLocation.getAirport();
                    currentSearch.fromId = tv_flightFromLocation.getAirport();
                    if(!tv_flightFromLocation.itemSelected){
                        currentSearch.fromId = "false";
                    }
                }
                else{
                    currentSearch.fromLocation ="";
                    currentSearch.fromId ="";
                }
                if (tv_flightToLocation.getText().length() != 0) {
                    currentSearch.toLocation = tv_flightToLocation.getAirport();
                    currentSearch.toId = tv_flightToLocation.getAirport();
                    currentSearch.search = tv_flightToLocation.getText().toString();
                    if(!tv_flightToLocation.itemSelected){
                        currentSearch.toId = "false";
                    }
                }
                else{
                    currentSearch.toLocation ="";
                    currentSearch.toId ="";
                    currentSearch.search ="";
                }
                // Without a car, only the pickup time is cleared.
                if (!carToggle.isChecked()) {
                    currentSearch.carFromTime = ""; /* no car so leave car time empty*/
                }
            } else {
                Log.d(LOG_TAG, "harvesting data from ui for search that does NOT include a flight");
                if (tv_hotelLocation.length() > 0) {
                    currentSearch.fromLocation = tv_hotelLocation.getFullText();
                    currentSearch.fromId = currentSearch.fromLocation;
                    currentSearch.search = currentSearch.fromLocation;
                } else {
                    currentSearch.fromLocation = "";
                }

                if (carToggle.isChecked()) {
                    Log.d(LOG_TAG, "harvesting data from ui for search that includes a car");
                    currentSearch.toLocation = tv_carPickupLocation.getText().toString();
                    // For hotel plus car both ids become the pickup airport's tag, which is null
                    // after a failed lookup.
                    currentSearch.toId = (String) tv_carPickupLocation.getTag();
                    currentSearch.fromId = currentSearch.toId;
                } else { // hotel only
                    Log.d(LOG_TAG, "harvesting data from ui for search that does NOT include a car");
                    // A hotel-only search uses the hotel place as both origin and destination.
                    currentSearch.toLocation = currentSearch.fromLocation;
                    currentSearch.toId = currentSearch.fromLocation;
                    currentSearch.carFromTime = "";
                    if(!tv_hotelLocation.itemSelected){
                        currentSearch.fromId = "false";
                    }
                }
            }
            currentSearch.driverAgeText = driverAgeView.getDriverText();
            currentSearch.driverAgeTag = (int) driverAgeView.getTag();
            if (currentSearch.driverAgeTag == 0) {
                currentSearch.driverAge = 0;
            } else if (currentSearch.driverAgeTag == 1) {
                currentSearch.driverAge = 21;
            } else if (currentSearch.driverAgeTag == 2) {
                currentSearch.driverAge = 25;
            } else if (currentSearch.driverAgeTag == 3) {
                currentSearch.driverAge = 61;
            }
            // These are room one's counts. getRoomList right after replaces them with totals over
            // all rooms whenever a hotel is included.
            currentSearch.adults = adultsPicker.getCount();
            currentSearch.children = childrenPicker.getCount();
            currentSearch.rooms = getRoomList();
            currentSearch.flightChildAges = getFlightChildrenAgeList();
            Log.e(LOG_TAG, "currentSearch is now: " + currentSearch.toString());
        }
    }

    /**
     * At least one of hotel and flight must be checked. Otherwise the search's own validation
     * errors decide.
     */
    private ValidationErrorList validateUserInput() {
        ValidationErrorList errorList = new ValidationErrorList();
        if (!hotelToggle.isChecked() && !flightToggle.isChecked()) {
            errorList.add("Search must contain a Hotel or Flight.");
        } else {
            errorList.addAll(currentSearch.getValidationErrors());
        }
        return errorList;
    }

    /**
     * Detaches the running search while paused, and onResume attaches it again. The location
     * fields' search threads are also stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (task != null && task.isRunning) {
            task.detach();
        }
        shutDownSearchThreads();
    }

    /**
     * getCurrentFocus() can be null when no view has focus. The resulting NullPointerException is
     * caught, recorded and logged instead of ending the activity.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm != null){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (NullPointerException ex) {
            ErrorDialog.GACrashRecord(this, ex);
            Log.e(LOG_TAG, "hideKeyboard", ex);
        }
    }

    /**
     * Shows the errors one per line and sends one analytics event per error.
     */
    private void showErrorList(ValidationErrorList errorList) {
        Log.d(LOG_TAG, "in SearchActivity.showErrorList");
        String textToShow = errorList.toMultilineString();

        textToShow = addDebuggingInfoToErrorList(textToShow);
        tv_validationErrorList.setText(textToShow);
        tv_validationErrorList.setVisibility(View.VISIBLE);

        for (String error : errorList) {
            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryError", "BookItAnalyticsEventActionFormValidation", error, null);
        }

    }

    /**
     * Empties and hides the list, unless debugging shows the current search in its place.
     */
    private void hideErrorList() {
        Log.d(LOG_TAG, "in SearchActivity.hideErrorList");
        tv_validationErrorList.setText("");
        tv_validationErrorList.setVisibility(View.GONE);
        unhideErrorListIfDebugging();
    }

    private String addDebuggingInfoToErrorList(String textToShow) {
        if (showCurrentSearchInErrorList) {
            if (!textToShow.isEmpty()) {
                textToShow += ValidationErrorList.LINE_SEPARATOR;
            }
            textToShow = getDebuggingString(textToShow);
        }
        return textToShow;
    }

    private String getDebuggingString(String textToShow) {
        return textToShow + "currentSearch: " + currentSearch.toString() + " ROTATE to refresh!";
    }

    private void unhideErrorListIfDebugging() {
        if (showCurrentSearchInErrorList) {
            tv_validationErrorList.setText(getDebuggingString(""));
            tv_validationErrorList.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Wipes every entry of the named preferences file with a synchronous commit.
     */
    public void clear(){
        SharedPreferences prefs = getSharedPreferences("BoOkItPrEfErEnCe", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
    private void runNextActivity(Search search) {

        // The summary package type is read before the wipe and written back after it, so it is the
        // only stored value kept.
        String type=GlobelPrefGetterSetter.getPackageTypeForSummery(this);
        clear();
        Log.e("DevLog11" , ""+GlobelPrefGetterSetter.getPackageTypeForSummery(this));
        GlobelPrefGetterSetter.setPackageTypeForSummery(this, type);
        Log.e("DevLog22" , ""+GlobelPrefGetterSetter.getPackageTypeForSummery(this));
        Log.d(LOG_TAG, "in SearchActivity.runNextActivity");
        Intent i;

        // The next screen follows currentSearch.tripType. FLIGHT opens the flight screen, while
        // HOTEL and every package open the hotel results, in the tablet or phone version. The
        // checkout type is stored to match.
        if (currentSearch.tripType.equals("FLIGHT")) {
            i = new Intent(getApplicationContext(), FlightOnlyActivity.class);
			GlobelPrefGetterSetter.setCheckOutType(this, CheckoutType.FLIGHT);
        } else if (currentSearch.tripType.equals("HOTEL")) {
            if(getResources().getBoolean(R.bool.isTablet)){
                i = new Intent(getApplicationContext(), HotelResultActivityTablet.class);
            }else{
                i = new Intent(getApplicationContext(), HotelResultActivityPhone.class);

            }
			GlobelPrefGetterSetter.setCheckOutType(this, CheckoutType.HOTEL);
        } else { // package search
            if(getResources().getBoolean(R.bool.isTablet)){
                i = new Intent(getApplicationContext(), HotelResultActivityTablet.class);
            }else{
                i = new Intent(getApplicationContext(), HotelResultActivityPhone.class);

            }
			GlobelPrefGetterSetter.setCheckOutType(this, CheckoutType.PACKAGE);
        }

        // Earlier results are cleared and the new search is stored before the next screen starts.
        AppResultData.getInstance().clear();

        GlobelPrefGetterSetter.setSearchChanged(this, "true");
        GlobelPrefGetterSetter.setSearchChangedChange(this, "true");
        GlobelPrefGetterSetter.setSearchObj(this, (Search) search);
        GlobelPrefGetterSetter.setPackageType(this, search.packageType);
        GlobelPrefGetterSetter.setSearchId(this, search.id);
        startActivity(i);
    }

    /**
     * Saves the three location texts as typed, then reads the whole form into currentSearch and
     * serialises it. onCreate reads both back on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putString("hotel_search",tv_hotelLocation.getText().toString());
        savedState.putString("from_location",tv_flightFromLocation.getText().toString());
        savedState.putString("to_location",tv_flightToLocation.getText().toString());

        Log.d(LOG_TAG, "in SearchActivity.onSaveInstanceState");

        updateCurrentSearchFromUI();
        savedState.putSerializable(PreferencesConnector.SEARCH_KEY, currentSearch);
    }

    /**
     * Falls back to a new Search when the bundle holds none.
     */
    private void getSavedInfoAboutThisSearch(Bundle savedState) {
        Log.d(LOG_TAG, "In SearchActivity.getSavedInfoAboutThisSearch");

        ArrayList<String> keyList = new ArrayList<String>(savedState.keySet());
        Log.d(LOG_TAG, "keys in savedState are: " + keyList.toString());
        currentSearch = (Search) savedState.getSerializable(PreferencesConnector.SEARCH_KEY);

        if (currentSearch != null) {
            Log.d(LOG_TAG, "got currentSearch from bundle");
        } else {
            Log.d(LOG_TAG, "no saved search found, will create new");
            currentSearch = new Search();
        }
        Log.d(LOG_TAG, "currentSearch from savedState: " + currentSearch.toString());
    }

    /**
     * Opens a picker preselected with the current tag. The chosen index 0 to 3 sets the label
     * ("Not Specified", 21, 25 or 61) and is stored as the tag, which updateCurrentSearchFromUI
     * maps to the age.
     */
    public void onDriversClick(View view) {
        final DialogFragment f = NumberDialogFragment.newInstance(new NumberDialogFragment.NumberDialogInterface() {
            @Override
            public void selectItem(int age) {
                getResources().getStringArray(R.array.car_driver_ages);
                if(age==0){
                    driverAgeView.setDriverAgeText("Not Specified");
                }else  if(age==1){
                    driverAgeView.setDriverAgeText("21");
                }else  if(age==2){
                    driverAgeView.setDriverAgeText("25");
                }else  if(age==3){
                    driverAgeView.setDriverAgeText("61");
                }
                driverAgeView.setTag(age);
            }
        });

        Bundle args = new Bundle();
        args.putInt("driverAge",(int) driverAgeView.getTag());
        f.setArguments(args);

        f.setRetainInstance(true);
        f.show(getFragmentManager(), "dialog");
    }


    /**
     * Stops the location search threads when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "In SearchActivity.onDestroy");
        shutDownSearchThreads();
    }

    private void shutDownSearchThreads() {
        tv_flightFromLocation.stopSearchThread();
        tv_flightToLocation.stopSearchThread();
        tv_hotelLocation.stopSearchThread();
    }

    /**
     * A failed search dismisses the progress dialog and shows the message. After the user closes
     * the alert, the error code goes to ErrorHelper.processFatalErrors.
     */
    @Override
    public void onError(final ErrorMessage errorMessage) {
        if (gettingInfoProgressDialog != null) {
            gettingInfoProgressDialog.dismiss();
        }
        final Activity activity = this;
        ErrorDialog.showErrorAlert(this, errorMessage.message,
                new ErrorDialog.AfterError() {
                    @Override
                    public void afterError() {
                        ErrorHelper.processFatalErrors(activity, errorMessage.code);
                    }
                }
        );
    }
    /**
     * When the activity is reused, setIntent makes the new searchType the one that is read. The
     * fields are cleared and the form is rebuilt. Because listeners are attached by now, the
     * setChecked calls also run onClickToggleListener.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        tv_flightFromLocation.clear();
        tv_flightToLocation.clear();
        tv_hotelLocation.clear();
        tv_carPickupLocation.setText("");
        setTogglesBasedOnSearchTypeFromHomeScreen();
        adjustCurrentSearchBasedOnToggles();
        customizeUIBasedOnToggles();
        currentSearch.fromLocation ="";
        currentSearch.fromId ="";
        currentSearch.toLocation ="";
        currentSearch.toId ="";
    }

    /**
     * True until the first nearest-airport lookup finishes. Nothing sets it back to true, so only
     * each new activity instance performs the lookup.
     */
    private boolean waitingForNearestAirport = true;

    private boolean stillNeedInfoFromServer() {
        return waitingForNearestAirport;
    }

    /**
     * Shows the shared progress dialog, which cannot be cancelled, for the duration of the
     * nearest-airport lookup.
     */
    void getMemberAndNearestAirportInfo() {
        Log.d(LOG_TAG, "in getMemberAndNearestAirportInfo");
        if (stillNeedInfoFromServer()) {
            gettingInfoProgressDialog = new ProgressDialog(this);
            gettingInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            gettingInfoProgressDialog.setCancelable(false);
            gettingInfoProgressDialog.setMessage(getString(R.string.loading_msg));
            gettingInfoProgressDialog.show();
            getNearestAirportBasedOnGPSLocation();
        }
    }

    /**
     * Looks up locations near the device's last known position. The first one is saved as the last
     * known GPS location and the origin field's list is refreshed. Success, an SSL error and an
     * error all end by dismissing the dialog.
     */
    private void getNearestAirportBasedOnGPSLocation() {
        String latLong = getLatLongString();
        // Without a position there is nothing to look up, so the dialog is dismissed right away.
        if (latLong.isEmpty()) {
            Log.w(LOG_TAG, "no lat/long retrieve, bypassing call to get nearest airport");
            dismissProgressDialogWhenDone();
        } else {
            List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>(1);
            paramList.add(new BasicNameValuePair("search", latLong));
            FTTRestAPI.GetLocationListTask latLongLocationTask = new FTTRestAPI.GetLocationListTask(new FTTRestAPI.GetLocationListCallback() {
                @Override
                public void processResponse(int statusCode, ErrorMessage errorMessage, List<Location> locationList) {
                    Log.d(LOG_TAG, String.format("in processResponse with statusCode = %d", statusCode));
                    if (locationList != null && !locationList.isEmpty()) {
                        Location nearestLocation = locationList.get(0);
                        Log.d(LOG_TAG, String.format("nearest location: " + nearestLocation.toString()));
                        BIUtility.saveLastKnownGpsLocation(nearestLocation);
                        tv_flightFromLocation.refreshLocList();
                    } else {
                        Log.w(LOG_TAG, "attempt to get location list based on gps coordinates returned success but no locations");
                    }
                    dismissProgressDialogWhenDone();
                }

                @Override
                public void onSSLError() {
                    Log.e(LOG_TAG, "attempt to get location list based on gps coordinates failed with ssl error");
                    dismissProgressDialogWhenDone();
                }

                @Override
                public void onError(ErrorMessage errorMessage) {
                    Log.e(LOG_TAG, "attempt to get location list based on gps coordinates failed: " + errorMessage.toString());
                    dismissProgressDialogWhenDone();
                }
            });
            latLongLocationTask.execute(paramList);
        }
    }

    /**
     * Clears the waiting flag and dismisses gettingInfoProgressDialog, the same field that
     * executeInitialSearch later reuses.
     */
    private void dismissProgressDialogWhenDone() {
        waitingForNearestAirport = false;
        if (!stillNeedInfoFromServer()) {
            gettingInfoProgressDialog.dismiss();
        }
    }

    /**
     * Returns "lat,long" from the network provider's last known location, or an empty string when
     * it is missing. On API 23 and later it also returns empty when neither fine nor coarse
     * location permission is granted.
     */
    private String getLatLongString() {
        String latLong = "";
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if( Build.VERSION.SDK_INT >= 23){
            if (lm != null && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return latLong;
            }
        }

        if (lm != null) {
            android.location.Location gpsLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gpsLocation != null) {
                double latitude = gpsLocation.getLatitude();
                double longitude = gpsLocation.getLongitude();
                latLong = latitude + "," + longitude;
            } else {
                Log.w(LOG_TAG, "gps call to get location failed");
            }
        } else {
            Log.w(LOG_TAG, "gps call to get locationManager service failed");
        }
        return latLong;
    }

    /**
     * Passes the starting minute as a step index, for example 0 becomes 0 and 30 would become 1.
     * onTimeChanged here only logs each change.
     */
    private class SearchTimePickerDialog extends TimePickerDialog {
        public SearchTimePickerDialog(Context context, OnTimeSetListener callBack,
                                      int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            Log.d(LOG_TAG, String.format("SearchTimePickerDialog: %d, %d", hourOfDay, minute));
        }
    }

    /**
     * Same visibility rule as textWatcher, applied to the flight origin field and its clear icon.
     */
    TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(tv_flightFromLocation.getText().toString().trim().length()>0){
                if(tv_flightFromLocation.getVisibility()==View.VISIBLE)
                    iv_flightFromLocation.setVisibility(View.VISIBLE);
            }
            else
                iv_flightFromLocation.setVisibility(View.GONE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(tv_flightFromLocation.getText().toString().trim().length()>0){
                if(tv_flightFromLocation.getVisibility()==View.VISIBLE)
                    iv_flightFromLocation.setVisibility(View.VISIBLE);
            }
            else
                iv_flightFromLocation.setVisibility(View.GONE);
        }
    };
    /**
     * Same visibility rule as textWatcher, applied to the flight destination field and its clear
     * icon.
     */
    TextWatcher textWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(tv_flightToLocation.getText().toString().trim().length()>0){
                if(tv_flightToLocation.getVisibility()==View.VISIBLE)
                    iv_flightToLocation.setVisibility(View.VISIBLE);
            }
            else
                iv_flightToLocation.setVisibility(View.GONE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(tv_flightToLocation.getText().toString().trim().length()>0){
                if(tv_flightToLocation.getVisibility()==View.VISIBLE)
                    iv_flightToLocation.setVisibility(View.VISIBLE);
            }
            else
                iv_flightToLocation.setVisibility(View.GONE);
        }
    };
}
