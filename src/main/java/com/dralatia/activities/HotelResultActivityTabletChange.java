/*
 * Shows a hotel search's results on a tablet in two panes: a hotel list, and a map or hotel-detail
 * view. On start it fetches the search's hotel list and groups the hotel ids by connection. It
 * then cuts each group into small comma-joined batches and requests details five batches at a
 * time, using three counters to decide when to send more, when to wait for the user to scroll and
 * when the run is over. A filter from the filter screen switches to paged loading of 50 hotels per
 * page, driven by an endless scroll listener, and the map's area button runs a fresh search around
 * the map's center. The nested fragments are static classes that share static state with the
 * activity, chiefly the context, the hotels list, the result data and the list view, so they only
 * work between onCreate and onDestroy. The fragment tags "Map", "Hotel Detail", "Hotel List" and
 * "Hotel Room" are how the pieces find each other in the two containers.
 */
package com.dralatia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralatia.BIApplication;
import com.dralatia.BookitDatabase;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.RecentlyViewPojo;
import com.dralatia.adapter.HotelResultAdapter;
import com.dralatia.adapter.HotelRoomsAdapter;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.Hotel;
import com.dralatia.data.Image;
import com.dralatia.data.Location;
import com.dralatia.data.Rate;
import com.dralatia.data.Result;
import com.dralatia.data.Room;
import com.dralatia.data.Search;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppRate;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.data.appResultData.MapResultData;
import com.dralatia.helpers.ErrorHelper;
import com.dralatia.helpers.HTMLHelper;
import com.dralatia.helpers.ImageLoaderHelper;
import com.dralatia.helpers.PullThreeScrollListener;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.dralatia.utilities.Sort;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.optimizely.Optimizely;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Activity Called While Get the results from Server
 */
public class HotelResultActivityTabletChange extends FragmentActivity implements FTTRestAPI.InitialSearchCallback, FTTRestAPI.GetResultsBySearchIdMapCallback {

    /**
     * Hotel entries from the list response, in response order, each carrying its index as
     * priority. setupListView copies those priorities onto the matching AppHotel objects, so the
     * shown list keeps the server's order however the batches arrive.
     */
    public static ArrayList<HotelPOJO> arrList = null;
    /**
     * Used As an Activity context
     */
    static Activity context = null;
    /**
     * Used As a Footer View
     */
    static View pullThreeFooterView;
    /**
     * Used As a Header Text
     */
    static TextView tvHeader = null;
    /**
     * Used As a ToggleButton for List Switching
     */
    static SegmentedGroup resultToggle = null;
    /**
     * Bar holding the sort and filter controls. onDisplayHotelRoom hides it while rooms are shown,
     * and onBackPressed shows it again.
     */
    static RelativeLayout subbar = null;
    /**
     * Results task of the map-area search. processResponse(FTTHttpResponse, Search) starts it, and
     * its outcome arrives in processResponse(int, ErrorMessage).
     */
    static FTTRestAPI.GetResultsBySearchIdTaskMap maptask;
    /**
     * Initial search task started by executeInitialSearch, with this activity as its callback.
     */
    static FTTRestAPI.InitialSearchTask task;
    /**
     * Used As a Hotel Name For Header
     */
    static String hotelNameForHeader = null;
    static TextView text_filter = null;
    /**
     * Sort spinner. Its selected position is passed straight to HotelListFragment.sortResultBy,
     * where 0 means the loaded order is kept.
     */
    static Spinner sort_filter = null;
    /**
     * Used As a Button For Showing Result in the Particular Area
     */
    static Button show_hotels_in_this_area = null;
    /**
     * Used for Filter Saving
     */
    static Bundle savedFilter = null;
    /**
     * Progress dialog of the map-area search. hotelInThisArea shows it, and the location and
     * search callback paths dismiss it.
     */
    static ProgressDialog gettingInfoProgressDialog = null;
    /**
     * Result data cached by HotelListFragment when it builds an adapter. updateFilterResult clears
     * it, and the name watcher writes the typed filter text into it.
     */
    private static AppResultData appResultData = null;
    /**
     * Used As a Arraylist of Apphotel's
     */
    private static ArrayList<AppHotel> hotels = null;
    /**
     * Used As a Filter String
     */
    private static String filter = "";
    /**
     * Text form of the filter used by the last paged request, written just before that request is
     * queued. Since "" + null gives "null", a null filter is stored as text that does not contain
     * "filter". setupListView reads a null value here as meaning no paged request has run yet.
     */
    private static String checkfilters = null;
    /**
     * The "Searching Hotels" dialog. Each showProgressDialog call replaces it, so only the latest
     * dialog can be dismissed through this field.
     */
    ProgressDialog progressDialog = null;
    /**
     * Total number of batches built by LoadBackgroundData. A run ends when serviceDetailValue
     * reaches this number.
     */
    int serviceCallNumber = 0;
    /**
     * Number of detail requests sent so far in this run. It rises by one per GetPullHotelDetails
     * call made from LoadBackgroundData and callMoreMethod.
     */
    int serviceCallValue = 0;
    /**
     * Number of detail requests answered so far, successes and errors alike. When it equals
     * serviceCallValue nothing is in flight; onBackPressed and the list click test exactly this
     * before cancelling requests.
     */
    int serviceDetailValue = 0;
    /**
     * Stays true until some batch adds results. When a run ends it selects the empty view (true)
     * or the name filter (false).
     */
    boolean datacome = true;
    /**
     * Batches not yet sent, head first. Each ServicePojo holds one comma-joined id string.
     */
    ArrayList<ServicePojo> servicePojoArrayList = new ArrayList<ServicePojo>();
    /**
     * Makes sure the load-more scroll listener is installed at most once per activity instance, by
     * whichever response first finds the list full enough.
     */
    boolean scrollListnerAdded = false;

    /**
     * Static so that RoomDetailsFragment's select button can call it after storing the room and
     * result ids. It records two preference flags through the static context and then finishes
     * this screen.
     */
    public static void launchPackageSummary() {
        GlobelPrefGetterSetter.setSPECIALCHEK(context, "true");
        GlobelPrefGetterSetter.setHANDLEITINARYORIENTATION(context, "false");
        context.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling before the statics are cleared keeps queued responses from reaching handlers
        // that read those fields.
        BIApplication.getInstance().cancelPendingRequests("req");
        // These statics outlive this instance, so they are cleared here to drop references to its
        // views and data.
        arrList = null;
        context = null;
        appResultData = null;
        hotels = null;
        filter = null;
        checkfilters = null;
        resultToggle = null;
        show_hotels_in_this_area = null;
        text_filter = null;
        tvHeader = null;
        sort_filter = null;
        subbar = null;
        // The dialog is dismissed before the field is dropped, so a dialog still showing does not
        // outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        savedFilter = null;
        hotelNameForHeader = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are stored in static fields before the fragments are created, because the fragment
        // code and the network handlers read these fields instead of finding views themselves.
        context = this;
        setContentView(R.layout.activity_aaa_searchresulttablet);
        // Inflated without a parent because the load-more scroll listener attaches it later as a
        // list footer, and it is removed again when loading stops.
        pullThreeFooterView = (View) LayoutInflater.from(context)
                .inflate(
                        R.layout.hotel_footer,
                        null);

        // Created before the list fragment's view, since HotelListFragment.onCreateView builds its
        // adapter over this list and setupListView later refills the same object.
        hotels = new ArrayList<AppHotel>();


        tvHeader = (TextView) findViewById(R.id.textView);

        subbar = (RelativeLayout) findViewById(R.id.subbar);

        sort_filter = (Spinner) findViewById(R.id.sort_filter);
        text_filter = (TextView) findViewById(R.id.text_filter);
        show_hotels_in_this_area = (Button) findViewById(R.id.show_hotels_in_this_area);


        resultToggle = (SegmentedGroup) findViewById(R.id.hotelResultToggle);
        // Ignores which button was checked and just flips the detail pane. A "Map" fragment is
        // replaced by a detail of the hotel whose id is stored in preferences, and anything else
        // is replaced by a map in single mode.
        resultToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.fragment_hotel_detail);
                if (fragment.getTag().equalsIgnoreCase("Map")) {

                    // Swap the map for the details of the selected hotel
                    HotelNewDetailFragment resultFragment = new HotelNewDetailFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_hotel_detail, resultFragment, "Hotel Detail");

