/*
 * Shows hotel search results on a tablet in two panes: a filterable, sortable hotel list on one
 * side and, on the other, a map of the results, a hotel's details, or, once a hotel is picked, its
 * rooms and room details. The first load fetches the search's hotel list, groups the hotel ids by
 * connection, splits them into comma-joined batches and requests up to five batches per wave.
 * Counters of built, sent and answered batches decide when to send the next wave, wait for
 * scrolling, stop, or show the empty state. Filtered searches and map-area searches instead page
 * through fifty hotels at a time, with a scroll listener asking for the next page. The activity,
 * views, adapter and hotel list are shared through static fields, so the fragments' static methods
 * can be driven from the activity's network callbacks, and all three Volley requests are tagged
 * "req" so they can be cancelled together.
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
import com.android.volley.Request;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the callback for the two search tasks started by the map-area flow:
 * executeInitialSearch passes this activity to InitialSearchTask, and processResponse passes it to
 * GetResultsBySearchIdTaskMap. The two processResponse overloads and onError below receive their
 * answers.
 */
public class HotelResultActivityTablet extends FragmentActivity implements
        FTTRestAPI.InitialSearchCallback,
        FTTRestAPI.GetResultsBySearchIdMapCallback {
    /**
     * One entry per hotel returned by the /list call, in server order. setupListView copies each
     * entry's priority, which is its index, onto the matching AppHotel so the list can be sorted
     * back into that order. It is rebuilt only when /list returns a non-empty array.
     */
    public static ArrayList<HotelPOJO> arrList = null;
    /**
     * The running activity, read by the static fragment methods, the map callbacks and the dialogs
     * built in callbacks. It is set first thing in onCreate and nulled in onDestroy, so those
     * static paths need a live activity.
     */
    static Activity context = null;
    static TextView tvHeader = null;
    static SegmentedGroup resultToggle = null;
    static RelativeLayout subbar = null;
    static FTTRestAPI.GetResultsBySearchIdTaskMap maptask;
    static String hotelNameForHeader = null;
    static TextView text_filter = null;
    static Spinner sort_filter = null;
    static Button show_hotels_in_this_area = null;
    /**
     * Bundle returned by HotelFilterActivity under "savedFilter". onClickFilter passes it back as
     * the "filter" extra on the next visit to the filter screen.
     */
    static Bundle savedFilter = null;
    static ProgressDialog gettingInfoProgressDialog = null;
    static FTTRestAPI.InitialSearchTask task;
    static View pullThreeFooterView;
    /**
     * Reference to the AppResultData singleton, stored whenever setupListView or onCreateView
     * builds an adapter. The text watcher writes the typed name filter into it, and
     * updateFilterResult clears it.
     */
    private static AppResultData appResultData = null;
    /**
     * Backing list handed to every HotelResultAdapter built here. setupListView clears and refills
     * this same list object, so an adapter built over it keeps reading the current hotels.
     * sortResultBy may replace the field with the list returned by Sort.
     */
    private static ArrayList<AppHotel> hotels = null;
    /**
     * Query-string suffix from the filter screen. GetNormalHotel appends it unchanged after
     * hotelLimit and page, so every later page keeps the same filter. A null value appends
     * nothing.
     */
    private static String filter = "";
    /**
     * Text copy of filter, made when a paged request is queued. Only paged requests set it, so
     * during the batched first load it stays null. setupListView uses it on an empty result to
     * choose between the filter message and the no-results screen.
     */
    private static String checkfilters = null;
    ProgressDialog progressDialog = null;
    /**
     * Number of batches built from the /list answer. It is updated as each batch is created, so it
     * holds the full count only once the batching loop has finished.
     */
    int serviceCallNumber = 0;
    /**
     * Batch requests sent so far. It goes up by one for each GetPullHotelDetails call made in
     * LoadBackgroundData or callMoreMethod.
     */
    int serviceCallValue = 0;
    /**
     * Batch requests answered so far, failures included. When it equals serviceCallValue the wave
     * in flight has fully answered and another wave may be sent.
     */
    int serviceDetailValue = 0;
    /**
     * Stays true until some batch response produces results. At the final wrap-up, true shows the
     * empty state and hides the name box, while false keeps the loaded hotels and shows the box.
     */
    boolean datacome = true;
    /**
     * Queue of batches still to be requested. Each wave reads up to five batches from the front.
     */
    ArrayList<ServicePojo> servicePojoArrayList = new ArrayList<ServicePojo>();
    /**
     * Makes the PullThreeScrollListener get installed only once, the first time a wave ends with
     * six or more rows in the list.
     */
    boolean scrollListnerAdded = false;

    /**
     * Static so RoomDetailsFragment's select button can call it. It sets two preference flags to
     * "false", opens the package summary and finishes this activity, so back from the summary does
     * not return to these results.
     */
    public static void launchPackageSummary() {
        GlobelPrefGetterSetter.setSPECIALCHEK(context, "false");
        GlobelPrefGetterSetter.setHANDLEITINARYORIENTATION(context, "false");
        Intent resultIntent = new Intent(context, FTTPackageSummary.class);
        context.startActivity(resultIntent);
        context.finish();
    }

    /**
     * Dismisses the search dialog so it does not outlive the window. Then cancels every queued
     * "req" request so no response reaches the torn-down views. Finally drops the static
     * references, so the next instance starts from empty state and this activity is no longer
     * referenced from them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        BIApplication.getInstance().cancelPendingRequests("req");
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
        progressDialog = null;
        savedFilter = null;
        hotelNameForHeader = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any fragment is created, because the fragments and map callbacks read
        // this static.
        context = this;
        setContentView(R.layout.activity_aaa_searchresulttablet);

        // Footer row shown under the list while another wave of batches loads. It is inflated
        // without a parent, and the scroll listener and wrap-up code add and remove it.
        pullThreeFooterView = LayoutInflater.from(context).inflate(
                R.layout.hotel_footer, null);

        // Fresh backing list for the adapter. The static otherwise survives between instances
        // until onDestroy nulls it.
        hotels = new ArrayList<AppHotel>();

        tvHeader = (TextView) findViewById(R.id.textView);
        subbar = (RelativeLayout) findViewById(R.id.subbar);
        sort_filter = (Spinner) findViewById(R.id.sort_filter);
        text_filter = (TextView) findViewById(R.id.text_filter);
        show_hotels_in_this_area = (Button) findViewById(R.id.show_hotels_in_this_area);
        resultToggle = (SegmentedGroup) findViewById(R.id.hotelResultToggle);
        // The map button is checked before the listener below is attached, so this first selection
        // does not trigger the pane swap.
        resultToggle.check(R.id.mapView); // default to map view
        // Swaps the detail pane between map and hotel details. The choice follows the tag of the
        // fragment currently in that pane, not which button was checked. A target fragment already
        // found by its tag is left as it is, so no transaction runs.
        resultToggle
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // get the tag of the current fragment in the details pane
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_hotel_detail);

                        Fragment resultFragment;
                        // A replace removes the fragment that was there, so after each swap only
                        // one of "Map" and "Hotel Detail" is found by tag.
                        if (fragment.getTag().equalsIgnoreCase("Map")) {
                            // load hotel detail fragment in the details pane
                            resultFragment = (HotelNewDetailFragment) getSupportFragmentManager().findFragmentByTag("Hotel Detail");
                            if (resultFragment == null) {
                                resultFragment = new HotelNewDetailFragment();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_hotel_detail, resultFragment, "Hotel Detail");
                                fragmentTransaction.commit();
                            }
                        } else {
                            // load map fragment in the details pane
                            Fragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
                            if (mapFragment == null) {
                                // The true argument sets single, so the new map draws only the
                                // selected hotel once it is ready.
                                mapFragment = new MapFragment(true);
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_hotel_detail, mapFragment, "Map");
                                fragmentTransaction.commit();
                            }
                        }

                    }
                });

        // Entries come from the hotel_sort_filter array. Their positions are the codes
        // sortResultBy understands, 1 to 4, and position 0 means no sorting.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.hotel_sort_filter));
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        sort_filter.setAdapter(adapter);
        sort_filter.setSelection(0, false);
        sort_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                BIApplication.getInstance().getGoogleAnalyticsTracker()
                        .send(new HitBuilders.EventBuilder().setCategory("Results Sort")
                                .setAction("Sort By")
                                .setLabel("Sort By " + adapterView.getItemAtPosition(index))
                                .setValue(0L).build());
                // Index 0 only sends the analytics hit. Any other index sorts the list now, and
                // setupListView applies the same index again after each refresh.
                if (index != 0) {
                    HotelListFragment.sortResultBy(index);
                    BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction",
                            "BookItAnalyticsEventActionSort     Hotels", (String) adapterView.getItemAtPosition(index), null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts the header as "Hotels"; onBackPressed sets it back to this text after the room
        // step, which replaces it with the hotel name.
        tvHeader.setText("Hotels");
        MapFragment mapFragment = new MapFragment();
        HotelListFragment listFragment = new HotelListFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // The map goes into the detail pane tagged "Map" and the list into the result pane tagged
        // "Hotel List". The toggle, onBackPressed, updateFilterResult and setupListView look
        // fragments up by these tags. Both replaces are in one transaction, so they commit
        // together.
        fragmentTransaction.replace(R.id.fragment_hotel_detail, mapFragment,
                "Map");
        fragmentTransaction.replace(R.id.fragment_hotel_result, listFragment,
                "Hotel List");
        fragmentTransaction.commit();

        // Starts the batched first load; its response handlers call the list fragment's static
        // methods and read its static views.
        getConnectionWiseHotelListings();

        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelResults");
    }

    /**
     * Toggle fragments in detail pane of activity
     *
     * @param fragment
     */
    private void replaceFragment(Fragment fragment) {
        // Back-stack entries are named after the fragment's class, so popping to that name brings
        // back an entry already on the stack. Only when nothing was popped is a new replace
        // committed and recorded under that name.
        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getSupportFragmentManager();
        // Flag 0 pops every entry above the named one but keeps the named one, leaving its
        // fragment showing.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.fragment_hotel_detail, fragment);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    /**
     * Back steps through the result pane. The top-level hotel list sends an analytics hit and
     * finishes the activity. Any other fragment there, which is the room list, is popped.
     */
    @Override
    public void onBackPressed() {
        // Pending loads are cancelled before leaving the screen or stepping back, but batches
        // still loading are left to answer: a cancelled one never would. onDestroy cancels them.
        if (serviceDetailValue == serviceCallValue) {
            BIApplication.getInstance().cancelPendingRequests("req");
        }

        // determine what fragment is showing in the result pane
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_hotel_result);
        String tag = fragment.getTag();

        if (tag.equalsIgnoreCase("Hotel List")) // at the first level of recursion
        {
            // The stored hotel id may not parse as an integer; the catch lets the activity close
            // anyway.
            try {
                BIApplication.getInstance().getGoogleAnalyticsTracker()
                        .send(new HitBuilders.EventBuilder().setCategory("Property Page")
                                .setAction("Back to Travel Planner")
                                .setLabel("Back to Travel Planner")
                                .setValue(
                                        Integer.parseInt(GlobelPrefGetterSetter.getHotelId(context))).build());
            } catch (Exception e) {
            }
            finish();
        } else {
            // onDisplayHotelRoom hid the subbar. Popping returns to the list, so the subbar is
            // shown again.
            subbar.setVisibility(View.VISIBLE);
            if (tag.equalsIgnoreCase("Hotel Room")) // at the second level of recursion; restore header text
            {
                tvHeader.setText("Hotels");
            }
            // Pops the "Hotel Room" transaction. The room list and the room details were added in
            // that one transaction, so both go at once.
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Shows the name box and hides the loading spinner. Then it cancels outstanding batches and
     * pages, and opens the filter screen with request code 0 and the previous filter bundle.
     * onActivityResult applies the answer.
     */
    public void onClickFilter(View v) {
        HotelListFragment.editText.setVisibility(View.VISIBLE);
        HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
        BIApplication.getInstance().cancelPendingRequests("req");
        Intent i = new Intent(this, HotelFilterActivity.class);
        i.putExtra("filter", savedFilter);
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data Intent is ignored for both request codes.
        if (data != null) {
            // Code 1 comes from the review screen, which HotelNewDetailFragment starts through the
            // activity. With showRoom true, the room panes open for the hotel shown in the "Hotel
            // Detail" fragment.
            if (requestCode == 1) {
                boolean showRoom = data.getBooleanExtra("showRoom", false);
                if (showRoom) {
                    Fragment resultFragment = (HotelNewDetailFragment) getSupportFragmentManager().findFragmentByTag("Hotel Detail");
                    ((HotelNewDetailFragment) resultFragment).onDisplayHotelRoom();
                }
            } else {
                if (requestCode == 0) {
                    // This local variable shadows the static filter; updateFilterResult is the one
                    // that stores it.
                    String filter = data.getStringExtra("filter");
                    Log.e("HotelResults", "filter: " + filter);
                    try {
                        savedFilter = data.getBundleExtra("savedFilter");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Searches again when either a filter string or a saved bundle came back. With
                    // neither, the current results stay as they are.
                    if (!TextUtils.isEmpty(filter) || savedFilter != null) {
                        updateFilterResult(filter);
                    }
                }
            }
        }
    }

    /**
     * Switches from batched results to paged ones. It cancels outstanding requests, empties the
     * list and the shared data, and resets the map. Then it requests page 1 with the new query
     * suffix. The map/detail toggle stays hidden until a hotel is tapped again.
     */
    public void updateFilterResult(String filter) {
        BIApplication.getInstance().cancelPendingRequests("req");
        // The adapter is detached first so the list shows nothing while the new search runs.
        HotelListFragment.mListView.setAdapter(null);
        appResultData.clear(true);
        // Assigns the static through an instance reference. GetNormalHotel appends it to every
        // later page URL.
        this.filter = filter;
        Fragment resultFragment;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_hotel_detail);
        // If the map is showing, its markers are cleared in place. Otherwise the detail fragment
        // is replaced by a new full map, so setupListView finds a "Map" fragment to draw the new
        // results on.
        if (fragment.getTag().equalsIgnoreCase("Map")) {
            resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
            ((MapFragment) resultFragment).clearMap();
        } else {
            MapFragment mapFragment = new MapFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_hotel_detail, mapFragment, "Map");
            fragmentTransaction.commit();
        }
        resultToggle.setVisibility(View.GONE);
        // Page 1 resets the list, shows the blocking dialog, and installs the endless scroll
        // listener once results arrive.
        fetchData(1);
    }

    /**
     * Entry point of the first load; it only calls LoadBackgroundData.
     */
    void getConnectionWiseHotelListings() {


        LoadBackgroundData();
    }


    /**
     * Later pages are requested by EndlessScrollListener through this method; updateFilterResult
     * and the map-area flow reach it as well.
     */
    private void fetchData(int page) {
        GetNormalHotel(page);
    }

    /**
     * Creates a new non-cancelable spinner dialog on each call and stores it in progressDialog.
     * The response handlers dismiss whichever dialog the field holds at that moment.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Searching Hotels ....");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Fetches the search's /list of hotel ids and their connections, builds batches per
     * connection, and sends the first wave. An empty array or a missing "hotels" key shows the
     * empty state. A network error only removes the dialog.
     */
    void LoadBackgroundData() {


        StringRequest myReq = new StringRequest(Request.Method.GET, FTTRestAPI.getBookItURL()
                + "/api/search/" + GlobelPrefGetterSetter.getSearchId(context) + "/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    if (jObj.has("hotels")) {
                        // The "hotels" value is turned into a string and parsed again as a
                        // JSONArray.
                        JSONArray jArrHotels = new JSONArray(jObj.get("hotels") + "");
                        if (jArrHotels.length() > 0) {
                            // Replaced only when the array has entries, so an empty answer leaves
                            // any earlier list in place.
                            arrList = new ArrayList<HotelPOJO>();
                            for (int i = 0; i < jArrHotels.length(); i++) {

                                JSONObject jObjHotel = jArrHotels.getJSONObject(i);

                                HotelPOJO pojo = new HotelPOJO();

                                pojo.setConnection(jObjHotel.get("connection").toString().trim() + "");

                                pojo.setHotels(jObjHotel.get("hotel").toString().trim() + "");

                                // The index in the server's array becomes the sort key that
                                // setupListView uses to keep this order on screen.
                                pojo.setPriority(i);


                                arrList.add(pojo);
                            }
                            // group hotels by connection
                            Map<String, List<HotelPOJO>> resultmap = new HashMap<String, List<HotelPOJO>>();
                            List<HotelPOJO> list;
                            ArrayList<String> arrName = new ArrayList<String>();
                            // Groups keep first-seen order: arrName records each connection the
                            // first time it appears, and iteration goes through arrName, not the
                            // HashMap. Example: connections A, B, A, C give groups A=[1st, 3rd],
                            // B=[2nd], C=[4th], visited as A, B, C.
                            for (HotelPOJO p : arrList) {
                                list = resultmap.get(p.getConnection());
                                if (list == null) {
                                    list = new ArrayList<HotelPOJO>();
                                    resultmap.put(p.getConnection(), list);
                                    arrName.add(p.getConnection());
                                }
                                list.add(p);
                            }

                            // split each connection's hotels into batches of service calls
                            servicePojoArrayList = new ArrayList<HotelResultActivityTablet.ServicePojo>();

                            // Each connection is batched on its own, so a batch never mixes hotels
                            // from two connections.
                            for (int i = 0; i < arrName.size(); i++) {

                                ArrayList<HotelPOJO> pojos = new ArrayList<HotelResultActivityTablet.HotelPOJO>();

                                List<HotelPOJO> groupList = null;

                                groupList = resultmap.get(arrName.get(i));

                                // Starting count at 3 makes the first hotel of a group open a new
                                // batch. From then on count tracks the hotels in the open batch,
                                // and a full batch of three is emitted when the next hotel
                                // arrives.
                                int count = 3;

                                List<String> slist = null;

                                for (int j = 0; j < groupList.size(); j++) {


                                    // The last hotel of a group is added to the open batch and
                                    // forces an emit. Worked example, 7 hotels h0 to h6: j=3 emits
                                    // "h0,h1,h2", and j=6 adds h6 and emits "h3,h4,h5,h6". A group
                                    // of one emits "h0" alone, and a group of two emits "h0,h1".
                                    // So batches hold three ids, except the last batch of a group,
                                    // which holds one to four.
                                    if (j == (groupList.size() - 1)) {
                                        if (slist == null) {
                                            slist = new ArrayList<String>();
                                        }
                                        slist.add(groupList.get(j).getHotels());
                                        count = 3;
                                    }
                                    if (count == 3) {
                                        if (slist != null) {
                                            String ServiceCallString = TextUtils.join(",", slist);
                                            ServicePojo spojo = new ServicePojo();
                                            // Records j, the group index at which this batch
                                            // closed.
                                            spojo.setServiceCount(j);
                                            spojo.setServiceString(ServiceCallString);
                                            servicePojoArrayList.add(spojo);
                                            // After all groups are processed, this holds the total
                                            // number of batches. The response handlers compare it
                                            // with serviceDetailValue, the number of batch
                                            // requests answered so far.
                                            serviceCallNumber = servicePojoArrayList.size();
                                            Log.e("HotelResults", "serviceCallNumber : " + serviceCallNumber);
                                        }
                                        // After an emit, or at the group's first hotel, a new
                                        // batch opens with the current hotel. After the last hotel
                                        // this reopened batch is left unused, because that hotel
                                        // was already emitted.
                                        count = 0;
                                        slist = new ArrayList<String>();
                                        slist.add(groupList.get(j).getHotels());
                                        count++;
                                    } else {
                                        slist.add(groupList.get(j).getHotels());
                                        count++;
                                    }
                                }

                            }
                            int j;
                            if (servicePojoArrayList != null && servicePojoArrayList.size() > 0) {
                                Log.e("HotelResults", "Service size :" + servicePojoArrayList.size());
                                // Both counters start at zero before the first wave. The response
                                // handlers add to serviceDetailValue once per answer.
                                serviceCallValue = 0;
                                serviceDetailValue = 0;
                                // The first wave sends at most five batch requests at once.
                                // serviceCallValue counts them so the handlers can tell when the
                                // wave has fully answered.
                                for (j = 0; j < 5; j++) {
                                    if (j < servicePojoArrayList.size()) {
                                        GetPullHotelDetails(servicePojoArrayList.get(j).getServiceString());
                                        serviceCallValue++;
                                    }
                                }
                                for (j = 0; j < 5; j++) {
                                    if (j < servicePojoArrayList.size()) {
                                        servicePojoArrayList.remove(0);
                                    }
                                }
                                Log.e("HotelResults", "Service size :" + servicePojoArrayList.size());
                            }
                        } else {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog.hide();
                            }
                            // An empty hotels array shows the no-results state through
                            // setupListView(true) and removes the dialog.
                            HotelListFragment.setupListView(true);
                        }
                    } else {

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
                // A network error only removes the dialog; the list is not switched to its empty
                // state.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.hide();
                }
            }
        }) {

            // Sends HTTP Basic credentials: a fixed user and key pair, Base64-encoded without line
            // wraps so the header value stays on one line.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", String.format(
                        "Basic %s", Base64.encodeToString(String.format(
                                        "%s:%s", "Android", "YOUR_API_KEY")
                                .getBytes(), Base64.NO_WRAP)));
                return headers;
            }

            // No body parameters. This is a GET, and Volley only sends getParams as a body for
            // methods that carry one.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Tagged "req" so that cancelPendingRequests("req") in onDestroy, the filter path, taps
        // and back can cancel it.
        BIApplication.getInstance().addToRequestQueue(myReq, "req");
        // Shown after queueing. Volley delivers the response on the main thread, which is busy
        // running this method, so the response cannot arrive before the dialog exists.
        showProgressDialog();
        BIUtility.saveMinPrice("1000");
        BIUtility.saveMaxPrice("0");
    }

    /**
     * Requests one batch of hotels by their comma-joined ids and merges any results into the
     * shared data. Every answer, good or failed, raises serviceDetailValue first. The rest of the
     * handler compares the three counters to choose between sending the next wave, waiting for the
     * user to scroll, or finishing.
     */
    void GetPullHotelDetails(String hotelstring) {

        StringRequest myReq = new StringRequest(Request.Method.GET, FTTRestAPI.getBookItURL() + "/api/search/" + GlobelPrefGetterSetter.getSearchId(context) + "?hotels=" + hotelstring, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                serviceDetailValue++;
                // Bodies naming HotelNotAvailable or an Exception code are counted but not parsed.
                if (!result.contains("HotelNotAvailable") && !result.contains("\"code\":\"Exception\"")) {
                    Log.e("Result : ", "" + result);

                    try {
                        // Parses results only when the body reads as an ErrorMessage whose message
                        // is empty; fromJSON is called twice for this check.
                        if (ErrorMessage.fromJSON(result) != null && ErrorMessage.fromJSON(result).message.isEmpty()) {
                            JSONObject jobj = new JSONObject(result);
                            JSONArray jsonArrayresults = jobj
                                    .getJSONArray("results");
                            if (jsonArrayresults.length() > 0) {
                                AppResultData ard = AppResultData.getInstance();
                                final ArrayList<Result> resultList = Result
                                        .fromJSON(result, true);
                                if (resultList.size() > 0) {
                                    // Once any batch produces results, the final wrap-up keeps
                                    // them instead of showing the empty state.
                                    datacome = false;
                                    // Every batch passes false to refresh; only page 1 of the
                                    // paged path passes true.
                                    ard.refresh(resultList, false);
                                    // Each batch that brings results redraws the list and the map
                                    // from all hotels loaded so far, sorted again into /list
                                    // order.
                                    HotelListFragment.setupListView(false);
                                    // The dialog is dismissed by the first batch with results. The
                                    // dialog then reports not showing, so later batches skip this
                                    // block, and the small spinner stays up while more batches
                                    // load.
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Final wrap-up, reached when the number of answered requests equals
                // serviceCallNumber. Loading stops, the footer and progress dialog are removed,
                // and scroll loading is switched off.
                if (serviceCallNumber == serviceDetailValue) {
                    // No batch produced results: the list and data are cleared, the empty state is
                    // shown and the name box is hidden.
                    if (datacome) {
                        HotelListFragment.resetData();
                        AppResultData.getInstance().clear();
                        HotelListFragment.setupListView(true);
                        HotelListFragment.editText.setVisibility(View.GONE);
                    } else {
                        HotelListFragment.editText.setVisibility(View.VISIBLE);
                    }
                    HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
                    // The footer may not be attached, so the count is checked first and removal
                    // errors are ignored.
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

                    // Removes the scroll listener once the batch count has been reached, so
                    // scrolling no longer triggers loads.
                    HotelListFragment.mListView.setOnScrollListener(null);
                } else if (serviceDetailValue == serviceCallValue) {
                    // The wave in flight has fully answered but the last batch has not. Fewer than
                    // six rows is treated as too few to scroll, so the next wave is sent at once.
                    // Otherwise loading pauses until the user scrolls.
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
                            // The flag keeps a second wave from installing another listener over
                            // the first.
                            if (!scrollListnerAdded) {
                                scrollListnerAdded = true;
                                // onLoadMore sends the next wave only while the name box is empty,
                                // so typing a name does not pull new rows into the filtered list.
                                // The footer is added as a non-selectable row and shown while the
                                // wave loads.
                                HotelListFragment.mListView.setOnScrollListener(new PullThreeScrollListener() {
                                    @Override
                                    public void onLoadMore(int page, int totalItemsCount) {
                                        if (HotelListFragment.editText.getText().toString().trim().equalsIgnoreCase("")) {
                                            if (HotelListFragment.mListView.getFooterViewsCount() == 0) {
                                                HotelListFragment.mListView.addFooterView(pullThreeFooterView, null, false);
                                            }

                                            if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                                                try {
                                                    pullThreeFooterView.setVisibility(View.VISIBLE);
                                                } catch (Exception e) {
                                                }
                                            }
                                            callMoreMethod();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // No adapter yet means nothing has loaded. Waves keep going until results
                        // appear or the queue runs out.
                        callMoreMethod();
                    }
                }

                // Once every batch has been sent and answered, this wrap-up runs as well.
                // Repeating it is harmless: the footer is removed only if present, and the dialog
                // is dismissed only while it is showing.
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
                Log.e("HotelResults", "test1");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed batch also counts as answered; the wrap-up tests compare for equality,
                // so a skipped count would keep them from ever matching. The branches below repeat
                // those of the success handler.
                serviceDetailValue++;
                // Same final wrap-up as on success: empty state if no batch produced results,
                // otherwise show the name box, then remove the spinner, footer, dialog and scroll
                // listener.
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
                } else if (serviceDetailValue == serviceCallValue) {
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
                                    public void onLoadMore(int page, int totalItemsCount) {
                                        if (HotelListFragment.editText.getText().toString().trim().equalsIgnoreCase("")) {
                                            if (HotelListFragment.mListView.getFooterViewsCount() == 0) {
                                                HotelListFragment.mListView.addFooterView(pullThreeFooterView, null, false);
                                            }

                                            if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                                                try {
                                                    pullThreeFooterView.setVisibility(View.VISIBLE);
                                                } catch (Exception e) {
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

                // Same queue-empty wrap-up as on success.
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
                headers.put("Authorization", String.format(
                        "Basic %s", Base64.encodeToString(String.format(
                                        "%s:%s", "Android", "YOUR_API_KEY")
                                .getBytes(), Base64.NO_WRAP)));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Queued with the shared "req" tag, like every request here.
        BIApplication.getInstance().addToRequestQueue(myReq, "req");
        // The name box stays hidden while batches are in flight; the wrap-up and pause branches
        // show it again.
        HotelListFragment.editText.setVisibility(View.GONE);
    }

    /**
     * Sends the next wave of up to five queued batches and adds one to serviceCallValue for each.
     * When the queue is empty it does nothing, so calls made after the queue is drained leave the
     * counters unchanged.
     */
    void callMoreMethod() {
        int j;
        if (servicePojoArrayList != null && servicePojoArrayList.size() > 0) {
            Log.e("HotelResults", "Service size :" + servicePojoArrayList.size());
            for (j = 0; j < 5; j++) {
                if (j < servicePojoArrayList.size()) {
                    GetPullHotelDetails(servicePojoArrayList.get(j).getServiceString());
                    serviceCallValue++;
                }
            }
            for (j = 0; j < 5; j++) {
                if (j < servicePojoArrayList.size()) {
                    servicePojoArrayList.remove(0);
                }
            }
            Log.e("HotelResults", "Service size :" + servicePojoArrayList.size());
        }
    }

    /**
     * Loads one page of up to fifty hotels for the current search, with the filter suffix added.
     * serviceCount is the page number: page 1 replaces the list, shows the dialog and installs the
     * endless scroll listener, while higher pages append. A value of 0 or less leaves out the page
     * parameter.
     */
    void GetNormalHotel(final int serviceCount) {
        HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
        HotelListFragment.editText.setVisibility(View.VISIBLE);
        StringRequest myReq = new StringRequest(Request.Method.GET, FTTRestAPI
                .getBookItURL()
                + "/api/search"
                + "/" + GlobelPrefGetterSetter.getSearchId(context)
                + "/hotels?hotelLimit=50"
                + (serviceCount > 0 ? ("&page=" + serviceCount) : "")
                + (filter == null ? "" : filter), new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                // Page 1 always starts from an empty list, even before the body is checked.
                if (serviceCount == 1) {
                    HotelListFragment.resetData();
                }
                // These markers mean this page has no hotels. Page 1 shows the empty state and
                // removes the dialog. A later page only stops scroll loading and redraws what is
                // already loaded.
                if (result.contains("HotelNotAvailable") || result.contains("\"code\":\"Exception\"")) {
                    if (serviceCount == 1) {
                        HotelListFragment.resetData();
                        AppResultData.getInstance().clear();
                        HotelListFragment.mListView.setOnScrollListener(null);
                        HotelListFragment.setupListView(true);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog.hide();
                        }
                    } else {
                        HotelListFragment.removeScrollListner();
                        HotelListFragment.setupListView(false);
                    }
                } else {
                    try {
                        AppResultData ard = AppResultData.getInstance();
                        final ArrayList<Result> resultList = Result
                                .fromJSON(result);
                        if (resultList.size() > 0) {
                            // refresh gets true for page 1 and false for later pages.
                            if (serviceCount == 1) {
                                ard.refresh(resultList, true);
                            } else {
                                ard.refresh(resultList, false);
                            }

                            // Redraws the list and map from all loaded hotels, keeping the
                            // priority order and applying the chosen sort again.
                            HotelListFragment.setupListView(false);

                            // The listener is installed only on page 1, and later pages keep it,
                            // so its page counter keeps climbing. After page 1 the counter reaches
                            // 1, and scrolling near the end asks for page 2.
                            if (serviceCount == 1) {
                                HotelListFragment.mListView.setOnScrollListener(null);
                                HotelListFragment.mListView.setOnScrollListener(new EndlessScrollListener() {

                                    @Override
                                    public void onLoadMore(int page, int totalItemsCount) {
                                        fetchData(page);
                                    }
                                });
                            }
                            HotelListFragment.editText.setVisibility(View.VISIBLE);
                        }
                        // Only page 1 showed the dialog, so only page 1 dismisses it.
                        if (serviceCount == 1) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog.hide();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // A later page shows the name box again whatever the outcome. For page 1 the box
                // appears only when results arrived.
                if (serviceCount != 1) {
                    HotelListFragment.editText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page 1 empties the list, the data and the map. A failed later page
                // stops scroll loading and keeps what was already loaded.
                if (serviceCount == 1) {
                    HotelListFragment.resetData();
                    AppResultData.getInstance().clear();
                    HotelListFragment.mListView.setOnScrollListener(null);
                    HotelListFragment.setupListView(true);
                    MapFragment.clearMap();    // clear map if no result is available
                } else {
                    HotelListFragment.editText.setVisibility(View.VISIBLE);
                    HotelListFragment.removeScrollListner();
                    HotelListFragment.setupListView(false);
                }
                // The dialog is dismissed if showing; only page 1 put one up.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.hide();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", String.format(
                        "Basic %s", Base64.encodeToString(String.format(
                                        "%s:%s", "Android", "YOUR_API_KEY")
                                .getBytes(), Base64.NO_WRAP)));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // Recorded when the request is queued, not when it is answered; setupListView reads it on
        // an empty result. String concatenation turns a null filter into the text "null" and an
        // empty filter into "".
        checkfilters = "" + filter;
        BIApplication.getInstance().addToRequestQueue(myReq, "req");
        // The dialog is shown only for page 1. Later pages show the footer or nothing.
        if (serviceCount == 1) {
            showProgressDialog();
        }
        // The name box is hidden while the page loads; the response handler shows it again.
        HotelListFragment.editText.setVisibility(View.GONE);
    }

    /**
     * Searches again around the map's camera centre. It finds the nearest named location for that
     * point, writes it into the saved search, runs a new search, and then loads page 1 of that
     * search's hotels into the list and map. Each failure path shows a "No Hotels Found" alert
     * whose OK button redraws the map with the hotels already loaded.
     */
    public void hotelInThisArea(View button) {

        // The toggle is hidden while the area search runs.
        resultToggle.setVisibility(View.GONE);

        // Kept in a static field so the callbacks below and the result callbacks can dismiss it.
        gettingInfoProgressDialog = new ProgressDialog(this);
        gettingInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        gettingInfoProgressDialog.setCancelable(false);
        gettingInfoProgressDialog.setMessage(getString(R.string.loading_msg));
        gettingInfoProgressDialog.show();

        LatLng location = MapFragment.getCenterCordinates();

        // Sent as "lat,lng" in the search parameter; a centre of 40.7, -74.0 becomes "40.7,-74.0".
        String latLong = location.latitude + "," + location.longitude;

        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>(1);
        paramList.add(new BasicNameValuePair("search", latLong));

        FTTRestAPI.GetLocationListTask latLongLocationTask = new FTTRestAPI.GetLocationListTask(new FTTRestAPI.GetLocationListCallback() {
            @Override
            public void processResponse(int statusCode, ErrorMessage errorMessage, List<Location> locationList) {
                Log.d("", String.format("in processResponse with statusCode = %d", statusCode));
                if (locationList != null && !locationList.isEmpty()) { // looks like we found some areas!
                    // The first entry is taken as the nearest location.
                    Location nearestLocation = locationList.get(0);
                    Log.d("", String.format("nearest location: " + nearestLocation.toString()));
                    // The display text "city, state, country" becomes the search text.
                    String display = nearestLocation.city + ", " + nearestLocation.state + ", " + nearestLocation.country;


                    String id = nearestLocation.id;
                    Search search = GlobelPrefGetterSetter.getSearchObj(context);
                    // Hotel-only searches keep their destination ids. Every other trip type moves
                    // its destination to the location just found.
                    if (!search.tripType.equals("HOTEL")) {
                        search.toLocation = id;
                        search.toId = id;
                    }
                    search.search = display;
                    GlobelPrefGetterSetter.setSearchObj(context, search);

                    // The loading dialog stays up; processResponse(int, ErrorMessage) dismisses it
                    // when the results task answers.
                    executeInitialSearch();
                } else {
                    Log.w("", "attempt to get location list based on gps coordinates returned success but no locations");
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("No Hotels Found");
                    builder.setMessage("No hotels found in this map area.");
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
                            ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
                        }
                    });
                    builder.show();
                    // Each failure path here dismisses the dialog after its alert is shown.
                    gettingInfoProgressDialog.dismiss();
                }
            }

            @Override
            public void onSSLError() {
                // An SSL failure only removes the dialog, without an alert.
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
                    public void onClick(DialogInterface dialog, int id) {
                        Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
                        ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
                    }
                });
                builder.show();
                gettingInfoProgressDialog.dismiss();
            }
        });
        latLongLocationTask.execute(paramList);
    }

    /**
     * Starts a new search from the saved search's parameters. This activity receives the answer in
     * processResponse(FTTHttpResponse, Search). The search object is read from preferences twice,
     * once for the parameters and once for the log line.
     */
    private void executeInitialSearch() {
        HashMap paramsHashMap = GlobelPrefGetterSetter.getSearchObj(context).toParams();
        task = new FTTRestAPI.InitialSearchTask(this);
        Log.e("HotelResults", "From: " + GlobelPrefGetterSetter.getSearchObj(context).fromLocation);
        task.execute(paramsHashMap);
    }

    /**
     * On success the new search id replaces the stored one, and page 1 of its hotels is requested
     * through the map task, which this activity also receives answers from. On failure an alert
     * shows the response text.
     */
    @Override
    public void processResponse(FTTRestAPI.FTTHttpResponse fttHttpResponse, Search search) {
        Log.d("", "in SearchActivity.processResponse");

        if (fttHttpResponse.isSuccess()) {
            int page = 1;
            GlobelPrefGetterSetter.setSearchId(context, search.id);
            // page is fixed at 1, so the path is always "<id>/hotels?hotelLimit=50&page=1".
            String param = search.id + "/hotels" + "?hotelLimit=50" + (page > 0 ? ("&page=" + page) : "") + "";
            maptask = new FTTRestAPI.GetResultsBySearchIdTaskMap(this);
            // The timing name depends on whether the search includes a flight.
            String name = search.doesIncludeAFlight() ? "BookItAnalyticsTimingNamePackageResults" : "BookItAnalyticsTimingNameHotelResults";
            maptask.execute(param, name);
        } else {
            Log.d("", "search failed, will show error message");
            showSearchError(fttHttpResponse.toString(), this);
        }
        Log.d("", "leaving SearchActivity.processResponse");
    }

    /**
     * Plain alert showing the given text; OK only closes it.
     */
    private void showSearchError(String errorMessage, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(errorMessage);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Result of the area search's first page. Only a 200 with a stored search and at least one
     * hotel replaces the results. A 500, any other status, or an empty result shows the "No Hotels
     * Found" alert and keeps the current results.
     */
    @Override
    public void processResponse(int statusCode, ErrorMessage errorMessage) {
        if (gettingInfoProgressDialog != null)
            gettingInfoProgressDialog.dismiss();

        if (statusCode == 500) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("No Hotels Found");
            builder.setMessage("No hotels found in this map area.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
                    ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
                }
            });
            builder.show();
        } else {
            if (statusCode == 200) {
                if (MapResultData.getInstance() != null) {
                    if (MapResultData.getInstance().getSearch() != null) {
                        Log.e("HotelResults", "Size: " + MapResultData.getInstance().getResultListForUse().size());
                        if (MapResultData.getInstance().getResultListForUse().size() > 0) {
                            AppResultData ard = AppResultData.getInstance();
                            // The shared data is cleared before the area's hotels are loaded into
                            // it with refresh(…, true).
                            ard.clear();
                            ard.refresh(MapResultData.getInstance().getResultListForUse(), true);
                            // resetData drops the adapter and footer, so setupListView builds a
                            // new adapter for the area's hotels.
                            HotelListFragment.resetData();
                            HotelListFragment.setupListView(false);
                            // A new EndlessScrollListener counts pages from zero for the new
                            // search id. Later pages go through fetchData with the stored filter
                            // suffix.
                            HotelListFragment.mListView.setOnScrollListener(null);
                            HotelListFragment.mListView.setOnScrollListener(new EndlessScrollListener() {

                                @Override
                                public void onLoadMore(int page, int totalItemsCount) {
                                    fetchData(page);
                                }
                            });
                            // Redraws the map from the data's non-mystery hotels.
                            Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
                            ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
                            // Marks the stored search as changed.
                            GlobelPrefGetterSetter.setSearchChanged(context, "true");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("No Hotels Found");
                            builder.setMessage("No hotels found in this map area.");
                            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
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
                            public void onClick(DialogInterface dialog, int id) {
                                Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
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
                        public void onClick(DialogInterface dialog, int id) {
                            Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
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
                    public void onClick(DialogInterface dialog, int id) {
                        Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
                        ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onError(ErrorMessage errorMessage) {
        // Only HotelNotAvailable sends the analytics event; every error shows the same alert.
        if (errorMessage.code.equals("HotelNotAvailable"))
            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryError", "BookItAnalyticsEventActionHotelUnavailable", errorMessage.code, null);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Hotels Found");
        builder.setMessage("No hotels found in this map area.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Fragment resultFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
                ((MapFragment) resultFragment).updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
            }
        });
        builder.show();
        // The area dialog may never have been created, hence the null check.
        if (gettingInfoProgressDialog != null) {
            gettingInfoProgressDialog.dismiss();
            gettingInfoProgressDialog.hide();
        }
    }

    /**
     * Scroll listener for paged loading. It counts a page as loaded when the item count grows. It
     * asks for the next page when the visible rows come within visibleThreshold rows of the end,
     * but only while fewer hotels are shown than the server's pagination total. Subclasses supply
     * onLoadMore.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        // The current offset index of data you have loaded
        public int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotalItemCount = 0;
        // True if we are still waiting for the last set of data to load.
        public boolean loading = true;
        // Sets the starting page index
        private int startingPageIndex = 0;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // If the total item count dropped, assume the list is invalidated
            // and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                // A shrinking list resets the page counter. Only an empty list sets loading again,
                // so its next growth counts as a finished load.
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }

            // If it's still loading, we check to see if the dataset count has changed, if so we conclude it has finished loading and update the current page number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                // Growth ends the wait and advances the counter. The first growth after install
                // moves it from 0 to 1, matching page 1, which is already on screen.
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }
            // If it is still loading we don't check to load more otherwise, we check if we have reached the invisible threshold.
            // We then need to call for the next page then: onLoadMore(currentPage + 1, totalItemCount);

            if (!loading && hotels.size() < AppResultData.getInstance().getPaginationTotalCount() && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {

                // Worked example: totalItemCount 50, visibleItemCount 8, firstVisibleItem 38 gives
                // 50 - 8 = 42, which is at most 5 + 38 = 43, so page currentPage + 1 = 2 is
                // requested. Loading then blocks further requests until the count grows past 50.
                onLoadMore(currentPage + 1, totalItemCount);
                loading = true;
            }
        }
        // Defines the process for actually loading more data based on page
        public abstract void onLoadMore(int page, int totalItemsCount);

        /**
         * Scroll state changes are not used; all the work happens in onScroll.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }


    /**
     * One row of the /list answer: its connection, the hotel value that is matched against
     * AppHotel ids, and its position in that answer as priority.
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
     * Google map for the detail pane. The map, markers and points are static, so the activity's
     * static callers and the list fragment reach whichever map instance is live. markerDTOs maps
     * each marker back to its hotel for info windows and clicks.
     */
    public static class MapFragment extends SupportMapFragment {
        private static final String LOG_TAG = "FTTGoogleMaps";
        public static DisplayImageOptions options;
        public static ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Set by the map-loaded callback and reset in onDestroyView. It decides whether updateMap
         * can move the camera at once.
         */
        public static boolean isMapLoaded = false;
        /**
         * Id of the hotel last focused through updateMap(String).
         */
        private static String hotelId1;
        private static GoogleMap map;
        private static HashMap<Marker, AppHotel> markerDTOs;
        /**
         * Positions of the plotted markers, used by the camera listener to count how many hotels
         * are visible.
         */
        private static ArrayList<LatLng> points;
        /**
         * Returning null from getInfoWindow keeps the default window frame and asks
         * getInfoContents for the body. The map draws an info window as a still image, so hiding
         * and showing an open window is what makes later changes, such as a loaded photo, appear.
         */
        private static GoogleMap.InfoWindowAdapter MapInfo = new GoogleMap.InfoWindowAdapter() {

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
                View v = context.getLayoutInflater().inflate(R.layout.ftt_google_maps_info_window, null);
                ImageView oneStar = (ImageView) v.findViewById(R.id.gm_star_1);
                ImageView twoStar = (ImageView) v.findViewById(R.id.gm_star_2);
                ImageView threeStar = (ImageView) v.findViewById(R.id.gm_star_3);
                ImageView fourStar = (ImageView) v.findViewById(R.id.gm_star_4);
                ImageView fiveStar = (ImageView) v.findViewById(R.id.gm_star_5);
                ImageView[] imageViewStars = {oneStar, twoStar, threeStar, fourStar, fiveStar};
                // A marker with no entry in the lookup gets a window with only the empty layout,
                // tagged with null.
                AppHotel hotel = markerDTOs.get(marker);

                TextView price = (TextView) v.findViewById(R.id.gm_price);

                if (hotel != null) {
                    // The price comes from the rate of the hotel's first room.
                    AppRate rate = AppResultData.getInstance().getRateFromHotelAndRoomId(hotel.id, hotel.rooms.get(0).id);
                    if (rate != null) {
                        if (rate.total != null) {
                            DecimalFormat df = new DecimalFormat("#,###");
                            Rate.DisplayRate displayRate = rate
                                    .getDisplayRate(GlobelPrefGetterSetter.getPackageType(context));
                            // "$" and "," are stripped before parsing. Worked example: "$1,234.50"
                            // becomes "1234.50". The hfc, hf and hc package types round up to
                            // "$1,235", and any other type rounds down to "$1,234".
                            String s = displayRate.price;
                            s = s.replace("$", "");
                            s = s.replace(",", "");
                            if (GlobelPrefGetterSetter.getPackageType(context)
                                    .equalsIgnoreCase("hfc")) {
                                price.setText("$"
                                        + df.format((int) Math.ceil(Double
                                        .parseDouble(s))));
                            } else if (GlobelPrefGetterSetter.getPackageType(context)
                                    .equalsIgnoreCase("hf")) {
                                price.setText("$"
                                        + df.format((int) Math.ceil(Double
                                        .parseDouble(s))));
                            } else if (GlobelPrefGetterSetter.getPackageType(context)
                                    .equalsIgnoreCase("hc")) {
                                price.setText("$"
                                        + df.format((int) Math.ceil(Double
                                        .parseDouble(s))));
                            } else {
                                price.setText("$"
                                        + df.format((int) Math.floor(Double
                                        .parseDouble(s))));
                            }
                        }
                    }

                    final ImageView image = (ImageView) v.findViewById(R.id.gm_image_view);
                    if (hotel.images != null) {
                        if (hotel.images.size() > 0) {
                            // When the photo finishes loading, getInfoWindow shows the open window
                            // again so the image appears. Without images that refresh happens
                            // right away.
                            imageLoader.displayImage(hotel.images.get(0).url, image, options, new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    getInfoWindow(marker);
                                }
                            });
                        } else {
                            getInfoWindow(marker);
                        }
                    } else {
                        getInfoWindow(marker);
                    }
                    TextView name = (TextView) v.findViewById(R.id.gm_name);
                    name.setText(hotel.name);
                    // Math.round on the rating sets the number of green stars: 3.5 gives four
                    // green stars and one gray. There are five star views, so ratings are expected
                    // to lie between 0 and 5.
                    for (int i = 0; i < Math.round(hotel.rating); i++) {
                        imageViewStars[i].setImageResource(R.drawable.image_star_green_1);
                    }
                    for (int i = Math.round(hotel.rating); i < 5; i++) {
                        imageViewStars[i].setImageResource(R.drawable.image_star_gray_1);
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
         * True when created for one hotel. The first map-ready pass then draws only the stored
         * hotel id and clears the flag.
         */
        boolean single = false;


        public MapFragment(boolean single) {
            this.single = single;
        }

        public MapFragment() {

        }

        /**
         * Returns the camera's current target; the static map must be set.
         */
        static LatLng getCenterCordinates() {
            CameraPosition cameraPosition = map.getCameraPosition();
            return cameraPosition.target;
        }

        /**
         * Static so activity code can wipe the markers without a fragment reference. The map,
         * points and marker lookup are cleared together so they stay in step.
         */
        public static void clearMap() {
            map.clear();
            points.clear();
            markerDTOs.clear();
        }

        /**
         * Redraws the given hotels as markers, skipping mystery hotels. An empty list leaves the
         * map cleared and its listeners as they were.
         */
        public void updateMap(List<AppHotel> hotels) {
            map.clear();
            points.clear();
            markerDTOs.clear();

            if (hotels.size() != 0) {
                map.getUiSettings().setZoomControlsEnabled(false);
                // MapInfo is installed again each time, replacing the single-hotel adapter set by
                // updateMap(Hotel).
                map.setInfoWindowAdapter(MapInfo);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (AppHotel h : hotels) {
                    if (!h.mystery) {
                        // need to plot point on map
                        LatLng point = new LatLng(h.latitude, h.longitude);
                        points.add(point);
                        builder.include(point);

                        Marker marker = map.addMarker(new MarkerOptions().position(point));

                        markerDTOs.put(marker, h);
                    }
                }

                // Counts the input hotels, not the markers. A list of one opens that hotel's info
                // window and records the single-hotel screen.
                if (hotels.size() == 1) {
                    BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapSingle");
                    for (Marker m : markerDTOs.keySet()) {
                        m.showInfoWindow();
                    }
                } else {
                    BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapMulti");
                }

                // A bounds-based camera move needs a map that has been laid out, so before loading
                // the move is left to the loaded callback below. One marker is zoomed to level 12
                // at its position, because the bounds of a single point have no extent. Several
                // markers are framed with 100 px padding. With no markers the bounds builder is
                // never built, which would fail with no points.
                if (isMapLoaded) {

                    if (markerDTOs.size() == 1) {
                        Marker tmpMarker = markerDTOs.keySet().iterator().next();
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                tmpMarker.getPosition(), 12F));
                    } else if (markerDTOs.size() > 1) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                                builder.build(), 100));
                    }

                }

                // Set again on every call. When the map finishes loading it sets isMapLoaded and
                // frames the markers with 50 px padding, using the builder from this call.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        isMapLoaded = true;
                        if (markerDTOs.size() == 1) {
                            Marker tmpMarker = markerDTOs.keySet()
                                    .iterator().next();
                            map.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(tmpMarker.getPosition(),
                                            12F));
                        } else if (markerDTOs.size() > 1) {
                            map.moveCamera(CameraUpdateFactory
                                    .newLatLngBounds(builder.build(),
                                            50));
                        }
                    }
                });

                if (map != null) {
                    // Tapping an info window stores that hotel's id and replaces the detail pane
                    // with its details. The id is parsed as an integer for the analytics value.
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            AppHotel hotel = markerDTOs.get(marker);

                            GlobelPrefGetterSetter.setHotelId(context, hotel.id);
                            BIApplication.getInstance().getGoogleAnalyticsTracker()
                                    .send(new HitBuilders.EventBuilder().setCategory("Results Hotel")
                                            .setAction("Select Hotel")
                                            .setLabel("Select Hotel")
                                            .setValue(Integer.parseInt(hotel.id)).build());

                            HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();
                            FragmentTransaction fragmentTransaction = ((FragmentActivity) context)
                                    .getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_hotel_detail, hotelNewDetailFragment, "Hotel Detail");
                            fragmentTransaction.commit();

                        }
                    });

                    // Any marker tap cancels pending "req" requests. Returning false keeps the
                    // map's default behaviour of centring on the marker and opening its window.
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

                    // Counts the plotted points inside the visible region. With none on screen the
                    // "show hotels in this area" button appears; otherwise it is hidden.
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            LatLngBounds mLatLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                            int count = 0;
                            for (int i = 0; i < points.size(); i++) {
                                if (mLatLngBounds.contains(points.get(i))) {
                                    count++;
                                }
                            }
                            if (count == 0) {
                                context.findViewById(R.id.show_hotels_in_this_area).setVisibility(View.VISIBLE);
                            } else {
                                context.findViewById(R.id.show_hotels_in_this_area).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Focuses one hotel by id. An id not found in the shared data leaves the map untouched.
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

        /**
         * Resets the statics so a new map fragment starts clean. With isMapLoaded false, the next
         * updateMap waits for the loaded callback before moving the camera.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Log.e("HotelResults", "map destroyed");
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
            // init runs before the superclass builds the map view. With no map yet, it registers
            // getMapAsync, whose callback fills the statics.
            init();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * Sets up the map listeners by one of two paths. If a map is still in the static field
         * they are wired at once; otherwise they are wired when getMapAsync reports the map ready.
         * Both paths end by drawing the single stored hotel when single is set.
         */
        private void init() {
            markerDTOs = new HashMap<Marker, AppHotel>();
            points = new ArrayList<LatLng>();
            imageLoader = ImageLoader.getInstance();

            options = ImageLoaderHelper
                    .buildMapDisplayImageOptions();
            if (map != null) {
                if (map != null) {
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            AppHotel hotel = markerDTOs.get(marker);

                            GlobelPrefGetterSetter.setHotelId(context, hotel.id);
                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Results Hotel")
                                    .setAction("Select Hotel")
                                    .setLabel("Select Hotel")
                                    .setValue(Integer.parseInt(hotel.id))
                                    .build());

                            HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_hotel_detail, hotelNewDetailFragment, "Hotel Detail");
                            fragmentTransaction.commit();

                        }
                    });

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

                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            LatLngBounds mLatLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                            int count = 0;
                            for (int i = 0; i < points.size(); i++) {
                                if (mLatLngBounds.contains(points.get(i))) {
                                    count++;
                                }
                            }
                            if (count == 0) {
                                getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.VISIBLE);
                            } else {
                                getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.GONE);
                            }
                        }
                    });
                }

                // Draws only the stored hotel, then clears the flag so later ready passes do not
                // repeat it.
                if (single) {
                    updateMap(GlobelPrefGetterSetter.getHotelId(context));
                    single = false;
                }
            } else {
                getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // The collections and image options are created again here alongside the
                        // map, so the listeners below work with fresh ones.
                        map = getMap();
                        markerDTOs = new HashMap<Marker, AppHotel>();
                        points = new ArrayList<LatLng>();
                        imageLoader = ImageLoader.getInstance();

                        options = ImageLoaderHelper
                                .buildMapDisplayImageOptions();
                        if (map != null) {
                            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                                @Override
                                public void onInfoWindowClick(Marker marker) {
                                    AppHotel hotel = markerDTOs.get(marker);

                                    GlobelPrefGetterSetter.setHotelId(context, hotel.id);
                                    BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("Results Hotel")
                                            .setAction("Select Hotel")
                                            .setLabel("Select Hotel")
                                            .setValue(Integer.parseInt(hotel.id))
                                            .build());

                                    HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.fragment_hotel_detail, hotelNewDetailFragment, "Hotel Detail");
                                    fragmentTransaction.commit();

                                }
                            });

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

                            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                                @Override
                                public void onCameraChange(CameraPosition cameraPosition) {
                                    LatLngBounds mLatLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                                    int count = 0;
                                    for (int i = 0; i < points.size(); i++) {
                                        if (mLatLngBounds.contains(points.get(i))) {
                                            count++;
                                        }
                                    }
                                    if (count == 0) {
                                        getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.VISIBLE);
                                    } else {
                                        getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        if (single) {
                            updateMap(GlobelPrefGetterSetter.getHotelId(context));
                            single = false;
                        }
                    }
                });
            }
        }

        /**
         * Shows one hotel from a full Hotel record. Its info window shows the name cut to 15
         * characters plus "..." and its first image, and the camera zooms to level 10 on it.
         * Markers, points and the lookup are cleared first, and only the point list gets this
         * hotel.
         */
        public void updateMap(final Hotel h) {
            map.clear();
            points.clear();
            markerDTOs.clear();

            // need to plot point on map
            LatLng point = new LatLng(h.latitude, h.longitude);

            points.add(point);

            Marker marker = map.addMarker(new MarkerOptions().position(point));

            // This adapter replaces MapInfo while the single hotel is shown; updateMap(List) puts
            // MapInfo back.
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
                    View v = getActivity().getLayoutInflater().inflate(R.layout.booking_info_window, null);

                    final ImageView image = (ImageView) v.findViewById(R.id.gm_image_view);

                    TextView tv = (TextView) v.findViewById(R.id.gm_name);
                    tv.setText(h.name.substring(0, 15) + "...");
                    imageLoader.displayImage(h.images.get(0).url, image, options,
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view,
                                            loadedImage);
                                    getInfoWindow(marker);
                                }
                            });
                    return v;
                }
            });
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    point, 10F));
            // The info window is opened right away, so the adapter above is asked for its contents
            // now.
            marker.showInfoWindow();
            map.getUiSettings().setZoomControlsEnabled(false);
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapSingle");
        }
    }

    /**
     * The result-pane hotel list. Its views, adapter and name box are static so the activity's
     * network handlers can reset, refill and re-sort it. Most of them are nulled in onDestroyView.
     */
    public static class HotelListFragment extends Fragment {
        static View emptyView = null;
        static View rootView = null;
        /**
         * Static list view that the activity handlers read; it is only valid while this fragment's
         * view exists.
         */
        private static ListView mListView = null;
        static HotelResultAdapter hotelResultAdapter = null;
        private static EditText editText = null;
        /**
         * Spinner layout taken from the activity's layout, shown while later batches load.
         */
        private static RelativeLayout pb_spinner_loader = null;

        /**
         * Rebuilds the list and the map from AppResultData. With trueFalse true the data copy is
         * skipped and the empty-state handling runs. With false, all loaded hotels are copied and
         * ordered by their /list priority. Then either the adapter is created or refreshed and the
         * map redrawn, or, with no hotels, the filter message or no-results screen is shown.
         * Finally any chosen sort is applied again.
         */
        public static void setupListView(boolean trueFalse) {

            hotels.clear();
            if (!trueFalse) {
                try {
                    // Each loaded hotel takes the priority of the /list entry with the same id,
                    // compared ignoring case. Hotels with no match keep the priority they already
                    // had.
                    for (AppHotel d : AppResultData.getInstance().getHotels()) {
                        for (HotelPOJO s : arrList) {
                            if (s.getHotels().equalsIgnoreCase(d.id)) {
                                d.setPriority(s.getPriority());
                            }
                        }

                    }
                    hotels.addAll(AppResultData.getInstance().getHotels());
                    // Ascending priority restores /list order. Collections.sort is stable, so
                    // hotels with equal priority keep their AppResultData order. Example:
                    // priorities 4, 0, 2 become 0, 2, 4.
                    Collections.sort(hotels, new Comparator<AppHotel>() {
                        @Override
                        public int compare(AppHotel lhs, AppHotel rhs) {
                            return Integer.valueOf(lhs.getPriority()).compareTo(
                                    Integer.valueOf(rhs.getPriority()));

                        }
                    });
                } catch (Exception e) {
                }
            }
            if (hotels.size() > 0) {
                Fragment resultFragment;
                // Finds the map by tag. When the detail pane shows hotel details there is no "Map"
                // fragment, and only the list updates.
                resultFragment = (MapFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("Map");
                if (resultFragment != null) {
                    ((MapFragment) resultFragment).updateMap(hotels);
                }
                // With no adapter attached, a new adapter over the shared hotels list is created,
                // sized by the server's pagination total, and it replaces any no-results layout or
                // filter message.
                if (mListView.getAdapter() == null) {
                    appResultData = AppResultData.getInstance();
                    hotelResultAdapter = new HotelResultAdapter(
                            context, hotels, appResultData);
                    hotelResultAdapter.setServerListSize(appResultData.getPaginationTotalCount());
                    try {
                        rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);
                    } catch (Exception e) {
                    }

                    // Removes the filter message if it was added to the list's parent; failures
                    // are ignored.
                    try {
                        ((ViewGroup) mListView.getParent()).removeView(emptyView);
                    } catch (Exception e) {
                    }
                    // Setting null first detaches the previous adapter before the new one goes in.
                    mListView.setAdapter(null);
                    mListView.setAdapter(hotelResultAdapter);
                    // Attaches the text watcher; registerListeners removes it first so only one
                    // copy stays attached.
                    registerListeners();
                } else {
                    appResultData = AppResultData.getInstance();
                    // An adapter is attached but the static field is null. A new adapter is built
                    // as in the branch above, and errors are recorded through GACrashRecord.
                    if (hotelResultAdapter == null) {
                        hotelResultAdapter = new HotelResultAdapter(
                                context, hotels, appResultData);
                        hotelResultAdapter.setServerListSize(appResultData.getPaginationTotalCount());

                        try {
                            rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);
                        } catch (Exception e) {
                            ErrorDialog.GACrashRecord(context, e);
                        }

                        try {
                            ((ViewGroup) mListView.getParent()).removeView(emptyView);
                        } catch (Exception e) {
                            ErrorDialog.GACrashRecord(context, e);
                        }
                        mListView.setAdapter(null);
                        mListView.setAdapter(hotelResultAdapter);
                        registerListeners();
                    } else {
                        // When the adapter is reused, its server size is set to 1, its hotels are
                        // refreshed, and any typed name filter is applied again so the new rows
                        // follow it.
                        hotelResultAdapter.setServerListSize(1);
                        hotelResultAdapter.updateHotels();
                        if (editText.length() > 0) {
                            hotelResultAdapter.getFilter().filter(editText.getText());
                        }
                        mListView.setAdapter(null);
                        mListView.setAdapter(hotelResultAdapter);
                        registerListeners();
                    }
                }
                // Every non-empty result saves the current search through BIUtility.
                BIUtility.saveSearch(GlobelPrefGetterSetter.getSearchObj(context));

            } else {
                // Empty result. After a paged request whose suffix mentions "filter", the filter
                // message is shown below the name box. It is removed first and then added, because
                // a view that already has a parent cannot be added again.
                if (checkfilters != null) {
                    if (checkfilters.contains("filter")) {
                        try {
                            ((ViewGroup) mListView.getParent()).removeView(emptyView);
                        } catch (Exception e) {
                        }

                        try {
                            ((ViewGroup) mListView.getParent()).addView(emptyView);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // With no paged request yet, an Optimizely boolean variable decides. When on,
                    // showErrorOnSearchHome is set and the activity closes. When off, the
                    // no-results layout appears and the subbar and toggle are hidden.
                    if ((Boolean) Optimizely.booleanVariable(
                            "ShowErrorMessageOnHomeScreen", false).get()) {

                        BIApplication.showErrorOnSearchHome = true;
                        context.finish();

                    } else {
                        // The layout is set to GONE and then to VISIBLE; only the final VISIBLE
                        // matters.
                        try {
                            rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);
                        } catch (Exception e) {
                            ErrorDialog.GACrashRecord(context, e);
                        }
                        try {
                            rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            ErrorDialog.GACrashRecord(context, e);
                        }

                        context.findViewById(R.id.subbar)
                                .setVisibility(View.INVISIBLE);

                        context.findViewById(R.id.toggleButton)
                                .setVisibility(View.INVISIBLE);
                    }
                }
                // The adapter is dropped on every empty result, so the next non-empty result
                // builds a new one.
                hotelResultAdapter = null;
                mListView.setAdapter(null);
            }
            // Applies the spinner's sort again after each rebuild and scrolls to the top. The post
            // delays setSelection until the list has taken the new rows. Errors, including a
            // missing spinner, are printed.
            try {
                Spinner spinner = (Spinner) context
                        .findViewById(R.id.sort_filter);
                int index = spinner.getSelectedItemPosition();
                Log.e("HotelResults", "index: " + index);
                if (index != 0) {
                    sortResultBy(index);
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mListView.post(new Runnable() {

                                @Override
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

        /**
         * Remove, then add, so repeated rebuilds leave exactly one watcher on the name box.
         */
        private static void registerListeners() {
            editText.removeTextChangedListener(textChangeWatcher);
            editText.addTextChangedListener(textChangeWatcher);
        }

        /**
         * Each keystroke removes the loading footer, filters the adapter by the text, and stores
         * the text in AppResultData. Each edit also sends an analytics event. hotelResultAdapter
         * and appResultData must be set before typing.
         */
        static TextWatcher textChangeWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mListView.getFooterViewsCount() > 0) {
                    try {
                        mListView.removeFooterView(pullThreeFooterView);
                    } catch (Exception e) {
                    }
                }
                hotelResultAdapter.getFilter().filter(s);
                appResultData.setFilterableString(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                BIApplication.getInstance()
                        .getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Results Filter").setAction("Search by Hotel Name")
                        .setLabel("Search").setValue(0L).build());
            }
        };

        /**
         * Reorders the shared hotels list by sort code: 1 puts the lowest price first, 2 reverses
         * that to put the highest first, 3 sorts by star rating and 4 by guest rating. Other codes
         * do nothing. The field takes the list that Sort returns, and the adapter is told to
         * refresh only for codes 1 to 4. A null or empty list is left alone.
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
                    default:
                        break;
                }
                if (hotelResultAdapter != null) {
                    if (sort >= 1 && sort <= 4) {
                        hotelResultAdapter.notifyDataSetChanged();
                    }
                }
            }

        }

        /**
         * Ends paged or batch loading by removing the list's scroll listener.
         */
        public static void removeScrollListner() {
            mListView.setOnScrollListener(null);
        }

        /**
         * Empties the list before a fresh load. It removes the footer if attached, hides the name
         * box, detaches the adapter, moves the selection to the top, and removes the scroll
         * listener so no stale page request fires.
         */
        public static void resetData() {
            if (mListView.getFooterViewsCount() > 0) {
                try {
                    mListView.removeFooterView(pullThreeFooterView);
                } catch (Exception e) {
                }
            }
            editText.setVisibility(View.GONE);
            mListView.setAdapter(null);
            mListView.setSelectionAfterHeaderView();
            mListView.setOnScrollListener(null);
        }

        /**
         * Clears the statics tied to this view, so they no longer point at destroyed views;
         * pb_spinner_loader is kept.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            emptyView = null;
            rootView = null;
            mListView = null;
            editText = null;
            hotelResultAdapter = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater1,
                                 ViewGroup container, Bundle savedInstanceState) {
            // The back button in this layout clears showErrorOnSearchHome and closes the activity.
            rootView = inflater1.inflate(
                    R.layout.ftt_search_results_hotels, container, false);
            rootView.findViewById(R.id.click_back_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BIApplication.showErrorOnSearchHome = false;
                    context.finish();
                }
            });

            // Looked up in the activity rather than in this fragment's layout, so the activity's
            // layout must already hold it when this view is created.
            pb_spinner_loader = (RelativeLayout) getActivity().findViewById(
                    R.id.pb_spinner_loader);

            editText = (EditText) rootView.findViewById(R.id.text_filter1);
            // Inflated without a parent; setupListView adds it under the name box when a filtered
            // search comes back empty.
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_hotel_filter_view, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // Placed below the name box inside the list's RelativeLayout parent.
            params.addRule(RelativeLayout.BELOW, R.id.text_filter1);
            emptyView.setLayoutParams(params);

            mListView = (ListView) rootView.findViewById(R.id.searchresultlistview);

            // Attaches an adapter kept from an earlier view, which is null on a first run. When
            // none is attached, a new adapter is built but not attached; setupListView attaches
            // one once hotels arrive.
            mListView.setAdapter(null);
            mListView.setAdapter(hotelResultAdapter);
            if (mListView.getAdapter() == null) {
                appResultData = AppResultData.getInstance();
                hotelResultAdapter = new HotelResultAdapter(
                        context, hotels, appResultData);
            }


            // Row taps go to onCustomClickListner below.
            mListView.setOnItemClickListener(new onCustomClickListner());

            return rootView;
        }

        /**
         * Adapter index of the last tapped row; its select marker is shown again on the next tap.
         */
        int lastSelectedIndex = 0;

        /**
         * Handles a tap on a hotel row. It records the hotel as recently viewed, sends analytics,
         * stores it as the selected hotel, and updates whatever the detail pane shows.
         */
        class onCustomClickListner implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Tapping a hotel cancels every pending request tagged "req", including page loads
                // still in progress. Batches still loading are left to answer: a cancelled one
                // never would, and the list would stop loading with its spinner on.
                HotelResultActivityTablet screen = (HotelResultActivityTablet) getActivity();
                if (screen.serviceDetailValue == screen.serviceCallValue) {
                    BIApplication.getInstance().cancelPendingRequests("req");
                }
                int current = 0;
                try {
                    // Turns the list position into an adapter index by subtracting the header
                    // rows.
                    current = position - mListView.getHeaderViewsCount();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                AppHotel hotel = hotelResultAdapter.getItem(current);

                ArrayList<RecentlyViewPojo> recent_array1 = new ArrayList<RecentlyViewPojo>();

                // Reads the recently viewed hotels. On a database error the list stays empty and
                // no trimming happens.
                try {
                    BookitDatabase idserver = new BookitDatabase(context);
                    recent_array1 = idserver.getRecentlyViewHotels();
                    idserver.close();
                } catch (Exception e1) {
                }

                // The tapped hotel is deleted from the stored history and stored again below with
                // the new time, so it is not listed twice. When ten or more entries remain,
                // deleteHotelAfterTen gets the id of the last entry read.
                if (recent_array1.size() > 0) {

                    for (int i = 0; i < recent_array1.size(); i++) {
                        if (recent_array1.get(i).getHotelId()
                                .equalsIgnoreCase(hotel.id)) {
                            BookitDatabase delete = new BookitDatabase(context);
                            delete.deleteHotel(hotel.id);
                            delete.close();
                            recent_array1.remove(i);
                        }
                    }

                    if (recent_array1.size() > 9) {
                        BookitDatabase delete = new BookitDatabase(context);
                        delete.deleteHotelAfterTen(recent_array1.get(
                                recent_array1.size() - 1).getHotelId());
                        delete.close();
                    }
                }

                // Visit time as month/day/year with a 24-hour clock, to the second.
                final SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "MM/dd/yyyy HH:mm:ss");
                final String time_str = dateFormat.format(Calendar.getInstance()
                        .getTime());

                final ArrayList<RecentlyViewPojo> recent_array = new ArrayList<RecentlyViewPojo>();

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
                // The current search id is stored with the hotel.
                recent.setSearchId(GlobelPrefGetterSetter.getSearchId(context));
                recent.setHotelId(hotel.id);
                // A hotel without images is stored without one.
                if (hotel.images != null && hotel.images.size() > 0) {
                    recent.setImage(hotel.images.get(0).url);
                }
                recent.setInclusiveDetail(hotel.inclusiveDetails);
                recent.setLatitude(hotel.latitude + "");
                recent.setLongitude(hotel.longitude + "");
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
                // Database failures are printed and do not stop the selection.
                try {
                    BookitDatabase database = new BookitDatabase(context);
                    database.setRecentlyViewHotels(recent_array);
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // position is the raw list position, with header rows included.
                BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction", "BookItAnalyticsEventActionSelectHotelList",
                        hotel.name, position);

                try {
                    BIApplication.getInstance()
                            .getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Results Hotel").setAction("Select Hotel")
                            .setLabel("Select Hotel").setValue(Integer.parseInt(hotel.id))
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // setup selected hotel
                GlobelPrefGetterSetter.setHotelId(context, hotel.id);

                // setup the heading
                hotelNameForHeader = hotel.name;


                // Mystery hotels hide the map/detail toggle; all other hotels show it.
                if (hotel.mystery) {
                    resultToggle.setVisibility(View.GONE);
                } else {
                    resultToggle.setVisibility(View.VISIBLE);
                }

                Fragment resultFragment;
                // get the tag of the current fragment in the details pane
                String tag = getFragmentManager().findFragmentById(R.id.fragment_hotel_detail).getTag();
                // If the detail pane shows hotel details, they are refreshed for the new hotel.
                // Otherwise it is the map, which zooms to the tapped hotel.
                if (tag.equalsIgnoreCase("Hotel Detail")) {
                    resultFragment = (HotelNewDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Hotel Detail");
                    ((HotelNewDetailFragment) resultFragment).updateHotelDetails();
                } else {
                    resultFragment = (MapFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Map");
                    ((MapFragment) resultFragment).updateMap(hotel.id);
                }
                // tv_select is visible on unselected rows and hidden on the selected one. The
                // previous row's marker is shown again only when that row is on screen, since
                // off-screen rows have no child view. The tapped row's marker is hidden.
                hotelResultAdapter.selectedItem = current;
                if (lastSelectedIndex >= 0) {
                    int first = mListView.getFirstVisiblePosition();
                    if (lastSelectedIndex >= first && lastSelectedIndex <= mListView.getLastVisiblePosition())
                        ((HotelResultAdapter.ViewHolder) mListView.getChildAt(lastSelectedIndex - first).getTag()).tv_select.setVisibility(View.VISIBLE);
                }
                ((HotelResultAdapter.ViewHolder) v.getTag()).tv_select.setVisibility(View.INVISIBLE);
                lastSelectedIndex = current;
            }
        }

    }

    /**
     * Room list for the selected hotel, shown in the result pane. It selects the first room at
     * start and passes each chosen room to RoomDetailsFragment.updateView in the detail pane.
     */
    public static class SelectHotelRoomsFragment extends Fragment {
        private HotelRoomsAdapter adapter;
        private AppHotel appHotel;
        ListView listView = null;
        /**
         * Index of the room whose select button is hidden as the current one.
         */
        private int currentIndex = 0;


        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_hotel_room, container, false);

            listView = (ListView) v.findViewById(R.id.listroom);
            // The hotel comes from the stored hotel id and must be present in AppResultData.
            appHotel = AppResultData.getInstance().getHotelById(GlobelPrefGetterSetter.getHotelId(getActivity()));
            adapter = new HotelRoomsAdapter(getActivity(), appHotel.getRoomListAsArray(), appHotel.id);
            // The saved search is attached as a custom dimension to the room-results screen hit.
            List<Object> customDimensionObjectList = new ArrayList<>();

            customDimensionObjectList.add(GlobelPrefGetterSetter.getSearchObj(getActivity()));
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenRoomResults", customDimensionObjectList);

            listView.setAdapter(adapter);
            int size = appHotel.getRoomListAsArray().size();
            // With rooms present, the first room is selected at start. With no rooms nothing is
            // selected and the details pane stays unfilled.
            if (appHotel.getRoomListAsArray().size() > 0) {
                if (currentIndex <= (size)) {
                    // preselect the current row
                    adapter.selectedItem = 0;
                    // Marks the row as checked in the list itself, in addition to the adapter's
                    // selectedItem.
                    listView.setItemChecked(currentIndex, true);
                    listView.setSelected(true);
                    // Posted: the details pane may get its view after this one.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            RoomDetailsFragment.updateView(adapter.getItem(currentIndex));
                        }
                    });
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // need to update the RoomDetailsFragment here
                    RoomDetailsFragment.updateView(adapter.getItem(position));
                    // Shows the previous room's button again when its row is visible, hides the
                    // tapped row's button, then records the new index.
                    adapter.selectedItem = position;
                    if (currentIndex >= listView.getFirstVisiblePosition() && currentIndex <= listView.getLastVisiblePosition()) {
                        ((HotelRoomsAdapter.ViewHolderRoom) parent.getChildAt(currentIndex - parent.getFirstVisiblePosition()).getTag())
                                .btnSelect.setVisibility(View.VISIBLE);
                    }
                    HotelRoomsAdapter.ViewHolderRoom holder = (HotelRoomsAdapter.ViewHolderRoom) v
                            .getTag();
                    holder.btnSelect.setVisibility(View.INVISIBLE);

                    currentIndex = position;
                }
            });

            return v;
        }

    }

    /**
     * Detail-pane view of the selected hotel: images, stars, description, prices and reviews. If
     * the hotel in AppResultData has no details yet, they are fetched with LookupHotelByIdTask,
     * and this fragment receives the answer through processResponse or onError.
     */
    public static class HotelNewDetailFragment extends Fragment implements
            FTTRestAPI.HotelLookupCallback {
        private static final String LOG_TAG = "HOTEL_DETAILS_FRAGMENT";
        /**
         * Image loader for the main image and thumbnails; it is set to null when the view is
         * destroyed.
         */
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        Rate rate;
        String packageType;
        View rootView;
        /**
         * Hotel lookup task. It is detached on pause and attached again on resume while it is
         * still running.
         */
        FTTRestAPI.LookupHotelByIdTask task;
        TextView avg_price;
        TextView avg_text;
        TextView viewReview;
        TextView tv_hotelTitle;
        TextView tv_price;
        WebView tv_description;
        TextView tv_snipe;
        TextView tv_guest_review_label;
        TextView tv_guest_review_rating;
        ImageView iv_hotelImage;
        LinearLayout ll_hotel_other_images;
        LinearLayout.LayoutParams ll_hotel_other_images_Params;
        DisplayImageOptions diOptions;
        HorizontalScrollView scrollCheck;
        ImageView oneStar, twoStar, threeStar, fourStar, fiveStar;
        ImageView[] imageViewStars;
        private AppHotel hotel;
        private ProgressDialog progressDialog;
        /**
         * Shared click handler for the select button, the review count and the map link.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.button02:
                        try {

                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Property Page")
                                    .setAction("Select Hotel")
                                    .setLabel("Select Hotel")
                                    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(getActivity())))
                                    .build());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The select button opens the room step for this hotel.
                        onDisplayHotelRoom();
                        break;
                    case R.id.hotel_review_count:
                        Intent review = new Intent(context, ReviewActivity.class);
                        review.putExtra("title", hotel.name);
                        // Started from the activity with request code 1, so the activity's
                        // onActivityResult handles the reply and opens the rooms when showRoom is
                        // set.
                        getActivity().startActivityForResult(review, 1);
                        break;
                    case R.id.hotel_details_view_map:
                        try {

                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Property Page")
                                    .setAction("View Map")
                                    .setLabel("View Map")
                                    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(getActivity())))
                                    .build());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The map link opens HotelMapDetailActivity.
                        Intent i = new Intent(context, HotelMapDetailActivity.class);
                        context.startActivity(i);
                        break;
                }
            }
        };

        /**
         * Opens the room step: the header shows the hotel name and the subbar is hidden. Room
         * details and the room list are added over the current panes in one back-stack entry named
         * "Hotel Room". Back removes both together and puts the header text back.
         */
        void onDisplayHotelRoom() {
            tvHeader.setText(hotel.name);

            subbar.setVisibility(View.GONE);

            // load into roomdetailsfragment and hotelroomsfragment
            RoomDetailsFragment roomDetailFragment = new RoomDetailsFragment();
            SelectHotelRoomsFragment roomFragment = new SelectHotelRoomsFragment();
            FragmentTransaction fragmentTransaction = ((FragmentActivity) (rootView.getContext()))
                    .getSupportFragmentManager().beginTransaction();
            // SelectHotelRoomsFragment posts its call to the static updateView, which needs the
            // detail views to be bound first.
            fragmentTransaction.add(R.id.fragment_hotel_detail, roomDetailFragment, "Hotel Room Detail");
            fragmentTransaction.add(R.id.fragment_hotel_result, roomFragment, "Hotel Room");
            fragmentTransaction.addToBackStack("Hotel Room");
            fragmentTransaction.commit();
        }

        /**
         * Binds to the hotel now stored as selected. If its details are present the UI is filled
         * at once. Otherwise a lookup starts with a dialog, and its answer fills the UI.
         */
        public void updateHotelDetails() {
            // get hotel
            AppResultData ard = AppResultData.getInstance();
            hotel = ard.getHotelById(GlobelPrefGetterSetter.getHotelId(context));
            rate = ard.getLowPriceForHotel(hotel.id);

            if (hotel.hasDetails())
                loadUIWithHotelDetails();
            else {
                // A new lookup starts only when none is running.
                if (task == null || !task.isRunning) {
                    showProgressDialog();
                    task = new FTTRestAPI.LookupHotelByIdTask(this);
                    task.execute(hotel.id);
                }
            }
        }

        /**
         * Fills every detail view from hotel and rate; packageType must already be set, which
         * onCreateView does.
         */
        private void loadUIWithHotelDetails() {
            // The map link is hidden for mystery hotels.
            rootView.findViewById(R.id.hotel_details_view_map).setVisibility(
                    hotel.mystery ? View.GONE : View.VISIBLE);
            // populate our UI elements, starting with the images
            loadHotelImages();

            setRatingStars(Math.round(hotel.rating));
            tv_hotelTitle.setText(hotel.name);

            // Clears the WebView's form data, then loads the description wrapped by HTMLHelper as
            // HTML with no base URL.
            tv_description.clearFormData();
            tv_description.loadDataWithBaseURL(null,
                    HTMLHelper.wrapHotelHTML(hotel.description),
                    "text/html", "UTF-8", null);

            tv_snipe.setText(hotel.snipe);

            // An empty rating text shows "No Ratings" instead.
            String guestReview = hotel.getGuestRatingAndComment();
            if (!guestReview.isEmpty()) {
                tv_guest_review_rating.setText(guestReview);
            } else {
                tv_guest_review_rating.setText("No Ratings");
            }

            // The rate-type label and promotion text are optional; failures are printed and the
            // rest of the UI still loads.
            try {
                avg_text.setText(rate.resultsTotalType.toLowerCase());
                TextView tv = (TextView) context
                        .findViewById(R.id.hotel_card_promotion2);
                tv.setText(rate.getDisplayRate(
                        packageType).packageMessage);

            } catch (Exception e) {
                e.printStackTrace();
            }

            DecimalFormat df = new DecimalFormat("#,###");
            Rate.DisplayRate displayRate = rate
                    .getDisplayRate(packageType);
            String s = displayRate.price;
            // base is the struck-through comparison price. Worked example for hfc, hf or hc with
            // base "$1,000" and 3 adults: 1000 / 3 = 333.33, rounded up to "$334". Any other
            // package type floors the whole base, so "$999.99" shows as "$999".
            String s1 = displayRate.base.replace("$", "").replace(",", "");
            s = s.replace("$", "");
            s = s.replace(",", "");
            // The price itself rounds up for the three package types and down otherwise, so
            // "$1,234.20" shows as "$1,235" or "$1,234".
            if (packageType.equalsIgnoreCase("hfc")) {
                tv_price.setText("$"
                        + df.format((int) Math.ceil(Double
                        .parseDouble(s))));
                avg_price.setText("$"
                        + df.format((int) Math
                        .ceil((Double.parseDouble(s1) / GlobelPrefGetterSetter
                                .getSearchObj(getActivity())
                                .getTotalNumberAdults()))));
            } else if (packageType.equalsIgnoreCase("hf")) {
                tv_price.setText("$"
                        + df.format((int) Math.ceil(Double
                        .parseDouble(s))));
                avg_price.setText("$"
                        + df.format((int) Math
                        .ceil((Double.parseDouble(s1) / GlobelPrefGetterSetter
                                .getSearchObj(getActivity())
                                .getTotalNumberAdults()))));
            } else if (packageType.equalsIgnoreCase("hc")) {
                tv_price.setText("$"
                        + df.format((int) Math.ceil(Double
                        .parseDouble(s))));
                avg_price.setText("$"
                        + df.format((int) Math
                        .ceil((Double.parseDouble(s1) / GlobelPrefGetterSetter
                                .getSearchObj(getActivity())
                                .getTotalNumberAdults()))));
            } else {
                tv_price.setText("$"
                        + df.format((int) Math.floor(Double
                        .parseDouble(s))));
                avg_price.setText("$"
                        + df.format((int) Math.floor((Double
                        .parseDouble(s1)))));
            }
            avg_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // With no reviews, the link is hidden and its click handler removed. Otherwise the
            // plural resource text shows the count and tapping opens the reviews.
            int count = hotel.reviewAmount;
            if (count == 0) {
                viewReview.setVisibility(View.GONE);
                viewReview.setOnClickListener(null);
            } else {
                viewReview.setText(context.getResources().
                        getQuantityString(R.plurals.review, count, count));
                viewReview.setOnClickListener(clickListener);
                viewReview.setVisibility(View.VISIBLE);
            }

            Log.d(LOG_TAG, "ui loaded with data");

            try {
                // Each scroll of the thumbnail strip sends an analytics event. A listener is added
                // each time the UI loads.
                scrollCheck.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        try {
                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Property Images")
                                    .setAction("Swipe Hotel Gallery")
                                    .setLabel("Hotel Gallery Swipe")
                                    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(getActivity())))
                                    .build());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The first image fills the main view, and images from index 1 on become thumbnails in the
         * strip. A tap opens the image pager at that image's index. Example: four images give the
         * main image plus three thumbnails for indexes 1 to 3.
         */
        private void loadHotelImages() {
            Log.d(LOG_TAG, "in loadHotelImages");

            // add the other images as a horizontal scroll view at the bottom
            if (ll_hotel_other_images.getChildCount() > 0) {
                // Earlier thumbnails are removed so a reload does not add them twice.
                ll_hotel_other_images.removeAllViews();
            }
            final List<Image> imageList = hotel.images;
            int imagesCount = imageList.size();
            if (imagesCount > 0) {
                Log.d(LOG_TAG, String.format("we have %d images to display", imagesCount));

                // The main image loads with the loader's default options.
                imageLoader.displayImage(imageList.get(0).url, iv_hotelImage);

                iv_hotelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Property Images")
                                    .setAction("Swipe Hotel Image")
                                    .setLabel("Hotel Image Swipe")
                                    .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(context)))
                                    .build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showImagePager(imageList, 0);
                        view.requestFocusFromTouch();
                    }
                });

                // Add images to layout
                int index = 1;
                int imagesAdded = 0;
                while (index <= imagesCount - 1) {
                    // Captured for each pass of the loop, so each thumbnail opens the pager at its
                    // own index.
                    final int imageIndex = index;
                    Image thisImage = imageList.get(index);
                    final ImageView thisImageView = new ImageView(getActivity());
                    ll_hotel_other_images.addView(thisImageView);
                    thisImageView.setAdjustViewBounds(true);
                    thisImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Every thumbnail shares the same layout params created in setupUiElements.
                    thisImageView.setLayoutParams(ll_hotel_other_images_Params);
                    thisImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("Property Images")
                                        .setAction("Select Hotel Image")
                                        .setLabel("Hotel Image")
                                        .setValue(Integer.parseInt(GlobelPrefGetterSetter.getHotelId(context)))
                                        .build());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showImagePager(imageList, imageIndex);
                        }
                    });
                    // Thumbnails load with the standard options and log failures through
                    // ImageLoaderHelper.
                    imageLoader.displayImage(
                            thisImage.url,
                            thisImageView,
                            diOptions,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    ImageLoaderHelper.logFailure(failReason);
                                }
                            });
                    imagesAdded++;
                    index++;
                }

                Log.d(LOG_TAG, "added " + imagesAdded
                        + " to ll_hotel_other_images layout");
            }
        }

        /**
         * Drops the view and data references when the view goes; the next onCreateView binds them
         * again.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            imageLoader = null;
            rate = null;
            packageType = null;
            rootView = null;
            task = null;
            avg_price = null;
            avg_text = null;
            viewReview = null;

            tv_hotelTitle = null;
            tv_price = null;
            tv_description = null;
            tv_snipe = null;
            tv_guest_review_label = null;
            tv_guest_review_rating = null;
            iv_hotelImage = null;
            ll_hotel_other_images = null;
            ll_hotel_other_images_Params = null;
            diOptions = null;
            oneStar = null;
            twoStar = null;
            threeStar = null;
            fourStar = null;
            fiveStar = null;
            imageViewStars = null;
            hotel = null;
            progressDialog = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Binds the views, loads the hotel and its lowest rate, records the screen, then
            // either fills the UI or starts a lookup. No dialog is shown here; onResume shows one
            // if the task is still running by then.
            super.onCreateView(inflater, container, savedInstanceState);

            rootView = inflater.inflate(
                    R.layout.ftt_hotel_details_original, container,
                    false);

            setupUiElements(rootView);

            // get hotel
            AppResultData ard = AppResultData.getInstance();
            hotel = ard.getHotelById(GlobelPrefGetterSetter
                    .getHotelId(getActivity()));
            rate = ard.getLowPriceForHotel(hotel.id);
            packageType = GlobelPrefGetterSetter
                    .getPackageType(getActivity());

            // The saved search is attached as a custom dimension to the hotel-detail screen hit.
            List<Object> customDimensionObjectList = new ArrayList<>();
            customDimensionObjectList.add(GlobelPrefGetterSetter.getSearchObj(getActivity()));
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelDetail", customDimensionObjectList);

            if (hotel.hasDetails())
                loadUIWithHotelDetails();
            else {
                task = new FTTRestAPI.LookupHotelByIdTask(this);
                task.execute(hotel.id);

            }
            return rootView;
        }

        /**
         * Detaches the task so its answer is not delivered to a paused fragment, and removes the
         * dialog.
         */
        @Override
        public void onPause() {
            super.onPause();
            if (task != null) {
                task.detach();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * A lookup that is still running gets its dialog back and is attached again. The scroll
         * container is then sent to the top, posted so it runs after layout.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (task != null && task.isRunning) {
                showProgressDialog();
                task.attach(this);
            }
            try {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        rootView.findViewById(R.id.scrollcontain).post(new Runnable() {

                            @Override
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
         * Colours the first rating stars green and the others gray. rating must be
         * between 0 and 5.
         */
        private void setRatingStars(int rating) {
            for (int i = 0; i < rating; i++) {
                imageViewStars[i]
                        .setImageResource(R.drawable.image_star_green_1);
            }
            for (int i = rating; i < 5; i++) {
                imageViewStars[i]
                        .setImageResource(R.drawable.image_star_gray_1);
            }
        }

        /**
         * Passes all image urls and the tapped index to ImagePagerActivity.
         */
        private void showImagePager(List<Image> imageList, int imageIndex) {
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelPhotos");

            // build a list of image url strings
            ArrayList<String> images = new ArrayList<String>();
            for (Image image : imageList) {
                images.add(image.url);
            }
            // start the intent
            Intent i = new Intent(getActivity(), ImagePagerActivity.class);

            i.putExtra("images", images);
            i.putExtra("imagesIndex", imageIndex);
            startActivity(i);
        }

        /**
         * Binds the views and click targets. The five star views are kept in order so
         * setRatingStars can index them 0 to 4.
         */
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

            // Thumbnails use the standard display options; the main image does not.
            diOptions = ImageLoaderHelper.buildStandardDisplayImageOptions();

            ll_hotel_other_images_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            scrollCheck = (HorizontalScrollView) v.findViewById(R.id.sv_hotel_other_images);

            oneStar = (ImageView) v.findViewById(R.id.iv_details_star_1);
            twoStar = (ImageView) v.findViewById(R.id.iv_details_star_2);
            threeStar = (ImageView) v.findViewById(R.id.iv_details_star_3);
            fourStar = (ImageView) v.findViewById(R.id.iv_details_star_4);
            fiveStar = (ImageView) v.findViewById(R.id.iv_details_star_5);

            imageViewStars = new ImageView[]{oneStar, twoStar, threeStar,
                    fourStar, fiveStar};

            TextView viewMap = (TextView) v.findViewById(R.id.hotel_details_view_map);
            viewMap.setOnClickListener(clickListener);

            Button btn_select = (Button) v.findViewById(R.id.button02);
            btn_select.setOnClickListener(clickListener);

            viewReview = (TextView) v.findViewById(R.id.hotel_review_count);
        }

        // #############################################
        // Implement HotelLookupCallBack with 2 interface methods, processResponse and onError
        // #############################################
        @Override
        public void processResponse(Hotel hotelDetails, int statusCode) {
            // Expects the dialog from onResume or updateHotelDetails to exist. Only status 200
            // merges the details into AppResultData, reads the hotel again and fills the UI.
            progressDialog.dismiss();

            if (statusCode == 200) {
                AppResultData ard = AppResultData.getInstance();
                ard.updateHotelWithDetails(hotelDetails);
                hotel = ard.getHotelById(GlobelPrefGetterSetter
                        .getHotelId(getActivity()));
                loadUIWithHotelDetails();
            }

        }

        private void showProgressDialog() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Retrieving Hotel information ....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Shows the message. After the alert closes, errors that ErrorHelper does not treat as
         * fatal send the user back through the activity's onBackPressed.
         */
        @Override
        public void onError(final ErrorMessage errorMessage) {
            progressDialog.dismiss();

            ErrorDialog.showErrorAlert(getActivity(), errorMessage.message, new ErrorDialog.AfterError() {
                @Override
                public void afterError() {
                    if (!ErrorHelper.processFatalErrors(getActivity(), errorMessage.code)) {
                        // not a fatal error: go back
                        getActivity().onBackPressed();
                    }
                }
            });
        }


    }

    /**
     * Detail-pane view of one room. Its views are static so SelectHotelRoomsFragment can call
     * updateView without a reference, and room1 keeps the shown room for the select button.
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
         * Fills the static views for the room, using the same price rounding as the hotel details.
         * A null room leaves the views unchanged.
         */
        public static void updateView(final Room room) {
            room1 = room;
            String hotelId = GlobelPrefGetterSetter.getHotelId(context);
            String packageType = GlobelPrefGetterSetter.getPackageType(context);
            if (room != null) {

                // The rate's own total-type text, when present, replaces this label just below.
                if (!TextUtils.isEmpty(packageType)) {
                    priceType.setText("total per guest");
                }

                // The rate is looked up by the stored hotel id and this room's id.
                Rate rate = AppResultData.getInstance().getRateFromHotelAndRoomId(hotelId, room.id);
                try {
                    priceType.setText(rate.resultsTotalType.toLowerCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Rate.DisplayRate displayRate = rate.getDisplayRate(packageType);
                title.setText(room.name);
                DecimalFormat df = new DecimalFormat("#,###");
                // Same rounding as the hotel details: "$1,234.20" shows as "$1,235" for hfc, hf
                // and hc and as "$1,234" otherwise. The base is divided by the number of adults
                // only for those three types.
                String s = displayRate.price;
                String s1 = displayRate.base;
                s = s.replace("$", "");
                s = s.replace(",", "");
                s1 = s1.replace("$", "");
                s1 = s1.replace(",", "");
                if (packageType.equalsIgnoreCase("hfc")) {
                    price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                    avgPrice.setText("$" + df.format((int) Math.ceil((Double.parseDouble(s1) / GlobelPrefGetterSetter.getSearchObj(context).getTotalNumberAdults()))));
                } else if (packageType.equalsIgnoreCase("hf")) {
                    price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                    avgPrice.setText("$" + df.format((int) Math.ceil((Double.parseDouble(s1) / GlobelPrefGetterSetter.getSearchObj(context).getTotalNumberAdults()))));
                } else if (packageType.equalsIgnoreCase("hc")) {
                    price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                    avgPrice.setText("$" + df.format((int) Math.ceil((Double.parseDouble(s1) / GlobelPrefGetterSetter.getSearchObj(context).getTotalNumberAdults()))));
                } else {
                    price.setText("$" + df.format((int) Math.floor(Double.parseDouble(s))));
                    avgPrice.setText("$" + df.format((int) Math.floor((Double.parseDouble(s1)))));
                }

                // The base price is shown struck through.
                avgPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                description.loadDataWithBaseURL(null,
                        HTMLHelper.wrapHotelHTML(room.description),
                        "text/html", "UTF-8", null);

                // With no image list the image is hidden. Otherwise the first image is shown, and
                // tapping opens all the room's images.
                if (room.images == null) {
                    roomImage.setVisibility(View.GONE);
                } else {
                    roomImage.setVisibility(View.VISIBLE);

                    imageLoader.displayImage(room.images.get(0).url, roomImage, diOptions);
                    roomImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showImagePager(room);
                            view.requestFocusFromTouch();
                        }
                    });


                }
            }
        }

        /**
         * Starts the image pager at index 0 with all room image urls, using the static activity.
         */
        private static void showImagePager(Room room) {
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenRoomPhotos");
            // build a list of image url strings
            ArrayList<String> imageList = new ArrayList<String>();
            for (Image image : room.images) {
                imageList.add(image.url);
            }
            // start the intent
            Intent i = new Intent(context, ImagePagerActivity.class);
            i.putExtra("images", imageList);
            i.putExtra("imagesIndex", 0);
            context.startActivity(i);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            room1 = null;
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

            // Select stores the room id and its rate's result id in preferences, then moves on to
            // the package summary. room1 must already have been set by updateView.
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GlobelPrefGetterSetter.setRoomId(context, room1.id);
                    AppRate rate = AppResultData.getInstance().getRateFromHotelAndRoomId(GlobelPrefGetterSetter.getHotelId(context), GlobelPrefGetterSetter.getRoomId(context));
                    GlobelPrefGetterSetter.setResultId(context, rate.resultId);
                    launchPackageSummary();
                }
            });

            roomImage = (ImageView) v.findViewById(R.id.room_image);
        }

    }

    /**
     * One batch: the comma-joined hotel ids for one request, and the group index at which the
     * batch closed.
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

    /**
     * Adds up a list of boxed integers; a null or empty list gives 0. The int total wraps on
     * overflow, as Java int addition does.
     */
    public static class ListUtil {
        public static int sum(List<Integer> list) {
            int sum = 0;
            if (list != null && list.size() >= 1) {
                for (Integer i : list)
                    sum += i;
            }
            return sum;
        }
    }
}