                    // Commit the transaction
                    transaction.commit();
                } else {
                    // Single mode makes the new map show only the stored hotel, once the map is
                    // ready, instead of all results.
                    MapFragment mapFragment = new MapFragment(true);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    // Swap the hotel details for a map of the selected hotel
                    transaction.replace(R.id.fragment_hotel_detail, mapFragment, "Map");
                    // Commit the transaction
                    transaction.commit();
                }
            }
        });


        // Entries come from R.array.hotel_sort_filter, and each entry's position is the sort code
        // handled by HotelListFragment.sortResultBy.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.hotel_sort_filter));
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        sort_filter.setAdapter(adapter);
        // Starts on position 0, the entry that leaves the results in loaded order.
        sort_filter.setSelection(0, false);


        sort_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // The analytics hit is sent for every selection, position 0 included. Only
                // positions other than 0 sort the list and log the extra interaction event.
                BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Results Sort").setAction("Sort By").setLabel("Sort By " + (String) parent.getItemAtPosition(position)).setValue(0).build());
                if (position != 0) {
                    HotelListFragment.sortResultBy(position);
                    BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction", "BookItAnalyticsEventActionSort     Hotels", (String) parent.getItemAtPosition(position), null);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        tvHeader.setText("Hotels");

        // The map goes into the detail pane and the list into the result pane in a single
        // transaction. Their tags are what the toggle, the back handling and setupListView look
        // for.
        MapFragment mapFragment = new MapFragment();
        HotelListFragment listFragment = new HotelListFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        transaction.replace(R.id.fragment_hotel_detail, mapFragment, "Map");
        transaction.replace(R.id.fragment_hotel_result, listFragment, "Hotel List");
        transaction.commit();

        // Starts the connection-wise detail load; its responses fill the list fragment created
        // above.
        getConnectionWiseHotelListings();
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelResults");


    }

    /**
     * Reuses an existing back-stack entry named after the fragment's class if there is one;
     * popping back to it with flags 0 keeps that entry itself. Otherwise it replaces the detail
     * pane and pushes a new entry under that name.
     */
    private void replaceFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        if (!fragmentPopped) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.fragment_hotel_detail, fragment);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {

        // Batches still loading are left to answer: a cancelled one never would. onDestroy
        // cancels them.
        if (serviceDetailValue == serviceCallValue) {
            BIApplication.getInstance().cancelPendingRequests("req");
        }

        // The result pane normally shows "Hotel List", or "Hotel Room" after onDisplayHotelRoom
        // has added the room list on top. Only the plain list finishes the screen.
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.fragment_hotel_result);
        String tag = fragment.getTag();
        if (tag.equalsIgnoreCase("Hotel List")) {
            finish();
        } else {
            subbar.setVisibility(RelativeLayout.VISIBLE);
            if (tag.equalsIgnoreCase("Hotel Room")) {
                tvHeader.setText("Hotels");
            }
            // Pops the "Hotel Room" entry, which removes both room fragments that
            // onDisplayHotelRoom added in one transaction and shows the list and detail again.
            getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Button handler from the layout. Loading is stopped before the filter screen opens: the
     * bottom spinner is hidden, the name filter is shown and every "req" request is cancelled.
     */
    public void onClickFilter(View view) {



        HotelListFragment.editText.setVisibility(View.VISIBLE);
        HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
        BIApplication.getInstance().cancelPendingRequests("req");

        Intent filter = new Intent(HotelResultActivityTabletChange.this, HotelFilterActivityChange.class);

        // The bundle saved from the last filter result lets the filter screen reopen with the same
        // choices. It is null on the first visit.
        filter.putExtra("filter", savedFilter);

        // Request code 0 is what onActivityResult treats as a filter result.
        startActivityForResult(filter, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {

            // Request code 1 comes from the review screen. HotelNewDetailFragment starts that
            // screen through this activity, so its result lands here rather than in the fragment.
            if (requestCode == 1) {
                boolean showRoom = data.getBooleanExtra("showRoom", false);
                if (showRoom) {
                    // Relies on the detail fragment still being in the detail pane, since the
                    // review screen was opened from it.
                    HotelNewDetailFragment resultFragment = (HotelNewDetailFragment) getSupportFragmentManager()
                            .findFragmentByTag("Hotel Detail");
                    resultFragment.onDisplayHotelRoom();
                }
            } else {
                if (requestCode == 0) {
                    String filter = data.getStringExtra("filter");
                    Log.e("Dotsquares", "filter: " + filter);


                    // A failure reading the bundle is only logged, and the previous savedFilter
                    // stays in place.
                    try {
                        savedFilter = data.getBundleExtra("savedFilter");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // Reloads when either a filter string or a saved bundle arrives, so a returned
                    // bundle triggers a reload even when the filter string is empty.
                    if (!TextUtils.isEmpty(filter) || savedFilter != null) {
                        updateFilterResult(filter);
                    }
                }
            }
        }

    }

    /**
     * Switches the screen to paged loading with the given filter. Pending requests are dropped,
     * the list is emptied, the shared results are cleared and the filter is stored for
     * GetNormalHotel to append to its URL.
     */
    public void updateFilterResult(String filter) {


        BIApplication.getInstance().cancelPendingRequests("req");
        HotelListFragment.mListView.setAdapter(null);
        appResultData.clear(true);

        HotelResultActivityTabletChange.filter = filter;

        // Whatever the detail pane shows, it ends up as an empty map: an existing map is cleared,
        // otherwise a new map replaces the detail.
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.fragment_hotel_detail);
        if (fragment.getTag().equalsIgnoreCase("Map")) {

            Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
            ((MapFragment) resultFragment).clearMap();
        } else {


            MapFragment mapFragment = new MapFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_hotel_detail, mapFragment, "Map");
            transaction.commit();
        }
        // The toggle stays hidden until a hotel is picked again, since no hotel of the new results
        // is selected yet.
        resultToggle.setVisibility(View.GONE);
        // Page 1 also resets the list, installs the endless scroll listener and shows the progress
        // dialog.
        fetchData(1);
    }

    void getConnectionWiseHotelListings() {

        // Entry point of the connection-wise load.
        LoadBackgroundData();

    }

    // Append more data into the adapter
    private void fetchData(int page) {

        // The page comes from EndlessScrollListener, which asks for currentPage + 1, or is 1 when
        // updateFilterResult calls this.
        GetNormalHotel(page);
    }


    /**
     * The dialog cannot be cancelled, so it blocks interaction while the first results load; the
     * window title is removed before it is shown.
     */
    private void showProgressDialog() {

        progressDialog = new ProgressDialog(HotelResultActivityTabletChange.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        progressDialog.setMessage("Searching Hotels ....");
        progressDialog.setCancelable(false);
        progressDialog.show();


    }

    //Call Method For Retrieving Grab Hotel Details
    void LoadBackgroundData() {

        // Requests the search's hotel list; the handler turns it into batches and sends the first
        // five. The search id is read from preferences on each call, so an id stored later by
        // processResponse changes the URLs of later requests.
        StringRequest myReq = new StringRequest(com.android.volley.Request.Method.GET,
                FTTRestAPI.getBookItURL() + "/api/search/" + GlobelPrefGetterSetter.getSearchIdChange(context) + "/list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        try {
                            // A parse error anywhere in this handler is only logged, so a
                            // malformed body changes nothing on screen.
                            JSONObject jObj = new JSONObject(result);

                            if (jObj.has("hotels")) {
                                // Parses the value's string form again, so "hotels" must hold a
                                // JSON array.
                                JSONArray jArrHotels = new JSONArray(jObj.get("hotels") + "");

                                if (jArrHotels.length() > 0) {

                                    arrList = new ArrayList<HotelPOJO>();

                                    for (int i = 0; i < jArrHotels.length(); i++) {

                                        JSONObject jObjHotel = jArrHotels.getJSONObject(i);
                                        HotelPOJO pojo = new HotelPOJO();

                                        // Both fields are read with get(), which throws for a
                                        // missing key; the catch below then handles it.
                                        pojo.setConnection(jObjHotel.get("connection").toString().trim() + "");
                                        pojo.setHotels(jObjHotel.get("hotel").toString().trim() + "");
                                        // The index in the response becomes the display priority,
                                        // so the first hotel listed sorts first.
                                        pojo.setPriority(i);

                                        arrList.add(pojo);
                                    }

                                    // HashMap keeps no insertion order, so arrName records
                                    // connections in order of first appearance. For example,
                                    // entries A:h1, B:h2, A:h3 give the groups A=[h1,h3] and
                                    // B=[h2] and the name order [A, B], which is the order the
                                    // batching loop walks.
                                    Map<String, List<HotelPOJO>> resultmap = new HashMap<String, List<HotelPOJO>>();
                                    ArrayList<String> arrName = new ArrayList<String>();

                                    for (HotelPOJO p : arrList) {

                                        List<HotelPOJO> list = resultmap.get(p.getConnection());
                                        if (list == null) {
                                            list = new ArrayList<HotelPOJO>();

                                            resultmap.put(p.getConnection(), list);
                                            arrName.add(p.getConnection());
                                        }
                                        list.add(p);
                                    }

                                    servicePojoArrayList = new ArrayList<ServicePojo>();

                                    // Split each connection's hotels into batches of three per detail request
                                    for (int i = 0; i < arrName.size(); i++) {

                                        ArrayList<String> arrEachGroup = new ArrayList<String>();
                                        List<HotelPOJO> groupList = resultmap.get(arrName.get(i));
                                        List<String> slist = null;
                                        String ServiceCallString = "";
                                        // j counts the hotels in the open batch. It starts at 3 so
                                        // that the first hotel opens a batch instead of closing
                                        // one.
                                        int j = 3;

                                        // Batches close at three hotels, except that the group's
                                        // last hotel is always appended first and closes whatever
                                        // batch is open. For seven ids h0 to h6: k=3 closes
                                        // "h0,h1,h2", and at k=6 h6 joins the open h3 to h5,
                                        // giving "h3,h4,h5,h6". Five ids give batches of three and
                                        // two, four ids give one batch of four, and a single id
                                        // gives a batch of one.
                                        for (int k = 0; k < groupList.size(); k++) {

                                            // On the last hotel j is forced to 3, so the branch
                                            // below always emits the open batch, even a batch of
                                            // one for a single-hotel group.
                                            if (k == groupList.size() - 1) {
                                                if (slist == null) {
                                                    slist = new ArrayList<String>();
                                                }
                                                slist.add(groupList.get(k).getHotels());
                                                j = 3;
                                            }

                                            if (j == 3) {

                                                if (slist != null) {

                                                    ServiceCallString = TextUtils.join(",", slist);

                                                    ServicePojo spojo = new ServicePojo();
                                                    // Records the loop index at which the batch was
                                                    // closed, for example 3 for the first batch of a
                                                    // group.
                                                    spojo.setServiceCount(k);
                                                    spojo.setServiceString(ServiceCallString);

                                                    servicePojoArrayList.add(spojo);

                                                    // serviceCallNumber ends up as the number of
                                                    // batches queued over all groups. The response handlers compare
                                                    // it with serviceDetailValue, the number of detail
                                                    // requests answered so far.
                                                    serviceCallNumber = servicePojoArrayList.size();
                                                    Log.e("Dotsquares", "serviceCallNumber : " + serviceCallNumber);
                                                }
                                                // After a batch is emitted, a new one starts with
                                                // the current hotel. On the last hotel this leftover
                                                // batch is never emitted, because that hotel already
                                                // went out with the previous batch.
                                                j = 0;
                                                slist = new ArrayList<String>();
                                                slist.add(groupList.get(k).getHotels());

                                                j++;

                                            } else {

                                                slist.add(groupList.get(k).getHotels());

                                                j++;
                                            }
                                        }

                                    }

                                    if (servicePojoArrayList != null && servicePojoArrayList.size() > 0) {

                                        Log.e("Dotsquares", "Service size :" + servicePojoArrayList.size());

                                        // The counters restart at zero for this run before the
                                        // first wave is sent.
                                        serviceCallValue = 0;
                                        serviceDetailValue = 0;


                                        // Sends at most the first five batches, and
                                        // serviceCallValue counts each one so the response
                                        // handlers can tell when this wave is fully answered. With
                                        // 12 batches, batches 0 to 4 are sent and serviceCallValue
                                        // becomes 5.
                                        for (int i = 0; i < 5; i++) {

                                            if (i < servicePojoArrayList.size()) {


                                                GetPullHotelDetails(servicePojoArrayList.get(i).getServiceString());
                                                serviceCallValue = serviceCallValue + 1;
                                            }

                                        }

                                        for (int i = 0; i < 5; i++) {
                                            if (i < servicePojoArrayList.size()) {
                                                servicePojoArrayList.remove(0);

                                            }
                                        }

                                        Log.e("Dotsquares", "Service size :" + servicePojoArrayList.size());
                                    }

                                } else {

                                    // An empty hotels array ends loading at once with the empty
                                    // state: setupListView(true) skips the rebuild and shows the
                                    // no-result handling.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog.hide();
                                    }

                                    HotelListFragment.setupListView(true);

                                }


                            } else {
                                // A body without a "hotels" key ends the same way as an empty
                                // array.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog.hide();
                                }

                                HotelListFragment.setupListView(true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed list request only closes the dialog; the list stays as it was.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.hide();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries a Basic authorization header built from a fixed name and
                // key. NO_WRAP keeps the Base64 text on one line, which a header value needs.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", String.format("Basic %s", Base64.encodeToString
                        (String.format("%s:%s", "Android", "YOUR_API_SECRET").getBytes(), Base64.NO_WRAP)));
                return headers;
            }

            // Volley only uses getParams for a request body, which a GET does not send, so this
            // empty map has no effect.
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };


        // The "req" tag is what every cancelPendingRequests call in this file targets.
        BIApplication.getInstance().addToRequestQueue(myReq, "req");
        // The dialog is shown after queueing. The handler dismisses it on an empty result, on an
        // error, or when the first batch with results arrives.
        showProgressDialog();

        BIUtility.saveMinPrice("1000");
        BIUtility.saveMaxPrice("0");

    }

    /**
     * Requests results for one batch of hotel ids and then updates the run's state. Every answer,
     * success or error, raises serviceDetailValue before any check, so a batch that fails or has
     * no hotels still counts toward the end of the run. After merging results, the handler ends
     * the run, sends the next wave, or waits for the user to scroll.
     */
    void GetPullHotelDetails(final String hotelstring) {

        StringRequest myReq = new StringRequest(com.android.volley.Request.Method.GET,

                FTTRestAPI.getBookItURL() + "/api/search/" + GlobelPrefGetterSetter.getSearchIdChange(context) + "?hotels=" + hotelstring,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        serviceDetailValue = serviceDetailValue + 1;


                        // Bodies that carry either marker are not parsed, but they are still
                        // counted.
                        if (!result.contains("HotelNotAvailable") && !result.contains("\"code\":\"Exception\"")) {
                            Log.e("Result : ", "" + result);

                            try {

                                AppResultData ard = null;
                                ArrayList<Result> resultList = null;

                                // Results are read only when the body parses as an ErrorMessage
                                // whose message is empty.
                                if (ErrorMessage.fromJSON(result) != null) {
                                    if (ErrorMessage.fromJSON(result).message.isEmpty()) {

                                        JSONObject jObjResult = new JSONObject(result);
                                        JSONArray jsonArrayresults = jObjResult.getJSONArray("results");

                                        if (jsonArrayresults.length() > 0) {

                                            ard = AppResultData.getInstance();
                                            // Result.fromJSON is called with true here, while the
                                            // paged loader uses the one-argument form.
                                            resultList = Result.fromJSON(result, true);

                                            if (resultList.size() > 0) {

                                                // Once any batch brings results, the end of the run
                                                // shows the name filter instead of the empty view.
                                                datacome = false;
                                                // The false flag is the one the paged loader passes
                                                // for pages after the first; page 1 passes true.
                                                ard.refresh(resultList, false);
                                                HotelListFragment.setupListView(false);
                                                // The first batch with results closes the dialog and
                                                // switches to the small bottom spinner, since other
                                                // batches may still be loading.
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                    progressDialog.hide();
                                                    HotelListFragment.pb_spinner_loader.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        } else {

                                            Log.e("test", "test");
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // When serviceCallNumber equals serviceDetailValue, the run ends. The empty
                        // view is shown if nothing arrived; otherwise the name filter is shown.
                        // The footer and scroll listener are removed so no further loads are
                        // triggered.
                        if (serviceCallNumber == serviceDetailValue) {
                            if (datacome) {
                                HotelListFragment.resetData();
                                AppResultData.getInstance().clear();
                                HotelListFragment.setupListView(true);
                                HotelListFragment.editText.setVisibility(View.GONE);
                            } else {
                                HotelListFragment.editText.setVisibility(View.VISIBLE);
                            }

                            HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
                            if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                                try {
                                    HotelListFragment.mListView.removeFooterView(pullThreeFooterView);
                                } catch (Exception e) {


                                }
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog.hide();
                            }
                            HotelListFragment.mListView.setOnScrollListener(null);
                        } else {

                            // Reached while the run is not over. It acts only when every sent
                            // request has been answered, meaning the current wave is done and
                            // batches are still queued.
                            if (serviceDetailValue == serviceCallValue) {

                                if (HotelListFragment.mListView.getAdapter() != null) {

                                    // Fewer than six rows cannot fill the screen enough for
                                    // scrolling to trigger a load, so the next wave is sent at
                                    // once. For example, if five batches are answered and leave
                                    // four rows, callMoreMethod sends up to five more and
                                    // serviceCallValue goes from 5 to 10.
                                    if (HotelListFragment.mListView.getAdapter().getCount() < 6) {

                                        callMoreMethod();

                                    } else {

                                        // With six or more rows, loading pauses: the spinner and
                                        // footer are removed and the name filter comes back.
                                        HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
                                        HotelListFragment.editText.setVisibility(View.VISIBLE);

                                        if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                                            try {
                                                HotelListFragment.mListView.removeFooterView(pullThreeFooterView);
                                            } catch (Exception e) {

                                            }
                                        }
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog.hide();
                                        }
                                        if (!scrollListnerAdded) {

                                            scrollListnerAdded = true;
                                            // Installed once; its onLoadMore asks for the next
                                            // wave when the user reaches the end of the list.
                                            HotelListFragment.mListView.setOnScrollListener(new PullThreeScrollListener() {
                                                @Override
                                                public void onLoadMore(int page, int totalItemsCount) {

                                                    // Loads only while the name filter is empty, since
                                                    // the end of a filtered list is not the end of the
                                                    // loaded results.
                                                    if (HotelListFragment.editText.getText().toString().trim().equalsIgnoreCase("")) {

                                                        if (HotelListFragment.mListView.getFooterViewsCount() == 0) {
                                                            // The footer is added with no data and marked not
                                                            // selectable, so it only shows loading at the end of
                                                            // the list.
                                                            HotelListFragment.mListView.addFooterView(pullThreeFooterView, null, false);

                                                        }

                                                        if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                                                            try {
                                                                pullThreeFooterView.setVisibility(View.VISIBLE);
                                                            } catch (Exception error) {

                                                            }
                                                        }
                                                        callMoreMethod();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // No adapter yet means no rows are shown, so the next wave is
                                    // sent at once.
                                    callMoreMethod();
                                }
                            }
                        }

                        // Once the queue has been drained and every request has answered, this
                        // block finishes the run the same way as the check above.
                        if (servicePojoArrayList.size() == 0 && serviceDetailValue == serviceCallValue) {
                            if (datacome) {
                                HotelListFragment.resetData();
                                AppResultData.getInstance().clear();
                                HotelListFragment.setupListView(true);
                                HotelListFragment.editText.setVisibility(View.GONE);
                            } else {
                                HotelListFragment.editText.setVisibility(View.VISIBLE);
                            }

                            HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
                            if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                                try {
                                    HotelListFragment.mListView.removeFooterView(pullThreeFooterView);
                                } catch (Exception e) {


                                }
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog.hide();
                            }
                            HotelListFragment.mListView.setOnScrollListener(null);
                        }

                        Log.e("Dotsquares", "test1");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // An error answer counts exactly like a success, so a failed batch cannot stall
                // the run. The rest of this handler repeats the success path's decisions without
                // merging any results.
                serviceDetailValue = serviceDetailValue + 1;


                if (serviceCallNumber == serviceDetailValue) {
                    if (datacome) {
                        HotelListFragment.resetData();
                        AppResultData.getInstance().clear();
                        HotelListFragment.setupListView(true);
                        HotelListFragment.editText.setVisibility(View.GONE);
                    } else {
                        HotelListFragment.editText.setVisibility(View.VISIBLE);
                    }

                    HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
                    if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                        try {
                            HotelListFragment.mListView.removeFooterView(pullThreeFooterView);
                        } catch (Exception e) {


                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog.hide();
                    }
                    HotelListFragment.mListView.setOnScrollListener(null);
                } else {

                    if (serviceDetailValue == serviceCallValue) {

                        if (HotelListFragment.mListView.getAdapter() != null) {

                            if (HotelListFragment.mListView.getAdapter().getCount() < 6) {
                                callMoreMethod();

                            } else {

                                HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
                                HotelListFragment.editText.setVisibility(View.VISIBLE);

                                if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                                    try {
                                        HotelListFragment.mListView.removeFooterView(pullThreeFooterView);
                                    } catch (Exception e) {


                                    }
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog.hide();
                                }

                                if (!scrollListnerAdded) {
                                    scrollListnerAdded = true;
                                    HotelListFragment.mListView.setOnScrollListener(new PullThreeScrollListener() {

                                        @Override
                                        public void onLoadMore(int page,
                                                               int totalItemsCount) {

                                            if (HotelListFragment.editText.getText().toString().trim().equalsIgnoreCase("")) {

                                                if (HotelListFragment.mListView.getFooterViewsCount() == 0) {
                                                    HotelListFragment.mListView.addFooterView(pullThreeFooterView, null, false);
                                                }

                                                if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                                                    try {
                                                        pullThreeFooterView.setVisibility(View.VISIBLE);
                                                    } catch (Exception error) {

                                                    }
                                                }
                                                callMoreMethod();
                                            }

                                        }
                                    });
                                }
                            }
                        } else {
                            callMoreMethod();

                        }
                    }
                }
                if (servicePojoArrayList.size() == 0 && serviceDetailValue == serviceCallValue) {
                    if (datacome) {
                        HotelListFragment.resetData();
                        AppResultData.getInstance().clear();
                        HotelListFragment.setupListView(true);
                        HotelListFragment.editText.setVisibility(View.GONE);
                    } else {
                        HotelListFragment.editText.setVisibility(View.VISIBLE);
                    }

                    HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
                    if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                        try {
                            HotelListFragment.mListView.removeFooterView(pullThreeFooterView);
                        } catch (Exception e) {


                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog.hide();
                    }
                    HotelListFragment.mListView.setOnScrollListener(null);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", String.format("Basic %s", Base64.encodeToString
                        (String.format("%s:%s", "Android", "YOUR_API_SECRET").getBytes(), Base64.NO_WRAP)));
                return headers;
            }

            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };


        BIApplication.getInstance().addToRequestQueue(myReq, "req");


        // The name filter stays hidden while this request is pending; the response handlers show
        // it again.
        HotelListFragment.editText.setVisibility(View.GONE);


    }

    /**
     * Sends up to the first five queued batches, adding one to serviceCallValue per send, and then
     * removes entries from the head of the queue. A null or empty queue does nothing.
     */
    void callMoreMethod() {

        if (servicePojoArrayList != null && servicePojoArrayList.size() > 0) {

            Log.e("Dotsquares", "Service size :" + servicePojoArrayList.size());

            for (int i = 0; i < 5; i++) {

                if (i < servicePojoArrayList.size()) {


                    GetPullHotelDetails(servicePojoArrayList.get(i).getServiceString());
                    serviceCallValue = serviceCallValue + 1;
                }

            }
            for (int i = 0; i < 5; i++) {
                if (i < servicePojoArrayList.size()) {
                    servicePojoArrayList.remove(0);
                }
            }
            Log.e("Dotsquares", "Service size :" + servicePojoArrayList.size());
        }
    }

    // Remove icon/progress on bottom of list
    void GetNormalHotel(final int serviceCount) {

        // Together with the last line of this method, the net effect is that the bottom spinner
        // and the name filter are both hidden until the response arrives.
        HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
        HotelListFragment.editText.setVisibility(View.VISIBLE);

        // URL for one page of at most 50 hotels. For example, page 2 with filter "&x" gives
        // ".../hotels?hotelLimit=50&page=2&x", and a null filter adds nothing.
        StringRequest myReq = new StringRequest(com.android.volley.Request.Method.GET,

                FTTRestAPI.getBookItURL() + "/api/search" + "/" + GlobelPrefGetterSetter.getSearchIdChange(context) + "/hotels"
                        + "?hotelLimit=50"
                        + (serviceCount > 0 ? "&page=" + serviceCount : "") + (filter != null ? filter : ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {


                        // Page 1 starts from an empty list, whatever the outcome.
                        if (serviceCount == 1) {
                            HotelListFragment.resetData();
                        }

                        if (!result.contains("HotelNotAvailable") && !result.contains("\"code\":\"Exception\"")) {

                            AppResultData ard = null;
                            ArrayList<Result> resultList = null;

                            try {

                                ard = AppResultData.getInstance();
                                resultList = Result.fromJSON(result);

                                if (resultList.size() > 0) {

                                    // Page 1 replaces the shared results (true); later pages are
                                    // passed with false.
                                    if (serviceCount == 1) {
                                        ard.refresh(resultList, true);
                                    } else {
                                        ard.refresh(resultList, false);
                                    }
                                    HotelListFragment.setupListView(false);
                                    // Page 1 installs a new endless listener so page counting
                                    // starts fresh; later pages keep the same listener.
                                    if (serviceCount == 1) {
                                        HotelListFragment.mListView.setOnScrollListener(null);
                                        HotelListFragment.mListView.setOnScrollListener(new EndlessScrollListener() {


                                            @Override
                                            public void onLoadMore(int page,
                                                                   int totalItemsCount) {

                                                fetchData(page);
                                            }
                                        });
                                    }


                                    HotelListFragment.editText.setVisibility(View.VISIBLE);


                                }
                                // The dialog is only shown for page 1, so only page 1 closes it.
                                if (serviceCount == 1) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog.hide();
                                    }
                                }
                            } catch (Exception e) {


                            }


                        } else {

                            // No hotels on page 1 means an empty result. On a later page it means
                            // there are no more pages, so paging stops and the list keeps what it
                            // has.
                            if (serviceCount == 1) {
                                HotelListFragment.resetData();
                                AppResultData.getInstance().clear();
                                HotelListFragment.setupListView(true);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog.hide();
                                }
                            } else {
                                HotelListFragment.removeScrollListner();
                                HotelListFragment.setupListView(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page 1 empties both the list and the map; a failed later page stops
                // paging.
                if (serviceCount == 1) {
                    HotelListFragment.resetData();
                    AppResultData.getInstance().clear();
                    HotelListFragment.setupListView(true);
                    MapFragment.clearMap();
                } else {

                    HotelListFragment.editText.setVisibility(View.VISIBLE);
                    HotelListFragment.removeScrollListner();
                    HotelListFragment.setupListView(false);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.hide();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", String.format("Basic %s", Base64.encodeToString
                        (String.format("%s:%s", "Android", "YOUR_API_SECRET").getBytes(), Base64.NO_WRAP)));
                return headers;
            }

            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Recorded before the response arrives, so setupListView, called from the handlers, sees
        // this request's filter.
        checkfilters = "" + filter;
        BIApplication.getInstance().addToRequestQueue(myReq, "req");

        // Only the first page blocks the screen; later pages load while the user scrolls.
        if (serviceCount == 1) {

            showProgressDialog();

        }


        HotelListFragment.editText.setVisibility(View.GONE);


    }

    /**
     * Button handler for the button the map shows when no marker is in view. The map's center is
     * looked up as a location, the stored search is pointed at the nearest one and a new search
     * runs. If no location is found, an alert offers to redraw the current hotels.
     */
    public void hotelInThisArea(View v) {
        resultToggle.setVisibility(View.GONE);


        gettingInfoProgressDialog = new ProgressDialog(this);
        gettingInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        gettingInfoProgressDialog.setCancelable(false);
        gettingInfoProgressDialog.setMessage(getString(R.string.loading_msg));
        gettingInfoProgressDialog.show();


        LatLng center = MapFragment.getCenterCordinates();
        // Coordinates are sent as "lat,lng"; for example, a center at 40.5, -73.9 becomes
        // "40.5,-73.9".
        String latLong = center.latitude + "," + center.longitude;

        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>(1);
        paramList.add(new BasicNameValuePair("search", latLong));

        FTTRestAPI.GetLocationListTask latLongLocationTask = new FTTRestAPI.GetLocationListTask(new FTTRestAPI.GetLocationListCallback() {
            @Override
            public void processResponse(int statusCode, ErrorMessage errorMessage, List<Location> locationList) {
                Log.d("", String.format("in processResponse with statusCode = %d", statusCode));

                if (locationList != null && !locationList.isEmpty()) {

                    // The first location in the list is taken as the nearest.
                    Location nearestLocation = locationList.get(0);
                    Log.d("", String.format("nearest location: " + nearestLocation.toString()));
                    String display = nearestLocation.city + ", " + nearestLocation.state + ", " + nearestLocation.country;
                    String id = nearestLocation.id;


                    Search search = GlobelPrefGetterSetter.getSearchObjChange(context);

                    // Trip types other than "HOTEL" get their destination ids replaced. A "HOTEL"
                    // trip keeps its ids, and only its display text changes.
                    if (!search.tripType.equals("HOTEL")) {
                        search.toLocation = id;
                        search.toId = id;
                    }

                    search.search = display;
                    // Stored before the search because executeInitialSearch reads the search
                    // object back from preferences.
                    GlobelPrefGetterSetter.setSearchObjChange(context, search);
                    executeInitialSearch();

                } else {
                    Log.w("", "attempt to get location list based on gps coordinates returned success but no locations");

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("No Hotels Found");
                    builder.setMessage("No hotels found in this map area.");
                    // The OK button redraws the map from the results already held, so markers and
                    // camera return to the current hotels.
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Fragment resultFragment = (MapFragment) getSupportFragmentManager()
                                    .findFragmentByTag("Map");
                            ((MapFragment) resultFragment).updateMap(AppResultData.getInstance()
                                    .getNoMysteryFilteredHotels());

                        }
                    });
                    builder.show();
                    gettingInfoProgressDialog.dismiss();
                }
            }

            @Override
            public void onSSLError() {
                // An SSL failure only closes the dialog, without showing an alert.
                Log.e("", "attempt to get location list based on gps coordinates failed with ssl error");
                gettingInfoProgressDialog.dismiss();
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                Log.e("", "attempt to get location list based on gps coordinates failed: " + errorMessage.toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("No Hotels Found");
                builder.setMessage("No hotels found in this map area.");
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Fragment resultFragment = (MapFragment) getSupportFragmentManager()
                                .findFragmentByTag("Map");
                        ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());


                    }
                });
                builder.show();
                gettingInfoProgressDialog.dismiss();
            }
        });

        latLongLocationTask.execute(paramList);
    }

    private void executeInitialSearch() {

        // Builds the request parameters from the search stored in preferences. The result arrives
        // in processResponse(FTTHttpResponse, Search) because this activity is the task's
        // callback.
        HashMap paramsHashMap = GlobelPrefGetterSetter.getSearchObjChange(context).toParams();

        task = new FTTRestAPI.InitialSearchTask(this);
        Log.e("Dotsquares", "From: " + GlobelPrefGetterSetter.getSearchObjChange(context).fromLocation);
        task.execute(paramsHashMap);
    }

    @Override
    public void processResponse(FTTRestAPI.FTTHttpResponse fttHttpResponse, Search search) {
        Log.d("", "in SearchActivity.processResponse");

        if (fttHttpResponse.isSuccess()) {

            // Stores the new search id first; the request URLs in this file read it back from
            // preferences.
            GlobelPrefGetterSetter.setSearchIdChange(context, search.id);


            int page = 1;
            // page is fixed at 1, so the parameter is always "<id>/hotels?hotelLimit=50&page=1".
            String param = search.id + "/hotels" + "?hotelLimit=50"
                    + (page > 0 ? "&page=" + page : "") + "";

            maptask = new FTTRestAPI.GetResultsBySearchIdTaskMap(this);

            String s;
            // The second task argument is a timing name, chosen by whether the search includes a
            // flight.
            if (search.doesIncludeAFlight()) {
                s = "BookItAnalyticsTimingNamePackageResults";
            } else {
                s = "BookItAnalyticsTimingNameHotelResults";
            }

            maptask.execute(param, s);


        } else {
            Log.d("", "search failed, will show error message");

            if (gettingInfoProgressDialog != null) {
                gettingInfoProgressDialog.dismiss();
            }
            // On failure the area dialog is closed and the response's text is shown in an alert.
            showSearchError(fttHttpResponse.toString(), this);
        }

        Log.d("", "leaving SearchActivity.processResponse");
    }

    /**
     * Shows the given text in a plain alert whose OK button only closes it.
     */
    private void showSearchError(String errorMessage, Context context) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void processResponse(int statusCode, ErrorMessage errorMessage) {

        // The area dialog closes first, whatever the outcome.
        if (gettingInfoProgressDialog != null) {
            gettingInfoProgressDialog.dismiss();
        }

        // Only status 200 with a search and a non-empty result list replaces the results. Every
        // other path shows the same "No Hotels Found" alert, whose OK button redraws the map from
        // the results already held.
        if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("No Hotels Found");
            builder.setMessage("No hotels found in this map area.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Fragment resultFragment = (MapFragment) getSupportFragmentManager()
                            .findFragmentByTag("Map");
                    ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());

                }
            });
            builder.show();
        } else if (statusCode == HttpStatus.SC_OK) {

            if (MapResultData.getInstance() != null) {

                if (MapResultData.getInstance().getSearch() != null) {

                    Log.e("Dotsquares", "Size: " + MapResultData.getInstance().getResultListForUse().size());

                    // search is complete
                    if (MapResultData.getInstance().getResultListForUse().size() > 0) {


                        AppResultData ard = AppResultData.getInstance();
                        // Cleared before the refresh so that no hotel of the old search remains.
                        ard.clear();

                        ard.refresh(MapResultData.getInstance().getResultListForUse(), true);


                        // Detaches the old adapter so setupListView builds a new one over the new
                        // hotels.
                        HotelListFragment.resetData();


                        HotelListFragment.setupListView(false);
                        HotelListFragment.mListView.setOnScrollListener(null);
                        // A new endless listener restarts page counting for the new search;
                        // further pages go through fetchData with the new search id.
                        HotelListFragment.mListView.setOnScrollListener(new EndlessScrollListener() {


                            @Override
                            public void onLoadMore(int page,
                                                   int totalItemsCount) {

                                fetchData(page);
                            }
                        });


                        Fragment resultFragment = (MapFragment) getSupportFragmentManager()
                                .findFragmentByTag("Map");
                        ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
                        GlobelPrefGetterSetter.setSearchChangedChange(context, "true");
                    } else {
                        // search yielded no results
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("No Hotels Found");
                        builder.setMessage("No hotels found in this map area.");
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                Fragment resultFragment = (MapFragment) getSupportFragmentManager()
                                        .findFragmentByTag("Map");
                                ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());


                            }
                        });
                        builder.show();
                    }
                } else {
                    // search yielded no results
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("No Hotels Found");
                    builder.setMessage("No hotels found in this map area.");
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Fragment resultFragment = (MapFragment) getSupportFragmentManager()
                                    .findFragmentByTag("Map");
                            ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());

                        }
                    });
                    builder.show();
                }
            } else {
                // search yielded no results
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("No Hotels Found");
                builder.setMessage("No hotels found in this map area.");
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Fragment resultFragment = (MapFragment) getSupportFragmentManager()
                                .findFragmentByTag("Map");
                        ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());


                    }
                });
                builder.show();
            }
        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("No Hotels Found");
            builder.setMessage("No hotels found in this map area.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Fragment resultFragment = (MapFragment) getSupportFragmentManager()
                            .findFragmentByTag("Map");
                    ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());


                }
            });
            builder.show();
        }


    }

    @Override
    public void onError(ErrorMessage errorMessage) {

        // Only the "HotelNotAvailable" code is tracked; the alert is shown for every error.
        if (errorMessage.code.equals("HotelNotAvailable")) {

            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryError", "BookItAnalyticsEventActionHotelUnavailable", errorMessage.code, null);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Hotels Found");
        builder.setMessage("No hotels found in this map area.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Fragment resultFragment = (MapFragment) getSupportFragmentManager()
                        .findFragmentByTag("Map");
                ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());


            }
        });

        builder.show();

        // The area dialog may still be open from hotelInThisArea, so it is closed after the alert
        // appears.
        if (gettingInfoProgressDialog != null) {
            gettingInfoProgressDialog.dismiss();
            gettingInfoProgressDialog.hide();
        }
    }

    /**
     * Scroll listener that requests the next page when the list nears its end.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * Page last requested; it advances each time new rows appear after a request.
         */
        public int currentPage = 0;
        /**
         * True while a page is awaited. It starts true so that the first rows count as page 1
         * arriving.
         */
        public boolean loading = true;
        /**
         * How many rows before the end loading starts.
         */
        private int visibleThreshold = 5;
        /**
         * Row count seen after the last page arrived.
         */
        private int previousTotalItemCount = 0;
        /**
         * Page number the counter resets to when the list shrinks.
         */
        private int startingPageIndex = 0;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        /**
         * Lets a caller choose both the threshold and the page counting starts from.
         */
        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The list shrank, so start counting pages again
            if (totalItemCount < previousTotalItemCount) {
                currentPage = startingPageIndex;
                previousTotalItemCount = totalItemCount;
                // For an empty list, loading is set so that the next rows count as a page arriving
                // instead of triggering another request.
                if (totalItemCount == 0) {
                    loading = true;
                }
            }

            // The previous page has arrived
            if (loading && totalItemCount > previousTotalItemCount) {
                // Example with the default threshold: page 1 brings 50 rows, so loading clears and
                // currentPage becomes 1. With 10 rows visible starting at row 36, 50 - 10 = 40 <=
                // 36 + 5, so page 2 is requested.
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // Near the end and the server still has more hotels
            if (!loading && hotels.size() < AppResultData.getInstance().getPaginationTotalCount()
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // This only runs while fewer hotels are held than the server's pagination total,
                // so no request is made once every page is in. Setting loading right after makes
                // later scroll events wait for the new rows.
                onLoadMore(currentPage + 1, totalItemCount);
                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public abstract void onLoadMore(int page, int totalItemsCount);
    }

    /**
     * One entry of the list response: the connection it belongs to, the value of its "hotel" key
     * (setupListView compares it with AppHotel.id), and its response position as priority.
     */
    class HotelPOJO {

        private String connectionid;
        private String hotelsname;
        private int priority;


        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getConnection() {
            return connectionid;
        }

        public void setConnection(String connection) {
            this.connectionid = connection;
        }

        public String getHotels() {
            return hotelsname;
        }

        public void setHotels(String hotels) {
            this.hotelsname = hotels;
        }

    }

    /**
     * One detail request: the comma-joined hotel ids, and the loop index at which the batch was
     * closed.
     */
    class ServicePojo {

        private String serviceString;
        private int serviceCount;

        public String getServiceString() {
            return serviceString;
        }

        public void setServiceString(String serviceString) {
            this.serviceString = serviceString;
        }

        public int getServiceCount() {
            return serviceCount;
        }

        public void setServiceCount(int serviceCount) {
            this.serviceCount = serviceCount;
        }

    }

    public static class ListUtil {

        /**
         * Sum a list of Integers
         *
         * @param list The list of integers to be summed
         * @return The sum of the lists integers, or 0 if the list is empty, or null
         */
        public static int sum(List<Integer> list) {

            int sum = 0;
            // Null and empty lists give 0. Each Integer is unboxed, so a null element throws
            // NullPointerException, and a sum beyond the int range wraps around.
            if (list != null && list.size() >= 1) {
                for (Integer i : list) {
                    sum += i;
                }
            }
            return sum;
        }
    }

    /**
     * Map shown in the detail pane. Its map, marker and point collections are static, so
     * updateMap, clearMap and getCenterCordinates act on whichever map was set up last, and all of
     * them need init or onMapReady to have run. Each marker maps to its AppHotel, which the info
     * window and the click handlers read.
     */
    public static class MapFragment extends SupportMapFragment {

        public static ImageLoader imageLoader = ImageLoader.getInstance();
        public static DisplayImageOptions options;
        /**
         * Set by the map's loaded callback. While it is true, updateMap moves the camera at once;
         * before that, only the callback does.
         */
        public static boolean isMapLoaded = false;
        private static final String LOG_TAG = "FTTGoogleMaps";
        /**
         * Last hotel id shown through updateMap(String).
         */
        private static String hotelId1;

         /*----------------Define Variables--------------------------*/

        private static GoogleMap map = null;
        /**
         * Marker-to-hotel table read by the info window and the click handlers.
         */
        private static HashMap<Marker, AppHotel> markerDTOs = null;
        /**
         * Positions of the drawn markers, which the camera listener tests against the visible
         * region.
         */
        private static ArrayList<LatLng> points = null;

        /**
         * Info window for result markers: a view with the hotel's name, stars, first image and
         * price.
         */
        private static GoogleMap.InfoWindowAdapter MapInfo = new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {

                // Returning null keeps the default window frame and asks getInfoContents for the
                // inside. A window already showing is hidden and reopened so the map renders it
                // again.
                if (marker != null && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    marker.showInfoWindow();
                }

                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {

                final View v = HotelResultActivityTabletChange.context.getLayoutInflater().inflate(R.layout.ftt_google_maps_info_window, null);

                ImageView oneStar = (ImageView) v.findViewById(R.id.gm_star_1);
                ImageView twoStar = (ImageView) v.findViewById(R.id.gm_star_2);
                ImageView threeStar = (ImageView) v.findViewById(R.id.gm_star_3);
                ImageView fourStar = (ImageView) v.findViewById(R.id.gm_star_4);
                ImageView fiveStar = (ImageView) v.findViewById(R.id.gm_star_5);


                ImageView[] imageViewStars = {oneStar, twoStar, threeStar,
                        fourStar, fiveStar};

                AppHotel hotel = markerDTOs.get(marker);
                TextView price = (TextView) v.findViewById(R.id.gm_price);

                if (hotel != null) {


                    // The price shown is the rate of the hotel's first room.
                    AppRate rate = AppResultData.getInstance()
                            .getRateFromHotelAndRoomId(hotel.id, hotel.rooms.get(0).id);


                    if (rate != null && rate.total != null) {

                        DecimalFormat df = new DecimalFormat("#,###");
                        Rate.DisplayRate displayRate = rate.getDisplayRate(GlobelPrefGetterSetter.getPackageTypeChange(context));
                        String s = displayRate.price;
                        // Example: "$1,234.20" becomes 1234.2. The package types "hfc", "hf" and
                        // "hc" round it up to "$1,235"; any other type rounds down to "$1,234".
                        s = s.replace("$", "");
                        s = s.replace(",", "");

                        if (GlobelPrefGetterSetter.getPackageTypeChange(context).equalsIgnoreCase("hfc")) {
                            price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                        } else if (GlobelPrefGetterSetter.getPackageTypeChange(context).equalsIgnoreCase("hf")) {
                            price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                        } else if (GlobelPrefGetterSetter.getPackageTypeChange(context).equalsIgnoreCase("hc")) {
                            price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                        } else {
                            price.setText("$" + df.format((int) Math.floor(Double.parseDouble(s))));
                        }

                    }

                    final ImageView image = (ImageView) v.findViewById(R.id.gm_image_view);
                    if (hotel.images != null) {
                        if (hotel.images.size() > 0) {
                            // When the image finishes loading, getInfoWindow reopens the window so
                            // the map redraws it with the picture; the map draws info windows as
                            // still images.
                            imageLoader.displayImage(hotel.images.get(0).url,
                                    image,
                                    options,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(
                                                String imageUri, View view,
                                                Bitmap loadedImage) {
                                            super.onLoadingComplete(
                                                    imageUri, view,
                                                    loadedImage);
                                            getInfoWindow(marker);
                                        }
                                    });
                        } else {
                            getInfoWindow(marker);
                        }
                    } else {
                        getInfoWindow(marker);
                    }

                    TextView name = (TextView) v
                            .findViewById(R.id.gm_name);
                    name.setText(hotel.name);


                    // The rating is rounded to whole stars, so 3.5 lights four stars and 3.4
                    // lights three.
                    for (int i = 0; i < Math.round(hotel.rating); i++) {
                        imageViewStars[i].setImageResource(R.drawable.image_star_green_1);
                    }
                }
                v.setTag(hotel);

                if (marker != null && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    marker.showInfoWindow();
                }

                return v;
            }

        };
        /**
         * Set by the single-mode constructor, and cleared once the stored hotel has been shown.
         */
        boolean single = false;

        public MapFragment() {
        }

        public MapFragment(boolean single) {
            this.single = single;
        }

        /**
         * Camera target of the shared map, used as the center of the area search.
         */
        static LatLng getCenterCordinates() {
            return map.getCameraPosition().target;
        }

        /**
         * Static so that the paged loader's error handler can empty the map without looking up the
         * fragment.
         */
        public static void clearMap() {
            map.clear();
            points.clear();
            markerDTOs.clear();
        }

        /**
         * Replaces all markers with one per non-mystery hotel and frames them. An empty list
         * leaves the map blank, with its old listeners still set.
         */
        public void updateMap(List<AppHotel> hotels) {
            map.clear();
            points.clear();
            markerDTOs.clear();
            if (hotels.size() == 0)
                return;

            map.getUiSettings().setZoomControlsEnabled(false);
            map.setInfoWindowAdapter(MapInfo);

            Marker marker;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (AppHotel h : hotels) {
                // Mystery hotels get no marker and do not count toward the camera bounds.
                if (h.mystery) {


                } else {
                    LatLng point = new LatLng(h.latitude, h.longitude);
                    points.add(point);
                    builder.include(point);
                    marker = map.addMarker(new MarkerOptions().position(point));
                    markerDTOs.put(marker, h);
                }
            }
            // One marker
            if (hotels.size() == 1) {

                // With a single hotel in the list, its info window opens straight away. A single
                // mystery hotel has no marker, so no window opens.
                BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapSingle");

                for (Marker m : markerDTOs.keySet()) {
                    m.showInfoWindow();
                }
            } else {

                BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapMulti");


            }

            // One marker is shown at zoom 12; several are framed by their bounds with 100 pixels
            // of padding. Before the map has loaded, the loaded callback below does the same with
            // 50 pixels.
            if (isMapLoaded) {

                if (markerDTOs.size() == 1) {
                    Marker tmpMarker = markerDTOs.keySet().iterator().next();
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), 12f));
                } else if (markerDTOs.size() > 1) {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                            builder.build(), 100));
                }
            }
            // Registered on every call, replacing the previous callback, and it uses this call's
            // bounds builder.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    isMapLoaded = true;
                    if (markerDTOs.size() == 1) {
                        Marker tmpMarker = markerDTOs.keySet().iterator().next();
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), 12f));
                    } else if (markerDTOs.size() > 1) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                                builder.build(), 50));
                    }
                }
            });

            // click handlers, etc
            if (map != null) {
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        AppHotel hotel = markerDTOs.get(marker);
                        // The hotel id is stored before the detail fragment is created, because
                        // that fragment reads the id from preferences in onCreateView; the event
                        // value is that id parsed as an integer.
                        GlobelPrefGetterSetter.setHotelIdChange(context, hotel.id);

                        BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Results Hotel").setAction("Select Hotel").setLabel("Select Hotel").setValue(Integer.parseInt(hotel.id)).build());

                        HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();
                        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_hotel_detail, hotelNewDetailFragment, "Hotel Detail");
                        transaction.commit();


                    }
                });
            }



            if (map != null) {

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // A marker tap drops all "req" requests. Returning false keeps the map's
                        // default tap behaviour of centring the marker and opening its info
                        // window.
                        BIApplication.getInstance().cancelPendingRequests("req");

                        if (marker != null && marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                            marker.showInfoWindow();
                        }
                        return false;
                    }
                });
            }

            if (map != null) {

                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Counts the drawn markers inside the visible region, and shows the area
                        // button when none is in view. With ten markers and the user panned away
                        // from all of them, the count is 0 and the button appears.
                        LatLngBounds mLatLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                        int contains = 0;
                        for (int i = 0; i < points.size(); i++) {
                            if (mLatLngBounds.contains(points.get(i))) {
                                // We now know for sure that this point is contained within our LatLngBounds
                                contains++;
                            }
                        }
                        if (contains == 0) {
                            context.findViewById(R.id.show_hotels_in_this_area).setVisibility(View.VISIBLE);
                        } else {
                            context.findViewById(R.id.show_hotels_in_this_area).setVisibility(View.GONE);

                        }
                    }
                });


            }

        }

        /**
         * Shows only this hotel if it is among the current results; an unknown id leaves the map
         * unchanged.
         */
        public void updateMap(String hotelId) {
            hotelId1 = hotelId;
            List<AppHotel> h = new ArrayList<AppHotel>(1);
            AppHotel hotel = AppResultData.getInstance().getHotelById(hotelId);
            if (hotel != null) {
                h.add(AppResultData.getInstance().getHotelById(hotelId));
                updateMap(h);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Log.e("Dotsquares", "map destroyed");
            // The static map and collections are dropped with the view; init builds them again on
            // the next view creation.
            map = null;
            options = null;
            imageLoader = null;
            isMapLoaded = false;
            markerDTOs = null;
            points = null;
            single = false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {


            // init runs before the map view is created; without a map it waits for getMapAsync.
            init();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * If the static map field is already set, the three listeners are set again and single
         * mode is handled now. Otherwise all of this happens when the map is ready. Both paths
         * register the same listeners that updateMap registers.
         */
        private void init() {


            markerDTOs = new HashMap<Marker, AppHotel>();
            points = new ArrayList<LatLng>();

            imageLoader = ImageLoader.getInstance();
            options = ImageLoaderHelper.buildMapDisplayImageOptions();

            if (map != null) {
                if (map != null) {
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            AppHotel hotel = markerDTOs.get(marker);
                            GlobelPrefGetterSetter.setHotelIdChange(context, hotel.id);

                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Results Hotel").setAction("Select Hotel").setLabel("Select Hotel").setValue(Integer.parseInt(hotel.id)).build());

                            HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();
                            FragmentTransaction transaction = ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_hotel_detail, hotelNewDetailFragment, "Hotel Detail");
                            transaction.commit();

                        }
                    });
                }


                if (map != null) {

                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            BIApplication.getInstance().cancelPendingRequests("req");

                            if (marker != null && marker.isInfoWindowShown()) {
                                marker.hideInfoWindow();
                                marker.showInfoWindow();
                            }
                            return false;
                        }
                    });
                }

                if (map != null) {
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            LatLngBounds mLatLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                            int contains = 0;
                            for (int i = 0; i < points.size(); i++) {
                                if (mLatLngBounds.contains(points.get(i))) {
                                    // We now know for sure that this point is contained within our LatLngBounds
                                    contains++;

                                }
                            }
                            if (contains == 0) {
                                getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.VISIBLE);

                            } else {
                                getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.GONE);

                            }
                        }
                    });
                }


                // Single mode shows the hotel whose id is stored in preferences, then clears the
                // flag so this runs only once.
                if (single) {
                    updateMap(GlobelPrefGetterSetter.getHotelIdChange(context));
                    single = false;
                }
            } else {
                getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = getMap();
                        // The collections are created again here because onDestroyView may have
                        // nulled them since init.
                        markerDTOs = new HashMap<>();
                        points = new ArrayList<>();

                        imageLoader = ImageLoader.getInstance();
                        options = ImageLoaderHelper.buildMapDisplayImageOptions();

                        if (map != null) {
                            if (map != null) {
                                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                    @Override
                                    public void onInfoWindowClick(Marker marker) {
                                        AppHotel hotel = markerDTOs.get(marker);
                                        GlobelPrefGetterSetter.setHotelIdChange(context, hotel.id);

                                        BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Results Hotel").setAction("Select Hotel").setLabel("Select Hotel").setValue(Integer.parseInt(hotel.id)).build());

                                        HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.fragment_hotel_detail, hotelNewDetailFragment, "Hotel Detail");
                                        transaction.commit();

                                    }
                                });
                            }


                            if (map != null) {

                                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                                    @Override
                                    public boolean onMarkerClick(Marker marker) {
                                        BIApplication.getInstance().cancelPendingRequests("req");

                                        if (marker != null && marker.isInfoWindowShown()) {
                                            marker.hideInfoWindow();
                                            marker.showInfoWindow();
                                        }
                                        return false;
                                    }
                                });
                            }

                            if (map != null) {
                                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                    @Override
                                    public void onCameraChange(CameraPosition cameraPosition) {
                                        LatLngBounds mLatLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                                        int contains = 0;
                                        for (int i = 0; i < points.size(); i++) {
                                            if (mLatLngBounds.contains(points.get(i))) {
                                                // We now know for sure that this point is contained within our LatLngBounds
                                                contains++;

                                            }
                                        }
                                        if (contains == 0) {
                                            getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.VISIBLE);

                                        } else {
                                            getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.GONE);

                                        }
                                    }
                                });
                            }
                        }


                        if (single) {
                            updateMap(GlobelPrefGetterSetter.getHotelIdChange(context));
                            single = false;
                        }
                    }
                });
            }
        }

        /**
         * Shows one Hotel with its own info window: the first 15 characters of its name followed
         * by "...", and its first image. The camera zooms to 10 and the window opens at once.
         */
        public void updateMap(Hotel h) {
            map.clear();
            points.clear();
            markerDTOs.clear();
            LatLng point = new LatLng(h.latitude, h.longitude);
            points.add(point);
            Marker marker = map.addMarker(new MarkerOptions().position(point));

            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {

                    if (marker != null && marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                        marker.showInfoWindow();
                    }

                    return null;
                }

                @Override
                public View getInfoContents(final Marker marker) {

                    View v = getActivity().getLayoutInflater()
                            .inflate(R.layout.booking_info_window, null);
                    ImageView image = (ImageView) v
                            .findViewById(R.id.gm_image_view);
                    TextView tv = (TextView) v.findViewById(R.id.gm_name);
                    tv.setText(h.name.substring(0, 15) + "...");

                    imageLoader.displayImage(h.images.get(0).url,
                            image, options,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(
                                        String imageUri, View view,
                                        Bitmap loadedImage) {
                                    super.onLoadingComplete(
                                            imageUri, view,
                                            loadedImage);

                                    // Reopens the window when the image arrives, so the map
                                    // redraws it with the picture.
                                    getInfoWindow(marker);
                                }
                            });

                    return v;

                }
            });


            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 10f));
            marker.showInfoWindow();
            map.getUiSettings().setZoomControlsEnabled(false);

            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapSingle");
        }

    }

    /**
     * A fragment showing the list of hotel results.
     */
    public static class HotelListFragment extends android.support.v4.app.Fragment {

        /**
         * View added under the list's parent to tell the user that a filtered search found
         * nothing.
         */
        static View emptyView = null;
        /**
         * Root of this fragment's layout, used to reach the no-result layout.
         */
        static View rootView = null;
        /**
         * Adapter over the activity's hotels list. It is null after an empty result or after the
         * view is destroyed, which setupListView treats as needing a new adapter.
         */
        static HotelResultAdapter hotelResultAdapter = null;
        /**
         * The fragment's ListView.
         */
        private static ListView mListView = null;
        /**
         * Filters the hotel list by the typed hotel name
         */
        static TextWatcher textChangeWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Typing removes the loading footer, filters the adapter's rows by the text, and
                // stores the text in the result data.
                if (mListView.getFooterViewsCount() > 0) {
                    try {
                        mListView.removeFooterView(pullThreeFooterView);
                    } catch (Exception error) {

                    }
                }

                hotelResultAdapter.getFilter().filter(s);
                appResultData.setFilterableString(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Every text change sends a name-search analytics event.
            @Override
            public void afterTextChanged(final Editable s) {

                 /*-----Track the the Hotels when user use the text Filter-------*/

                BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Results Filter").setAction("Search by Hotel Name").setLabel("Search").setValue(0).build());


            }

        };

        /**
         * Used As A RelativeLayout
         */
        private static RelativeLayout pb_spinner_loader = null;
        /**
         * Name filter field; it is hidden while data loads and when a run found nothing.
         */
        static private EditText editText = null;
        /**
         * Adapter position of the previously tapped row; its select label is shown again when
         * another row is tapped.
         */
        int lastSelectedIndex = 0;

        /**
         * With false, rebuilds the list and the map from the shared results; with true, skips the
         * rebuild and shows the empty state. With hotels present, it draws them on the map and
         * then attaches a new adapter or refreshes the existing one. Without hotels, it shows the
         * filter empty view or the no-result layout, or finishes the screen. In every case the
         * chosen sort is applied again.
         */
        public static void setupListView(boolean trueFalse) {

             /*------------Clear List------------------*/
            hotels.clear();

            if (!trueFalse) {
                try {

                    // Each held hotel takes the priority of the list entry with the same id, and
                    // the sort below orders by it. If the list response gave ids 9 then 4, hotel 9
                    // gets 0 and hotel 4 gets 1, so 9 comes first even if 4 arrived in an earlier
                    // batch. Collections.sort is stable, so equal priorities keep the result
                    // data's order. Any exception here is swallowed.
                    for (AppHotel d : AppResultData.getInstance().getHotels()) {
                        for (HotelPOJO s : arrList) {

                            if (s.getHotels().equalsIgnoreCase(d.id)) {

                                d.setPriority(s.getPriority());
                            }

                        }
                    }

                    /*--------Add Value-------*/
                    hotels.addAll(AppResultData.getInstance().getHotels());


                    Collections.sort(hotels, new Comparator<AppHotel>() {
                        @Override
                        public int compare(AppHotel lhs, AppHotel rhs) {
                            return Integer.valueOf(lhs.getPriority()).compareTo(rhs.getPriority());
                        }
                    });

                } catch (Exception e) {

                }

            }

            if (hotels.size() > 0) {

                // The map is redrawn before the adapter changes, so both show the same hotels.
                Fragment resultFragment = (MapFragment) ((FragmentActivity) context).getSupportFragmentManager()
                        .findFragmentByTag("Map");
                ((MapFragment) resultFragment).updateMap(hotels);


                // No adapter on the view means the list was reset or never filled, so a new
                // adapter is built over hotels with the server's total as its list size.
                if (mListView.getAdapter() == null) {

                    /*-----Get The instance from Inner Class of Previous Saved Data------*/
                    appResultData = AppResultData.getInstance();
                    hotelResultAdapter = new HotelResultAdapter(context, hotels, appResultData);
                    hotelResultAdapter.setServerListSize(appResultData.getPaginationTotalCount());

                    try {

                        // The no-result layout and the filter empty view may still be showing from
                        // an earlier empty result, so they are hidden or removed; failures here
                        // are ignored.
                        rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);

                    } catch (Exception error) {

                    }

                    try {
                        ((ViewGroup) mListView.getParent()).removeView(emptyView);
                    } catch (Exception error) {

                    }


                    // Set to null first so the list drops any state from the old adapter.
                    mListView.setAdapter(null);
                    mListView.setAdapter(hotelResultAdapter);
                    registerListeners();



                /* If List is already bind with data . we can get latest data by update new data in list Adapter */
                } else {

                    appResultData = AppResultData.getInstance();
                    // The list has an adapter but the field was cleared, so a new adapter is built
                    // as above, and failures are reported.
                    if (hotelResultAdapter == null) {

                        hotelResultAdapter = new HotelResultAdapter(context, hotels, appResultData);
                        hotelResultAdapter.setServerListSize(appResultData.getPaginationTotalCount());

                        try {
                            rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);
                        } catch (Exception error) {
                            ErrorDialog.GACrashRecord(context, error);

                        }

                        try {
                            ((ViewGroup) mListView.getParent()).removeView(emptyView);
                        } catch (Exception error) {
                            ErrorDialog.GACrashRecord(context, error);
                        }

                        mListView.setAdapter(null);
                        mListView.setAdapter(hotelResultAdapter);
                        registerListeners();
                    } else {
                        // Existing adapter: its server size is set to 1 and it reloads its hotels,
                        // and any typed filter is applied again to the new rows.
                        hotelResultAdapter.setServerListSize(1);
                        hotelResultAdapter.updateHotels();

                        editText.addTextChangedListener(textChangeWatcher);

                        if (editText.length() > 0) {
                            hotelResultAdapter.getFilter().filter(editText.getText());
                        }
                        mListView.setAdapter(null);
                        mListView.setAdapter(hotelResultAdapter);
                        registerListeners();
                    }


                }

                // Set the search parameters...which may have changed
                BIUtility.saveSearch(GlobelPrefGetterSetter.getSearchObjChange(context));

            } else {

                // Empty result. A non-null checkfilters means a paged request has run. If its
                // filter text contains "filter", the empty view is added below the list again; it
                // is removed first because a view that already has a parent cannot be added.
                if (checkfilters != null) {

                   /* Check whether a filter is applied on the result */
                    if (checkfilters.contains("filter")) {
                        try {
                            ((ViewGroup) mListView.getParent()).removeView(emptyView);
                        } catch (Exception error) {

                        }

                        try {
                            ((ViewGroup) mListView.getParent()).addView(emptyView);
                        } catch (Exception error) {

                        }
                    }
                       /*---------Simple No data Show -------------------*/
                } else {

                    // Empty result from the connection-wise load. A remote boolean variable
                    // decides between finishing with the home-screen error flag set, and showing
                    // the no-result layout with the bar and toggle hidden.
                    if ((boolean) Optimizely.booleanVariable("ShowErrorMessageOnHomeScreen", false).get()) {
                        BIApplication.showErrorOnSearchHome = true;
                        context.finish();
                    } else {
                        // The layout is hidden and then shown, so it ends up visible.
                        try {
                            rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);
                        } catch (Exception error) {
                            ErrorDialog.GACrashRecord(context, error);

                        }

                        try {
                            rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.VISIBLE);
                        } catch (Exception error) {
                            ErrorDialog.GACrashRecord(context, error);
                        }

                        context.findViewById(R.id.subbar).setVisibility(View.INVISIBLE);
                        context.findViewById(R.id.toggleButton).setVisibility(View.INVISIBLE);
                    }
                }


                /*--------When We show No filter Message-------*/
                hotelResultAdapter = null;
                // Both the adapter field and the list's adapter are cleared, so the next non-empty
                // call builds a new adapter.
                mListView.setAdapter(null);

            }

            try {
                // The sort chosen in the spinner is applied again to the rebuilt list. The list is
                // then scrolled to its top on a later pass of the message queue, after the new
                // rows are laid out.
                Spinner filterSpinner = (Spinner) (context.findViewById(R.id.sort_filter));
                int index = filterSpinner.getSelectedItemPosition();
                Log.e("Dotsquares", "index: " + index);

                if (index != 0) {
                    sortResultBy(index);

                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            mListView.post(new Runnable() {
                                public void run() {
                                    mListView.setSelection(0);
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        private static void registerListeners() {
             /*---------Filter Starts----------*/
            editText.removeTextChangedListener(textChangeWatcher);
            // Removing before adding keeps a repeated call from adding one more copy of the
            // watcher.
            editText.addTextChangedListener(textChangeWatcher);
             /*---------Filter Ends------------*/
        }

        /**
         * Sort codes match the spinner positions: 1 is lowest price first, 2 is that order
         * reversed, 3 is rating, 4 is guest rating. Other codes, and a null or empty list, change
         * nothing; the adapter is notified only for codes 1 to 4.
         */
        public static void sortResultBy(int sort) {

            if (hotels != null && hotels.size() > 0) {

                switch (sort) {


                    case 1:

                        hotels = Sort.ByHotelByLowestPrice(hotels);

                        break;

                    case 2:

                        hotels = Sort.ByHotelByLowestPrice(hotels);
                        Collections.reverse(hotels);

                        break;

                    case 3:
                        hotels = Sort.ByHotelsByRating(hotels);


                        break;
                    case 4:
                        hotels = Sort.ByHotelsByGuestRating(hotels);

                        break;

                }

                if (hotelResultAdapter != null) {

                    if (sort >= 1 && sort <= 4) {
                        hotelResultAdapter.notifyDataSetChanged();
                    }


                }
            }

        }

        public static void removeScrollListner() {
            // Stops the paged loader from asking for more pages.
            mListView.setOnScrollListener(null);
        }

        /**
         * Clears the list for a new load: it removes the loading footer, hides the name filter,
         * detaches the adapter, selects the top and drops the scroll listener. Callers fill the
         * list again through setupListView.
         */
        public static void resetData() {

            if (mListView.getFooterViewsCount() > 0) {
                try {
                    mListView.removeFooterView(pullThreeFooterView);
                } catch (Exception error) {

                }
            }

            editText.setVisibility(View.GONE);
            mListView.setAdapter(null);
            mListView.setSelectionAfterHeaderView();
            mListView.setOnScrollListener(null);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The statics are cleared with the view, so setupListView and resetData need
            // onCreateView to run again before they are called.
            emptyView = null;
            rootView = null;
            mListView = null;
            editText = null;
            hotelResultAdapter = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.ftt_search_results_hotels, container, false);
            // The back button in the list layout finishes the screen and clears the home-screen
            // error flag.
            rootView.findViewById(R.id.click_back_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BIApplication.showErrorOnSearchHome = false;
                    context.finish();

                }
            });

            // The bottom spinner is in the activity's layout, not in this fragment's.
            pb_spinner_loader = (RelativeLayout) getActivity().findViewById(R.id.pb_spinner_loader);
            editText = (EditText) rootView.findViewById(R.id.text_filter1);


            /*--------Empty View is Set-----------------*/
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_hotel_filter_view, null);
            // Full-size view placed below the name filter when setupListView adds it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

             /*-----BELOW_filterTv-----------*/
            params.addRule(RelativeLayout.BELOW, R.id.text_filter1);
            emptyView.setLayoutParams(params);

            mListView = (ListView) rootView.findViewById(R.id.searchresultlistview);

            /*---------Is Checked The Adpater of List--------*/
            mListView.setAdapter(null);
            // Reattaches an adapter kept from an earlier view. Without one, an adapter is built
            // here but not attached, so setupListView still sees no adapter and builds its own.
            // This path also sets appResultData, which the name watcher and updateFilterResult
            // use.
            mListView.setAdapter(hotelResultAdapter);
            if (mListView.getAdapter() == null) {

                appResultData = AppResultData.getInstance();
                hotelResultAdapter = new HotelResultAdapter(context, hotels, appResultData);
            }


            mListView.setOnItemClickListener(new onCustomClickListner());


            return rootView;
        }

        class onCustomClickListner implements AdapterView.OnItemClickListener {

            /**
             * Tapping a hotel records it as recently viewed and stores its id and name for the
             * detail and room screens. It then refreshes the detail or the map and moves the row's
             * select label.
             */
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, int position, long id) {

                /*---------cancel any old request that may be lurking-------------*/
                // Batches still loading are left to answer: a cancelled one never would, and the
                // list would stop loading with its spinner on.
                HotelResultActivityTabletChange screen = (HotelResultActivityTabletChange) getActivity();
                if (screen.serviceDetailValue == screen.serviceCallValue) {
                    BIApplication.getInstance().cancelPendingRequests("req");
                }

                /*-------position is set on the Base of Header view----------*/
                int current = 0;

                try {
                    // Header rows shift list positions, so they are subtracted to get the adapter
                    // index.
                    current = position - mListView.getHeaderViewsCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final AppHotel hotel = hotelResultAdapter.getItem(current);

                ArrayList<RecentlyViewPojo> recent_array1 = new ArrayList<RecentlyViewPojo>();
                try {
                    BookitDatabase idserver = new BookitDatabase(context);

                    recent_array1 = idserver.getRecentlyViewHotels();
                    idserver.close();

                } catch (Exception e) {

                }

                // An existing entry for this hotel is deleted, so the new entry replaces it.
                if (recent_array1.size() > 0) {
                    for (int i = 0; i < recent_array1.size(); i++) {

                        if (recent_array1.get(i).getHotelId().equalsIgnoreCase(hotel.id)) {
                            BookitDatabase database = new BookitDatabase(context);
                            database.deleteHotel(hotel.id);
                            database.close();
                            recent_array1.remove(i);

                        }
                    }

                    // When more than nine entries remain, deleteHotelAfterTen is called with the
                    // last entry's hotel id.
                    if (recent_array1.size() > 9) {
                        BookitDatabase database = new BookitDatabase(context);
                        database.deleteHotelAfterTen(recent_array1.get(recent_array1.size() - 1).getHotelId());
                        database.close();

                    }

                }


                // Viewing time, stored as text in this pattern.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                String time_str = dateFormat.format(Calendar.getInstance().getTime());

                ArrayList<RecentlyViewPojo> recent_array = new ArrayList<RecentlyViewPojo>();
                RecentlyViewPojo recent = new RecentlyViewPojo();

                Log.e("Address1", hotel.address1);
                Log.e("Market1", hotel.marketName);
                Log.e("Area1", hotel.areaName);
                recent.setDate(time_str);
                recent.setAirport(hotel.airport);
                recent.setAreas(hotel.address1);
                recent.setBooking(hotel.bookings + "");
                recent.setCheckIn(hotel.checkIn);
                recent.setCheckOut(hotel.checkOut);
                recent.setCity(hotel.city);
                recent.setCode(hotel.code);
                recent.setCountry(hotel.country);
                recent.setDecsription(hotel.description);
                // Stores getSearchId, while the loaders build their URLs from getSearchIdChange.
                recent.setSearchId(GlobelPrefGetterSetter.getSearchId(context));
                recent.setHotelId(hotel.id);
                // A hotel without images is stored without one.
                if (hotel.images != null && hotel.images.size() > 0) {
                    recent.setImage(hotel.images.get(0).url);
                }
                recent.setInclusiveDetail(hotel.inclusiveDetails);
                recent.setLatitude("" + hotel.latitude);
                recent.setLongitude("" + hotel.longitude);
                recent.setMarket(hotel.market + "");
                recent.setMystery(hotel.mystery + "");
                recent.setName(hotel.name);
                recent.setRating(hotel.rating + "");
                recent.setReviewAmount(hotel.reviewAmount + "");
                recent.setReviewRating(hotel.reviewRating + "");
                recent.setSnipe(hotel.snipe);
                recent.setState(hotel.state);
                recent.setUrl(hotel.url);
                recent.setVender(hotel.vendor);
                recent.setResultId(hotel.resultId);
                recent.setMarketname(hotel.marketName);
                recent.setAreaname(hotel.areaName);

                recent_array.add(recent);

                try {

                    BookitDatabase database = new BookitDatabase(context);
                    database.setRecentlyViewHotels(recent_array);
                    database.close();

                } catch (Exception e) {
                    e.printStackTrace();

                }


                 /*---Tracking Event of click on each row in listview----*/
                BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction",
                        "BookItAnalyticsEventActionSelectHotelList", hotel.name, position);

                try {
                    BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Results Hotel").setAction("Select Hotel").setLabel("Select Hotel").setValue(Integer.parseInt(hotel.id)).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stored before the detail or the map is refreshed, since both read the id from
                // preferences.
                GlobelPrefGetterSetter.setHotelIdChange(context, hotel.id);
                hotelNameForHeader = hotel.name;

                // A mystery hotel has no map marker, so the toggle is hidden for it.
                if (hotel.mystery) {
                    resultToggle.setVisibility(View.GONE);
                } else {
                    resultToggle.setVisibility(View.VISIBLE);
                }
                String tag = HotelListFragment.this.getFragmentManager().findFragmentById(R.id.fragment_hotel_detail)
                        .getTag();
                // If the detail pane shows a hotel, it is refreshed in place; otherwise the map
                // shows only this hotel.
                if (tag.equalsIgnoreCase("Hotel Detail")) {
                    Fragment resultFragment = (HotelNewDetailFragment) HotelListFragment.this
                            .getActivity().getSupportFragmentManager().findFragmentByTag("Hotel Detail");
                    ((HotelNewDetailFragment) resultFragment).updateHotelDetails();
                } else {
                    Fragment resultFragment = (MapFragment) HotelListFragment.this
                            .getActivity().getSupportFragmentManager().findFragmentByTag("Map");
                    ((MapFragment) resultFragment).updateMap(hotel.id);
                }

                hotelResultAdapter.selectedItem = current;

                // The previous row's view exists only while it is visible, and its child index is
                // relative to the first visible row. With first visible row 8 and last selected
                // row 10, the child is 2.
                if (lastSelectedIndex >= 0) {
                    int firstElement = mListView.getFirstVisiblePosition();
                    int lastElement = mListView.getLastVisiblePosition();

                    if (lastSelectedIndex >= firstElement && lastSelectedIndex <= lastElement) {
                        View lastView = mListView.getChildAt(lastSelectedIndex - firstElement);
                        HotelResultAdapter.ViewHolder lastviewHolder = (HotelResultAdapter.ViewHolder) lastView.getTag();
                        lastviewHolder.tv_select.setVisibility(View.VISIBLE);
                    }
                }

                // The tapped row hides its select label to mark it as chosen.
                HotelResultAdapter.ViewHolder viewHolder = (HotelResultAdapter.ViewHolder) v.getTag();
                viewHolder.tv_select.setVisibility(View.INVISIBLE);

                lastSelectedIndex = current;


            }


        }
    }

    /**
     * Room detail pane. Its views are static so that SelectHotelRoomsFragment can call updateView
     * directly, which needs onCreateView to have run.
     */
    public static class RoomDetailsFragment extends Fragment {

        static Button select;
        static TextView title;
        static TextView price;
        static TextView avgPrice;
        static TextView priceType;
        static WebView description;
        static ImageView roomImage;
        static ImageLoader imageLoader;
        static DisplayImageOptions diOptions;
        private static Room room1;

        /**
         * Shows one room's name, price, average price, description and first image, using the rate
         * of the stored hotel and this room. A null room changes nothing.
         */
        public static void updateView(Room room) {
            room1 = room;

            String hotelId = GlobelPrefGetterSetter.getHotelIdChange(context);

            String packageType = GlobelPrefGetterSetter.getPackageTypeChange(context);

            if (room != null) {
                // Default label for package searches; it is replaced below by the rate's total
                // type when that is present.
                if (!TextUtils.isEmpty(packageType)) {
                    priceType.setText("total per guest");
                }

                Rate rate = AppResultData
                        .getInstance()
                        .getRateFromHotelAndRoomId(hotelId, room.id);
                try {
                    priceType.setText(rate.resultsTotalType.toLowerCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Rate.DisplayRate displayRate = rate
                        .getDisplayRate(packageType);

                title.setText(room.name);

                // The package types "hfc", "hf" and "hc" round the price up and divide the base by
                // the adult count, rounding up; other types round both down. Example: a base of
                // "$1,200" with three adults under "hf" shows "$400", and a price of "$999.10"
                // shows "$1,000".
                DecimalFormat df = new DecimalFormat("#,###");
                String s = displayRate.price;
                s = s.replace("$", "");
                s = s.replace(",", "");
                String s1 = displayRate.base;
                s1 = s1.replace("$", "");
                s1 = s1.replace(",", "");

                if (packageType.equalsIgnoreCase("hfc")) {
                    price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                    avgPrice.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s1) / GlobelPrefGetterSetter.getSearchObjChange(context).getTotalNumberAdults())));
                } else if (packageType.equalsIgnoreCase("hf")) {
                    price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                    avgPrice.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s1) / GlobelPrefGetterSetter.getSearchObjChange(context).getTotalNumberAdults())));
                } else if (packageType.equalsIgnoreCase("hc")) {
                    price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                    avgPrice.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s1) / GlobelPrefGetterSetter.getSearchObjChange(context).getTotalNumberAdults())));
                } else {
                    price.setText("$" + df.format((int) Math.floor(Double.parseDouble(s))));
                    avgPrice.setText("$" + df.format((int) Math.floor(Double.parseDouble(s1))));
                }
                // The average price is drawn struck through.
                avgPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                description.loadDataWithBaseURL(null, HTMLHelper.wrapHotelHTML(room.description), "text/html", "UTF-8", null);


                // Null images hide the picture. Otherwise the first image is shown, and tapping it
                // opens the pager.
                if (room.images == null) {
                    roomImage.setVisibility(View.GONE);
                } else {
                    roomImage.setVisibility(View.VISIBLE);

                    imageLoader.displayImage(room.images.get(0).url, roomImage, diOptions);


                    roomImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImagePager(room);
                            v.requestFocusFromTouch();
                        }
                    });
                }


            }
        }

        /**
         * Opens the pager with every room image URL, starting at the first.
         */
        private static void showImagePager(Room room) {

            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenRoomPhotos");

            ArrayList<String> imageList = new ArrayList<String>();
            for (Image image : room.images) {
                imageList.add(image.url);
            }

            Intent i = new Intent(context, ImagePagerActivity.class);
            i.putExtra("images", imageList);
            i.putExtra("imagesIndex", 0);
            context.startActivity(i);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            room1 = null;
            // The views are static, so they are cleared with the view to release the old layout.
            select = null;
            title = null;
            price = null;
            avgPrice = null;
            priceType = null;
            description = null;
            roomImage = null;
            imageLoader = null;
            diOptions = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_hotel_room_details, container, false);
            imageLoader = ImageLoader.getInstance();
            diOptions = ImageLoaderHelper.buildStandardDisplayImageOptions();
            setupUI(v);


            return v;
        }


        private void setupUI(View v) {
            select = (Button) v.findViewById(R.id.BIHotelCardS_bt_select);
            avgPrice = (TextView) v.findViewById(R.id.BIHotelCardS_txt_avg_rate);
            title = (TextView) v.findViewById(R.id.BIHotelCardS_txtTitleR);
            price = (TextView) v.findViewById(R.id.BIHotelCardS_txtPriceR);
            description = (WebView) v.findViewById(R.id.BIHotelCardS_txtDescriptionR);
            priceType = (TextView) v.findViewById(R.id.tv_avg_textR);


            select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The room id is stored first because the rate lookup reads it back from
                    // preferences. The rate's result id is stored before launchPackageSummary
                    // finishes the screen.
                    GlobelPrefGetterSetter.setRoomIdChange(context, room1.id);

                    AppRate rate = AppResultData
                            .getInstance()
                            .getRateFromHotelAndRoomId(GlobelPrefGetterSetter.getHotelIdChange(context), GlobelPrefGetterSetter.getRoomIdChange(context));


                    GlobelPrefGetterSetter.setResultIdChange(context, rate.resultId);
                    launchPackageSummary();
                }
            });
            roomImage = (ImageView) v.findViewById(R.id.room_image);
        }

    }

    /**
     * A fragment showing the details of the selected hotel.
     */
    public static class HotelNewDetailFragment extends android.support.v4.app.Fragment implements FTTRestAPI.HotelLookupCallback {

        private static final String LOG_TAG = "HOTEL_DETAILS_FRAGMENT";
        protected ImageLoader imageLoader = ImageLoader.getInstance();

        TextView avg_price;
        /**
         * Lowest rate of the shown hotel, read with getLowPriceForHotel.
         */
        Rate rate;
        String packageType;
        TextView avg_text;
        View rootView;
        /**
         * Detail lookup for a hotel whose data lacks details; it is detached on pause and attached
         * again on resume.
         */
        FTTRestAPI.LookupHotelByIdTask task;
        TextView viewReview;
        TextView tv_hotelTitle;
        TextView tv_price;
        WebView tv_description;
        TextView tv_snipe;
        HorizontalScrollView scrollCheck;
        TextView tv_guest_review_label;
        TextView tv_guest_review_rating;
        ImageView iv_hotelImage;
        LinearLayout ll_hotel_other_images;
        LinearLayout.LayoutParams ll_hotel_other_images_Params;
        DisplayImageOptions diOptions;
        ImageView oneStar;
        ImageView twoStar;
        ImageView threeStar;
        ImageView fourStar;
        ImageView fiveStar;
        ImageView[] imageViewStars;
        private AppHotel hotel;
        /**
         * Shared by the select button, the review count and the map link, which are told apart by
         * view id.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button02:

                        try {
                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Property Page").setAction("Select Hotel").setLabel("Select Hotel").setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelIdChange(getActivity()))).build());

                        } catch (Exception error) {
                            error.printStackTrace();
                        }


                        onDisplayHotelRoom();
                        break;
                    case R.id.hotel_review_count:
                        Intent review = new Intent(context,
                                ReviewActivity.class);
                        review.putExtra("hotelId", GlobelPrefGetterSetter.getHotelIdChange(getActivity()));
                        review.putExtra("title", hotel.name);
                        // Started through the activity with code 1, so the activity's
                        // onActivityResult handles the "showRoom" answer.
                        getActivity().startActivityForResult(review, 1);
                        break;
                    case R.id.hotel_details_view_map:

                        /*------Track Event When click on View MAP In Hotel details-------*/
                        try {
                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Property Page").setAction("View Map").setLabel("View Map").setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelIdChange(getActivity()))).build());
                        } catch (Exception error) {
                            error.printStackTrace();
                        }

                        Intent i = new Intent(context,
                                HotelMapDetailActivity.class);
                        i.putExtra("hotelId", GlobelPrefGetterSetter.getHotelIdChange(getActivity()));

                        context.startActivity(i);
                        break;
                }

            }
        };
        private ProgressDialog progressDialog;

        /**
         * The header shows the hotel name and the bar is hidden. Both room fragments are added on
         * top of the panes in one transaction with one back-stack entry, so the result pane's
         * current fragment becomes "Hotel Room" and a single back press removes both.
         */
        void onDisplayHotelRoom() {

            tvHeader.setText(hotel.name);

            subbar.setVisibility(RelativeLayout.GONE);

            RoomDetailsFragment roomDetailFragment = new RoomDetailsFragment();
            SelectHotelRoomsFragment roomFragment = new SelectHotelRoomsFragment();

            FragmentTransaction transaction = ((FragmentActivity) rootView.getContext()).getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_hotel_detail, roomDetailFragment, "Hotel Room Detail");
            transaction.add(R.id.fragment_hotel_result, roomFragment, "Hotel Room");
            transaction.addToBackStack("Hotel Room");
            transaction.commit();

        }

        /**
         * Called when another hotel is tapped while this fragment is showing. It reloads the hotel
         * and rate from the stored id; a hotel without details starts a lookup unless one is
         * already running.
         */
        public void updateHotelDetails() {


            hotel = AppResultData.getInstance().getHotelById(GlobelPrefGetterSetter.getHotelIdChange(context));
            rate = AppResultData.getInstance().getLowPriceForHotel(hotel.id);


            if (hotel.hasDetails()) {
                loadUIWithHotelDetails();
            } else {
                if (task == null || !task.isRunning) {
                    showProgressDialog();
                    task = new FTTRestAPI.LookupHotelByIdTask(HotelNewDetailFragment.this);
                    task.execute(hotel.id);
                }
            }
        }

        /**
         * Fills every view from hotel and rate. A hotel that lacked details must have been through
         * the lookup first.
         */
        private void loadUIWithHotelDetails() {

            // Mystery hotels hide the map link.
            rootView.findViewById(R.id.hotel_details_view_map).setVisibility(
                    hotel.mystery ? View.GONE : View.VISIBLE);
            loadHotelImages();

            setRatingStars(Math.round(hotel.rating));

            tv_hotelTitle.setText(hotel.name);
            tv_description.clearFormData();
            tv_description.loadDataWithBaseURL(null, HTMLHelper.wrapHotelHTML(hotel.description), "text/html", "UTF-8", null);

            tv_snipe.setText(hotel.snipe);

            String guestReview = hotel.getGuestRatingAndComment();

            // An empty guest rating text shows "No Ratings" instead.
            if (!guestReview.isEmpty()) {

                tv_guest_review_rating.setText(guestReview);

            } else {
                tv_guest_review_rating
                        .setText("No Ratings");
            }

            // Failures while setting the total type or the promotion text are only logged.
            try {

                avg_text.setText(rate.resultsTotalType.toLowerCase());

                TextView tv;
                // The promotion view is looked up through the activity, not through rootView.
                tv = (TextView) context
                        .findViewById(R.id.hotel_card_promotion2);
                tv.setText(rate.getDisplayRate(packageType).packageMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }


            DecimalFormat df = new DecimalFormat("#,###");
            Rate.DisplayRate displayRate = rate
                    .getDisplayRate(packageType);
            String s = displayRate.price;
            s = s.replace("$", "");
            s = s.replace(",", "");
            String s1 = displayRate.base;
            s1 = s1.replace("$", "");
            s1 = s1.replace(",", "");


            // Same rounding as the room pane: package types round up and divide the base among the
            // adults, other types round down. A price of "$2,349.50" under "hc" shows "$2,350".
            if (packageType.equalsIgnoreCase("hfc")) {
                tv_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                avg_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s1) / GlobelPrefGetterSetter.getSearchObjChange(getActivity()).getTotalNumberAdults())));
            } else if (packageType.equalsIgnoreCase("hf")) {
                tv_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                avg_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s1) / GlobelPrefGetterSetter.getSearchObjChange(getActivity()).getTotalNumberAdults())));
            } else if (packageType.equalsIgnoreCase("hc")) {
                tv_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                avg_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s1) / GlobelPrefGetterSetter.getSearchObjChange(getActivity()).getTotalNumberAdults())));
            } else {
                tv_price.setText("$" + df.format((int) Math.floor(Double.parseDouble(s))));
                avg_price.setText("$" + df.format((int) Math.floor(Double.parseDouble(s1))));
            }

            avg_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);


            // With no reviews the review link is hidden and loses its click handling; otherwise it
            // shows a plural count.
            int count = hotel.reviewAmount;
            if (count == 0) {
                viewReview.setVisibility(View.GONE);
                viewReview.setOnClickListener(null);
            } else {
                viewReview.setText(context.getResources().getQuantityString(
                        R.plurals.review, count, count));
                viewReview.setOnClickListener(clickListener);
                viewReview.setVisibility(View.VISIBLE);
            }


            Log.d(LOG_TAG, "ui loaded with data");
            try {
                // Scrolling the image gallery sends an analytics event on each scroll change.
                scrollCheck.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {


                        try {
                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Property Images").setAction("Swipe Hotel Gallery").setLabel("Hotel Gallery Swipe").setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelIdChange(getActivity()))).build());
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                });
            } catch (Exception error) {
                error.printStackTrace();

            }
        }

        /**
         * Shows the first image large and the others as thumbnails, each of which opens the pager
         * at its own index. With four images, index 0 is the main image and the thumbnails carry
         * indexes 1 to 3.
         */
        private void loadHotelImages() {

            Log.d(LOG_TAG, "in loadHotelImages");
            if (ll_hotel_other_images.getChildCount() > 0)
                ll_hotel_other_images.removeAllViews();

            final List<Image> imageList = hotel.images;

            if (imageList.size() > 0) {

                Log.d(LOG_TAG, String.format("we have %d images to display", imageList.size()));

                // Display the main image
                imageLoader.displayImage(imageList.get(0).url, iv_hotelImage);
                iv_hotelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Property Images").setAction("Swipe Hotel Image").setLabel("Hotel Image Swipe").setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelIdChange(context))).build());

                        } catch (Exception error) {
                            error.printStackTrace();
                        }

                        showImagePager(imageList, 0);
                        v.requestFocusFromTouch();
                    }
                });


                // Display the rest of the images
                int imagesAdded = 0;
                int lastIndex = imageList.size() - 1;
                for (int index = 1; index <= lastIndex; ++index) {

                    // Copied into a final local so that each click handler keeps its own index.
                    final int imageIndex = index;
                    Image thisImage = imageList.get(index);
                    ImageView thisImageView = new ImageView(getActivity());
                    ll_hotel_other_images.addView(thisImageView);
                    thisImageView.setAdjustViewBounds(true);
                    thisImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    thisImageView.setLayoutParams(ll_hotel_other_images_Params);

                    thisImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Property Images").setAction("Select Hotel Image").setLabel("Hotel Image").setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelIdChange(context))).build());

                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            showImagePager(imageList, imageIndex);
                        }
                    });

                    imageLoader.displayImage(thisImage.url, thisImageView, diOptions,
                            new SimpleImageLoadingListener() {
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ImageLoaderHelper.logFailure(failReason);
                                }
                            });
                    imagesAdded++;
                }
                Log.d(LOG_TAG, "added " + imagesAdded + " to ll_hotel_other_images layout");
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Views and data are cleared with the view; updateHotelDetails must not be called
            // until the view is created again.
            imageLoader = null;
            rate = null;
            packageType = null;
            rootView = null;
            task = null;
            avg_price = null;
            avg_text = null;
            viewReview =null;
            tv_hotelTitle =null;
            tv_price =null;
            tv_description =null;
            tv_snipe =null;
            tv_guest_review_label =null;
            tv_guest_review_rating = null;
            iv_hotelImage =null;
            ll_hotel_other_images =null;
            ll_hotel_other_images_Params =null;
            diOptions =null;
            oneStar =null;
            twoStar =null;
            threeStar =null;
            fourStar =null;
            fiveStar =null;
            imageViewStars =null;
            hotel = null;
            progressDialog = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            super.onCreateView(inflater, container, savedInstanceState);

            rootView = inflater.inflate(R.layout.ftt_hotel_details_original, container, false);
            // Views are found before the hotel is loaded, because loadUIWithHotelDetails writes to
            // them.
            setupUiElements(rootView);

            AppResultData ard = AppResultData.getInstance();
            // The hotel id stored in preferences decides which hotel is shown.
            hotel = ard.getHotelById(GlobelPrefGetterSetter.getHotelIdChange(getActivity()));

            rate = ard.getLowPriceForHotel(hotel.id);
            packageType = GlobelPrefGetterSetter.getPackageTypeChange(getActivity());

            List<Object> customDimensionObjectList = new ArrayList<Object>();
            customDimensionObjectList.add(GlobelPrefGetterSetter.getSearchObjChange(getActivity()));
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelDetail", customDimensionObjectList);

            // A hotel with details is shown at once; otherwise a lookup starts, and its result
            // reaches processResponse.
            if (hotel.hasDetails()) {
                loadUIWithHotelDetails();
            } else {
                task = new FTTRestAPI.LookupHotelByIdTask(HotelNewDetailFragment.this);
                task.execute(hotel.id);
            }

            return rootView;
        }

        @Override
        public void onPause() {
            super.onPause();

            // Detaching keeps the task from calling back into a paused fragment, and the dialog
            // closes along with it.
            if (task != null) {

                task.detach();
            }
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        @Override
        public void onResume() {
            super.onResume();

            // A lookup still running gets its dialog back and is reattached so it can deliver its
            // result.
            if (task != null && task.isRunning) {

                showProgressDialog();
                task.attach(this);
            }
            try {

                // Posted so that the scroll to the top happens after layout.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.scrollcontain).post(new Runnable() {
                            public void run() {
                                ((ScrollView) rootView.findViewById(R.id.scrollcontain)).fullScroll(ScrollView.FOCUS_UP);
                            }
                        });
                    }
                });


            } catch (Exception e) {

            }

        }

        /**
         * Sets ImageView components of the star rating to the green star based on the hotel rating
         * The maximum rating is five stars
         *
         * @param ratingStars the number of stars to set
         */
        private void setRatingStars(int ratingStars) {
            for (int i = 0; i < ratingStars; ++i) {
                imageViewStars[i].setImageResource(R.drawable.image_star_green_1);
            }
        }

        /**
         * Opens the pager with every hotel image URL, starting at imageIndex.
         */
        private void showImagePager(List<Image> imageList, int imageIndex) {


            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelPhotos");

            ArrayList<String> images = new ArrayList<String>();
            for (Image image : imageList) {
                images.add(image.url);
            }

            Intent i = new Intent(getActivity(), ImagePagerActivity.class);
            i.putExtra("images", images);
            i.putExtra("imagesIndex", imageIndex);
            startActivity(i);
        }

        private void setupUiElements(View v) {
            tv_hotelTitle = (TextView) v.findViewById(R.id.tv_hotel_title);
            tv_description = (WebView) v.findViewById(R.id.tv_hotel_description);
            tv_snipe = (TextView) v.findViewById(R.id.tv_snipe);
            tv_guest_review_label = (TextView) v.findViewById(R.id.tv_guest_review_label);
            tv_guest_review_rating = (TextView) v.findViewById(R.id.tv_guest_review_rating);
            tv_price = (TextView) v.findViewById(R.id.tv_hotel_price);
            avg_price = (TextView) v.findViewById(R.id.BIHotelCardS_txt_avg_rate);
            avg_text = (TextView) v.findViewById(R.id.tv_avg_textR);
            iv_hotelImage = (ImageView) v.findViewById(R.id.iv_hotel_main_image);
            ll_hotel_other_images = (LinearLayout) v.findViewById(R.id.ll_hotel_other_images);
            diOptions = ImageLoaderHelper.buildStandardDisplayImageOptions();
            // Full-size parameters with weight 1, shared by every thumbnail.
            ll_hotel_other_images_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            scrollCheck=(HorizontalScrollView)v.findViewById(R.id.sv_hotel_other_images);

            oneStar = (ImageView) v.findViewById(R.id.iv_details_star_1);
            twoStar = (ImageView) v.findViewById(R.id.iv_details_star_2);
            threeStar = (ImageView) v.findViewById(R.id.iv_details_star_3);
            fourStar = (ImageView) v.findViewById(R.id.iv_details_star_4);
            fiveStar = (ImageView) v.findViewById(R.id.iv_details_star_5);
            imageViewStars = new ImageView[]{oneStar, twoStar, threeStar, fourStar, fiveStar};

            TextView view_map = (TextView) v.findViewById(R.id.hotel_details_view_map);
            view_map.setOnClickListener(clickListener);

            Button btn_select = (Button) v.findViewById(R.id.button02);
            btn_select.setOnClickListener(clickListener);

            viewReview = (TextView) v.findViewById(R.id.hotel_review_count);

        }

        @Override
        public void processResponse(Hotel hotelDetails, int statusCode) {


            // Lookup callback. It closes the dialog; on status 200 it merges the details into the
            // shared results, reloads the hotel and fills the views. Any other status only closes
            // the dialog.
            progressDialog.dismiss();

            if (statusCode == 200) {

                AppResultData ard = AppResultData.getInstance();
                ard.updateHotelWithDetails(hotelDetails);
                hotel = ard.getHotelById(GlobelPrefGetterSetter.getHotelIdChange(getActivity()));

                loadUIWithHotelDetails();


            }
        }

        private void showProgressDialog() {

            // A spinner the user cannot cancel, shown while the lookup runs.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Retrieving Hotel information ....");
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        public void onError(final ErrorMessage errorMessage) {
            progressDialog.dismiss();
            // Shows the message. After it is dismissed, the activity's back handling runs unless
            // ErrorHelper treats the code as fatal.
            ErrorDialog.showErrorAlert(getActivity(), errorMessage.message, new ErrorDialog.AfterError() {
                @Override
                public void afterError() {
                    if (!ErrorHelper.processFatalErrors(getActivity(), errorMessage.code)) {
                        getActivity().onBackPressed();
                    }
                }

            });

        }
    }

    /**
     * Room list of the stored hotel. The first room is shown in the room detail pane, and tapping
     * a room shows it and moves the select label.
     */
    public static class SelectHotelRoomsFragment extends android.support.v4.app.Fragment {
        ListView listView = null;
        private HotelRoomsAdapter adapter;
        private AppHotel appHotel;
        /**
         * Adapter position of the room currently shown; it starts at 0.
         */
        private int currentIndex = 0;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_hotel_room, container, false);
            listView = (ListView) v.findViewById(R.id.listroom);

            appHotel = AppResultData.getInstance().getHotelById(GlobelPrefGetterSetter.getHotelIdChange(getActivity()));
            adapter = new HotelRoomsAdapter(getActivity(), appHotel.getRoomListAsArray(), appHotel.id);

            List<Object> customDimensionObjectList = new ArrayList<Object>();
            customDimensionObjectList.add(GlobelPrefGetterSetter.getSearchObjChange(getActivity()));
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenRoomResults", customDimensionObjectList);

            listView.setAdapter(adapter);
            int size = appHotel.getRoomListAsArray().size();
            // The first room is shown initially through RoomDetailsFragment.updateView, posted
            // because that fragment's view may be created after this one.
            if (appHotel.getRoomListAsArray().size() > 0 && currentIndex <= size) {

                // The first row is marked as selected in both the adapter and the list.
                adapter.selectedItem = 0;
                listView.setItemChecked(currentIndex, true);
                listView.setSelected(true);
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        RoomDetailsFragment.updateView(adapter.getItem(currentIndex));
                    }
                });

            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    // Shows the tapped room, then restores the previous row's select button if
                    // that row is visible, and hides the tapped row's button.
                    RoomDetailsFragment.updateView(adapter.getItem(position));
                    adapter.selectedItem = position;
                    if (currentIndex >= listView.getFirstVisiblePosition()
                            && currentIndex <= listView.getLastVisiblePosition()) {
                        // The child index is relative to the first visible row.
                        View lastView = parent.getChildAt(currentIndex - parent.getFirstVisiblePosition());

                        HotelRoomsAdapter.ViewHolderRoom lastviewHolderRoom = (HotelRoomsAdapter.ViewHolderRoom) lastView.getTag();
                        lastviewHolderRoom.btnSelect.setVisibility(View.VISIBLE);


                    }

                    HotelRoomsAdapter.ViewHolderRoom viewHolder = (HotelRoomsAdapter.ViewHolderRoom) v.getTag();
                    viewHolder.btnSelect.setVisibility(View.INVISIBLE);


                    currentIndex = position;
                }
            });
            return v;
        }


    }
}
