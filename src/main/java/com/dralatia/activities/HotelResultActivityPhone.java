/*
 * Shows a hotel search's results on a phone, swapping a list, a map, a hotel detail and a room
 * list in and out of one fragment container. On creation it fetches the search's hotel list,
 * groups the hotel ids by connection into comma-joined batches, and sends the batches five at a
 * time. Results are merged into the shared AppResultData, and the list is rebuilt in the order the
 * hotel list gave. Applying a filter or searching a new map area switches to a paged request of
 * fifty hotels per page, driven by a scroll listener. The nested fragments read the activity's
 * static fields (context, header views, the hotels list, the filter) directly, so onCreate must
 * set them before the fragments run, and onDestroy clears them again.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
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

public class HotelResultActivityPhone extends FragmentActivity implements
        FTTRestAPI.InitialSearchCallback, FTTRestAPI.GetResultsBySearchIdMapCallback {

    /**
     * Footer row shown under the list while the next wave of batches loads. The pull-three scroll
     * listener adds it, and every end-of-loading path removes it again; it is inflated once in
     * onCreate with no parent.
     */
    static View pullThreeFooterView;
    /**
     * One entry per hotel from the list response, in response order; setupListView uses the index
     * of each entry as a priority so that batch results, whatever order they arrive in, are shown
     * in this order. Null until the list arrives and again after onDestroy.
     */
    public static ArrayList<HotelPOJO> arrList = null;
    /**
     * The running activity, set first thing in onCreate; the static fragments, the map info window
     * and the recently-viewed database calls all use it, so none of them may run after onDestroy
     * clears it.
     */
    static Activity context = null;
    static Button toggleButton = null;
    static TextView tvHeader = null;
    static RelativeLayout subbar = null;
    static String hotelNameForHeader = null;
    static Spinner sort_filter = null;
    /**
     * Handle to the AppResultData singleton, captured whenever a list adapter is built; the name
     * filter's text watcher writes the typed text into it.
     */
    private static AppResultData appResultData = null;
    /**
     * Rows the list adapter draws. setupListView clears and refills it in place, sortResultBy may
     * assign a newly sorted list, the endless listener compares its size with the server total,
     * and the map fragment plots it when non-null.
     */
    private static ArrayList<AppHotel> hotels = null;
    /**
     * Query text appended as it is to the paged hotels URL; the filter screen's result sets it,
     * and an empty string adds nothing to the URL.
     */
    private static String filter = "";
    /**
     * Set to "" + filter whenever a paged request is built, so it reads "null" when filter is
     * null. setupListView treats null as batched mode and, in paged mode, shows the empty-filter
     * view only when this text contains "filter".
     */
    private static String checkfilters = null;
    /**
     * Records whether the open detail fragment was reached from a map marker, so that back from
     * the detail keeps the sort bar hidden over the map rather than showing it over the list.
     */
    static boolean fromMap = false;
    FTTRestAPI.GetResultsBySearchIdTaskMap maptask;
    FTTRestAPI.InitialSearchTask task;
    Button show_hotels_in_this_area = null;
    TextView text_filter = null;
    ProgressDialog progressDialog = null;
    /**
     * Bundle the filter screen returned last time; it is passed back to that screen so it reopens
     * with the previous choices.
     */
    Bundle savedFilter = null;
    /**
     * Spinner for the "hotels in this area" search; the location callbacks, the map-task callback
     * and onError dismiss it.
     */
    ProgressDialog gettingInfoProgressDialog = null;
    int serviceCallNumber = 0;
    /**
     * Number of batch requests sent in the current batched run; each send adds one.
     */
    int serviceCallValue = 0;
    /**
     * Number of batch requests that have answered, with success or error. When it equals
     * serviceCallValue, no batch is in flight and the callbacks decide whether to send more or to
     * finish.
     */
    int serviceDetailValue = 0;
    /**
     * Stays true until some batch brings back at least one result; at the end of the run, true
     * means the list shows its empty state.
     */
    boolean datacome = true;
    /**
     * Queue of batches not yet sent. Waves are taken from the front, up to five requests at a
     * time.
     */
    ArrayList<ServicePojo> servicePojoArrayList = new ArrayList<ServicePojo>();
    /**
     * Keeps the pull-three scroll listener from being installed more than once per activity.
     */
    boolean scrollListnerAdded = false;

    /**
     * Clears two stored flags to "false", opens the package summary, and finishes this activity so
     * that back from the summary skips the results. The room list calls it once a room's result id
     * is stored.
     */
    public static void launchPackageSummary() {
        GlobelPrefGetterSetter.setSPECIALCHEK(context, "false");
        GlobelPrefGetterSetter.setHANDLEITINARYORIENTATION(context, "false");
        Intent resultIntent = new Intent(context, FTTPackageSummary.class);
        context.startActivity(resultIntent);
        context.finish();
    }

    /**
     * Builds the list of image URLs in gallery order and opens the pager at the tapped index; for
     * example, tapping the third thumbnail passes index 3 because index 0 is the main image. It
     * uses the static context, so the activity must still be alive.
     */
    private static void showImagePager(List<Image> imageList, int imageIndex) {
        // Track Hotel Photo here
        BIApplication.getInstance().trackScreen(
                "BookItAnalyticsScreenHotelPhotos");

        // Preparing Array Images
        ArrayList<String> images = new ArrayList<String>();
        for (Image image : imageList) {
            images.add(image.url);
        }

        // Starting Activity ImagePager Here
        Intent i = new Intent(context, ImagePagerActivity.class);
        i.putExtra("images", images);
        i.putExtra("imagesIndex", imageIndex);
        context.startActivity(i);
    }

    /**
     * Paging trigger for the fifty-per-page request. It counts rows to tell when a page has
     * arrived and calls onLoadMore with the next page number once the user scrolls within
     * visibleThreshold rows of the end, but only while fewer hotels are held than the server
     * total.
     */
    public abstract class EndlessScrollListener implements
            AbsListView.OnScrollListener {

        /**
         * Page last seen to arrive. It starts at startingPageIndex (0 by default), so after the
         * first page of rows it is 1 and the next request asks for page 2.
         */
        public int currentPage = 0;
        /**
         * True while rows are expected; a rise in the row count clears it.
         */
        public boolean loading = true;
        /**
         * Rows left below the visible window at which the next page is requested.
         */
        private int visibleThreshold = 5;
        /**
         * Row count at the last completed load; a smaller count means the list was emptied.
         */
        private int previousTotalItemCount = 0;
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

        /**
         * Called on each scroll. Example with 50 rows: visibleItemCount 8 and firstVisibleItem 37
         * give 50 - 8 = 42 <= 37 + 5 = 42, so page currentPage + 1 is requested.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // If the total item count is smaller than the previous one, assume
            // the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                // Row count fell, as when a filter clears the adapter: the page counter returns to
                // its start, and loading is set only for an empty list, so the first rows to
                // arrive are counted as a completed load.
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the
            // current page number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                // First call after page 1 arrives with 50 rows: loading is true and 50 > 0, so
                // loading clears, the previous count becomes 50 and currentPage becomes 1.
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // If it isn’t currently loading, we check to see
            // if we have breached the visibleThreshold and need to reload more
            // data.
            // If we do need to reload some more data, we execute
            // onLoadMore to fetch the data.
            if (!loading
                    && hotels.size() < AppResultData.getInstance()
                            .getPaginationTotalCount()
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // loading is set again straight after the request, so further scroll events do
                // nothing until the row count rises.
                onLoadMore(currentPage + 1, totalItemCount);
                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        // Defines
        // the process for actually loading more data based on page
        public abstract void onLoadMore(int page, int totalItemsCount);
    }

    /**
     * Cancels every request tagged "req" first, so no response callback runs against the views and
     * lists nulled below. The static fields are then cleared so they no longer refer to this
     * finished activity or its views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BIApplication.getInstance().cancelPendingRequests("req");
        arrList = null;
        context = null;
        appResultData = null;
        hotels = null;
        filter = null;
        checkfilters = null;
        toggleButton = null;
        show_hotels_in_this_area = null;
        text_filter = null;
        tvHeader = null;
        sort_filter = null;
        subbar = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        savedFilter = null;
        hotelNameForHeader = null;
        pullThreeFooterView = null;
        // The loader lives in the activity's layout but is held by the list fragment, so it is
        // cleared here with the activity.
        HotelListFragment.pb_spinner_loader = null;
    }

    /**
     * Sets up the header, sort spinner, list/map toggle and list fragment, then starts the batched
     * load. context is assigned before anything else because the fragments and callbacks read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_aaa_searchresultphone);
        // Inflated with no parent so it can later be handed to ListView.addFooterView.
        pullThreeFooterView = LayoutInflater.from(context).inflate(
                R.layout.hotel_footer, null);

        // Created before the list fragment is committed, so that its onCreateView can build the
        // adapter on this list.
        hotels = new ArrayList<AppHotel>();

        tvHeader = (TextView) findViewById(R.id.textView);
        subbar = (RelativeLayout) findViewById(R.id.subbar);
        sort_filter = (Spinner) findViewById(R.id.sort_filter);
        text_filter = (TextView) findViewById(R.id.text_filter);
        toggleButton = (Button) findViewById(R.id.toggleButton);
        show_hotels_in_this_area = (Button) findViewById(R.id.show_hotels_in_this_area);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                        .getStringArray(R.array.hotel_sort_filter));
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        sort_filter.setAdapter(adapter);
        // Selects index 0 without animation. The listener treats index 0 as "no sort", so the
        // first selection leaves the list in server order.
        sort_filter.setSelection(0, false);

        sort_filter
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Every selection is sent to analytics with the label "Sort By " plus the
                    // chosen item's text; only indices 1 to 4 re-sort the list.
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView,
                            View view, int index, long id) {

                        // Track Result Sorting here
                        BIApplication
                                .getInstance()
                                .getGoogleAnalyticsTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Results Sort")
                                        .setAction("Sort By")
                                        .setLabel(
                                                "Sort By "
                                                        + adapterView
                                                                .getItemAtPosition(index))
                                        .setValue(0).build());

                        if (index != 0) {
                            // Sorts the shared hotels list in place and refreshes the adapter;
                            // indices 1 to 4 mean lowest price, highest price, star rating and
                            // guest rating.
                            HotelListFragment.sortResultBy(index);
                            // Tracking Sorting Action
                            BIApplication
                                    .getInstance()
                                    .trackEvent(
                                            "BookItAnalyticsEventCategoryUserInteraction",
                                            "BookItAnalyticsEventActionSort     Hotels",
                                            (String) adapterView
                                                    .getItemAtPosition(index),
                                            null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button's own text is the mode: "Map" means the list is showing, so a tap
                // switches to the map and relabels the button "List"; any other text takes the
                // else branch back to the list.
                if (toggleButton.getText().equals("Map")) {
                    toggleButton.setText("List");
                    subbar.setVisibility(View.GONE);

                    // Track Map button click here.
                    BIApplication
                            .getInstance()
                            .getGoogleAnalyticsTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Maps")
                                    .setAction("View Results on Map")
                                    .setLabel("Map Image").setValue(0).build());

                    // Outstanding result requests are cancelled before the map appears; the map is
                    // drawn from the data already held in AppResultData.
                    BIApplication.getInstance().cancelPendingRequests("req");

                    MapFragment mapFragment = new MapFragment();
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    // The map is added on top rather than replacing the list, so the list fragment
                    // and its static views stay alive underneath; the "Map" back stack entry lets
                    // popBackStack or the back key remove it.
                    transaction.add(R.id.fragment_container, mapFragment, "Map");
                    transaction.addToBackStack("Map");
                    transaction.commit();
                } else {
                    toggleButton.setText("Map");
                    subbar.setVisibility(View.VISIBLE);
                    show_hotels_in_this_area.setVisibility(View.GONE);
                    // Pops the map's back stack entry, showing the list that stayed underneath.
                    getSupportFragmentManager().popBackStack();
                }
            }
        });

        // setting text header
        tvHeader.setText("Hotels");

        // The list replaces whatever is in the container and is not put on the back stack, so
        // onBackPressed sees the "Hotel List" tag and finishes the activity instead of popping.
        HotelListFragment listFragment = new HotelListFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fragment_container, listFragment,
                "Hotel List");
        transaction.commit();

        getConnectionWiseHotelListings();
        // Track Result List here
        BIApplication.getInstance().trackScreen(
                "BookItAnalyticsScreenHotelResults");
    }

    /**
     * Reads the tag of the fragment on top of the container, restores the header and bars to suit
     * the fragment underneath, then pops one entry. For example, back from "Hotel Room" shows the
     * detail again, so the header returns to the hotel's name.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = (Fragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        String tag = fragment.getTag();
        // The list is the bottom of the container, so back from it leaves the activity.
        if (tag.equalsIgnoreCase("Hotel List")) {
            finish();
        } else {
            if (tag.equalsIgnoreCase("Hotel Room")) {
                tvHeader.setText(hotelNameForHeader);
            }
            if (tag.equalsIgnoreCase("Map")) {
                toggleButton.setText("Map");
                tvHeader.setText("Hotels");
                subbar.setVisibility(View.VISIBLE);
                show_hotels_in_this_area.setVisibility(View.GONE);
            }
            // Leaving a detail: the toggle returns, and the sort bar stays hidden when the detail
            // was opened over the map.
            if (tag.equalsIgnoreCase("Hotel Detail")) {
                show_hotels_in_this_area.setVisibility(View.GONE);
                tvHeader.setText("Hotels");
                toggleButton.setVisibility(View.VISIBLE);
                if (fromMap) {
                    subbar.setVisibility(View.GONE);
                } else {
                    subbar.setVisibility(View.VISIBLE);
                }
                // The stored hotel id is parsed as an int for the analytics value; a parse failure
                // is caught so back still works.
                try {
                    BIApplication.getInstance().getGoogleAnalyticsTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Property Page")
                                    .setAction("Back to Results")
                                    .setLabel("Back to Results")
                                    .setValue(
                                            Integer.parseInt(GlobelPrefGetterSetter
                                                    .getHotelId(context)))
                                    .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Shows the name box, hides the inline loader, cancels outstanding result requests, then opens
     * the filter screen with request code 0 and the last saved choices.
     */
    public void onClickFilter(View view) {

        HotelListFragment.editText.setVisibility(View.VISIBLE);
        HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
        BIApplication.getInstance().cancelPendingRequests("req");

        Intent filter = new Intent(HotelResultActivityPhone.this,
                HotelFilterActivity.class);
        filter.putExtra("filter", savedFilter);
        startActivityForResult(filter, 0);
    }

    /**
     * Request code 1 comes from the activity the detail fragment starts from its rating count
     * link; code 0 comes from the filter screen. A null intent is ignored for both codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            if (requestCode == 1) {
                // When the returning activity asks for rooms, the detail fragment found by its tag
                // opens the room list.
                boolean showRoom = data.getBooleanExtra("showRoom", false);
                if (showRoom) {
                    Fragment resultFragment = (Fragment) this
                            .getSupportFragmentManager().findFragmentByTag(
                                    "Hotel Detail");
                    ((HotelNewDetailFragment) resultFragment)
                            .onDisplayHotelRoom();
                }
            } else if (requestCode == 0) {
                String filter = data.getStringExtra("filter");
                Log.e("HotelResults", "filter: " + filter);
                try {
                    // The bundle is kept so the filter screen reopens with these choices next
                    // time.
                    savedFilter = data.getBundleExtra("savedFilter");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The results are reloaded when either a filter string or a saved bundle came
                // back; with neither, the list is left as it was.
                if (!TextUtils.isEmpty(filter) || (savedFilter != null)) {
                    updateFilterResult(filter);
                }
            }
        }
    }

    /**
     * Switches the list to paged mode. Pending requests are cancelled, the adapter is detached,
     * AppResultData is cleared, the filter is stored for the URL, and page 1 is requested; that
     * request shows the blocking dialog and installs the endless listener.
     */
    public void updateFilterResult(String filter) {
        BIApplication.getInstance().cancelPendingRequests("req");
        HotelListFragment.mListView.setAdapter(null);
        appResultData.clear(true);
        HotelResultActivityPhone.filter = filter;
        fetchData(1);
    }

    /**
     * Entry point for the first load; it only starts the batched load.
     */
    void getConnectionWiseHotelListings() {
        LoadBackgroundData();
    }

    /**
     * Paging and filtering both come through here, so every page goes through GetNormalHotel.
     */
    private void fetchData(int page) {
        GetNormalHotel(page);
    }

    /**
     * Builds a fresh blocking spinner, replacing the field each call; it cannot be cancelled by
     * the user, so a response callback must dismiss it. Any exception while building or showing it
     * is logged and the search goes on.
     */
    private void showProgressDialog() {
        try {
            Log.e("HotelResults", "11");
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Searching Hotels ....");
            progressDialog.setCancelable(false);
            progressDialog.show();
            Log.e("HotelResults", "22");
        } catch (Exception e) {
            Log.e("HotelResults", "Error progress : " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Requests "<base>/api/search/<searchId>/list", turns its hotels array into arrList, cuts the
     * ids into batches per connection and sends the first wave of up to five batches. An empty
     * list, a missing key or a parse failure goes straight to setupListView(true) and the empty
     * state.
     */
    void LoadBackgroundData() {

        Log.e("this is url:::", FTTRestAPI.getBookItURL());

        StringRequest myReq = new StringRequest(Request.Method.GET, FTTRestAPI
                .getBookItURL()
                + "/api/search"
                + "/"
                + GlobelPrefGetterSetter.getSearchId(context) + "/list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jObj = new JSONObject(result);
                            if (jObj.has("hotels")) {
                                // The value under "hotels" is turned into a string and parsed
                                // again as an array.
                                JSONArray jArrHotels = new JSONArray("" + jObj.get("hotels"));
                                if (jArrHotels.length() > 0) {
                                    arrList = new ArrayList<HotelPOJO>();
                                    for (int i = 0; i < jArrHotels.length(); i++) {
                                        JSONObject jObjHotel = jArrHotels
                                                .getJSONObject(i);
                                        HotelPOJO pojo = new HotelPOJO();
                                        pojo.setConnection(""
                                                + jObjHotel.get("connection")
                                                .toString().trim());
                                        pojo.setHotels(""
                                                + jObjHotel.get("hotel")
                                                .toString().trim());
                                        // The priority is the hotel's index in this response;
                                        // setupListView sorts on it later.
                                        pojo.setPriority(i);
                                        arrList.add(pojo);
                                    }

                                    // Groups the hotels by connection; arrName keeps connections
                                    // in the order they first appear, because a HashMap has no
                                    // order of its own.
                                    Map<String, List<HotelPOJO>> resultmap = new HashMap<String, List<HotelPOJO>>();
                                    ArrayList<String> arrName = new ArrayList<String>();
                                    for (HotelPOJO p : arrList) {
                                        List<HotelPOJO> list = resultmap.get(p
                                                .getConnection());
                                        if (list == null) {
                                            list = new ArrayList<HotelPOJO>();
                                            resultmap.put(p.getConnection(),
                                                    list);
                                            arrName.add(p.getConnection());
                                        }
                                        list.add(p);
                                    }


                                    servicePojoArrayList = new ArrayList<ServicePojo>();
                                    // Split each connection's hotels into
                                    // request batches of three
                                    for (int i = 0; i < arrName.size(); i++) {
                                        List<String> slist = null;
                                        List<HotelPOJO> groupList = new ArrayList<HotelPOJO>();
                                        groupList = resultmap.get(arrName.get(i));
                                        int count = 3;
                                        // Batches hold three ids, and the last one of a group
                                        // holds one to four. Seven hotels a to g give "a,b,c",
                                        // then at j=3 the flush starts [d]; e and f follow, and at
                                        // the last j, g is added, giving "d,e,f,g". The fresh [g]
                                        // list started after that flush is dropped when the loop
                                        // ends. A single hotel gives "a", and four hotels give
                                        // "a,b,c,d".
                                        for (int j = 0; j < groupList.size(); j++) {
                                            if (j == groupList.size() - 1) {
                                                if (slist == null) {
                                                    slist = new ArrayList<String>();
                                                }
                                                slist.add(groupList.get(j)
                                                        .getHotels());
                                                // At the last index the count is forced to 3, so the
                                                // flush below always runs for a group's final batch,
                                                // whatever its length.
                                                count = 3;
                                            }
                                            if (count == 3) {
                                                if (slist != null) {
                                                    String ServiceCallString = TextUtils
                                                            .join(",", slist);
                                                    ServicePojo spojo = new ServicePojo();
                                                    spojo.setServiceCount(j);
                                                    spojo.setServiceString(ServiceCallString);
                                                    servicePojoArrayList
                                                            .add(spojo);
                                                    // After the loop this holds the j of the final flush
                                                    // of the last group; with one group of six hotels it
                                                    // ends at 5. It is kept for logging.
                                                    serviceCallNumber = j;
                                                    Log.e("HotelResults",
                                                            "serviceCallNumber : "
                                                                    + serviceCallNumber);
                                                }
                                                count = 0;
                                                slist = new ArrayList<String>();
                                                slist.add(groupList.get(j)
                                                        .getHotels());
                                                count++;
                                            } else {
                                                slist.add(groupList.get(j)
                                                        .getHotels());
                                                count++;
                                            }
                                        }

                                    }

                                    if (servicePojoArrayList != null
                                            && servicePojoArrayList.size() > 0) {
                                        Log.e("HotelResults", "Service size :"
                                                + servicePojoArrayList.size());
                                        // Both counters start from zero for this run before the
                                        // first wave goes out.
                                        serviceCallValue = 0;
                                        serviceDetailValue = 0;
                                        // Sends up to five batches and counts each in
                                        // serviceCallValue. Volley delivers responses later on the
                                        // main thread, so no answer can compare the counters
                                        // before this loop and the removal loop finish.
                                        for (int i = 0; i < 5; i++) {
                                            if (i < servicePojoArrayList.size()) {
                                                GetPullHotelDetails(servicePojoArrayList
                                                        .get(i)
                                                        .getServiceString());
                                                serviceCallValue = serviceCallValue + 1;
                                            }
                                        }
                                        // Takes entries off the front of the queue; with twelve
                                        // batches queued, five are sent and seven remain for
                                        // callMoreMethod.
                                        for (int i = 0; i < 5; i++) {
                                            if (i < servicePojoArrayList.size()) {
                                                servicePojoArrayList.remove(0);
                                            }
                                        }
                                        Log.e("HotelResults", "Service size :"
                                                + servicePojoArrayList.size());
                                    }
                                } else {
                                    if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog.hide();
                                    }
                                    // No hotels in the list: the list shows whatever AppResultData
                                    // holds, which leads to the empty state when it holds nothing.
                                    HotelListFragment.setupListView(true);
                                }
                            } else {
                                if (progressDialog != null
                                        && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog.hide();
                                }
                                HotelListFragment.setupListView(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog.hide();
                            }
                            HotelListFragment.setupListView(true);
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed list request only dismisses the dialog; the list is left as it stood.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.hide();
                }
            }
        }) {
            // Sends Basic authentication built from the user "Android" and the configured
            // password, Base64-encoded with NO_WRAP so the header value has no line break.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", String.format("Basic %s", Base64
                        .encodeToString(String.format("%s:%s", "Android",
                                "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP)));
                if (FTTRestAPI.getBookItURL().equalsIgnoreCase(
                        "https://mobile-api.example")) {
                }

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Tagged "req" like every result request here, so cancelPendingRequests("req") drops it
        // together with the others.
        BIApplication.getInstance().addToRequestQueue(myReq, "req");
        // The dialog is shown after queueing; since responses arrive later on the main thread, the
        // dismiss calls in the callbacks always come after this show.
        showProgressDialog();
        // Resets the stored minimum and maximum prices to 1000 and 0 before any result is read.
        BIUtility.saveMinPrice("1000");
        BIUtility.saveMaxPrice("0");
    }

    /**
     * Requests full results for one batch, "<base>/api/search/<searchId>?hotels=<ids>". Every
     * answer, success or error, adds one to serviceDetailValue, and the shared completion checks
     * then decide between sending the next wave, waiting for the user to scroll, or ending the
     * run.
     */
    void GetPullHotelDetails(String hotelstring) {
        StringRequest myReq = new StringRequest(
                Request.Method.GET,
                FTTRestAPI.getBookItURL() + "/api/search" + "/"
                        + GlobelPrefGetterSetter.getSearchId(context)
                        + "?hotels=" + hotelstring,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        serviceDetailValue = serviceDetailValue + 1;
                        // A body naming HotelNotAvailable or an Exception code is not parsed, but
                        // it still counts as answered.
                        if (result.contains("HotelNotAvailable")
                                || result.contains("\"code\":\"Exception\"")) {
                        } else {
                            Log.e("Result : ", "" + result);
                            try {
                                // Results are read only when ErrorMessage.fromJSON returns an
                                // object whose message is empty; a null object or a non-empty
                                // message skips this batch.
                                if (ErrorMessage.fromJSON(result) == null
                                        || !ErrorMessage.fromJSON(result).message
                                                .isEmpty()) {
                                } else {
                                    JSONArray jsonArrayresults = new JSONObject(
                                            result).getJSONArray("results");
                                    if (jsonArrayresults.length() > 0) {
                                        AppResultData ard = AppResultData
                                                .getInstance();
                                        ArrayList<Result> resultList = Result
                                                .fromJSON(result, true);
                                        if (resultList.size() > 0) {
                                            datacome = false;
                                            // New results are passed with false, the same flag
                                            // later pages of the paged request use.
                                            ard.refresh(resultList, false);

                                            // Rebuilds the list from everything held so far,
                                            // sorted by the priorities taken from arrList.
                                            HotelListFragment
                                                    .setupListView(false);

                                            // The first batch with results takes down the blocking
                                            // dialog and shows the inline loader for the batches
                                            // still to come.
                                            if (progressDialog != null
                                                    && progressDialog
                                                            .isShowing()) {
                                                progressDialog.dismiss();
                                                progressDialog.hide();
                                                HotelListFragment.pb_spinner_loader
                                                        .setVisibility(View.VISIBLE);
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
                        // When no batch is left queued and every request sent has answered,
                        // loading ends.
                        // With no data at all the list goes to the empty state; otherwise the
                        // search box comes back. The footer and the scroll listener are removed so
                        // nothing asks for more.
                        if (servicePojoArrayList.size() == 0
                                && serviceDetailValue == serviceCallValue) {
                            if (datacome) {
                                HotelListFragment.resetData();
                                AppResultData.getInstance().clear();
                                HotelListFragment.setupListView(true);
                                HotelListFragment.editText
                                        .setVisibility(View.GONE);
                            } else {
                                HotelListFragment.editText
                                        .setVisibility(View.VISIBLE);
                            }
                            HotelListFragment.pb_spinner_loader
                                    .setVisibility(View.GONE);
                            if (HotelListFragment.mListView
                                    .getFooterViewsCount() > 0) {
                                try {
                                    HotelListFragment.mListView
                                            .removeFooterView(pullThreeFooterView);
                                } catch (Exception e) {

                                }
                            }
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog.hide();
                            }
                            HotelListFragment.mListView.setOnScrollListener(null);
                        } else {

                            // Every request sent has answered but batches are still queued. With
                            // fewer than six rows the next wave goes out at once; for example,
                            // five batches that yield four hotels trigger it. Otherwise loading
                            // pauses until the user scrolls.
                            if (serviceDetailValue == serviceCallValue) {
                                if (HotelListFragment.mListView.getAdapter() != null) {
                                    if (HotelListFragment.mListView.getAdapter()
                                            .getCount() < 6) {
                                        // Fewer than six rows is too short to scroll, so the next
                                        // wave is sent without waiting for a scroll.
                                        callMoreMethod();
                                    } else {
                                        HotelListFragment.pb_spinner_loader
                                                .setVisibility(View.GONE);
                                        HotelListFragment.editText
                                                .setVisibility(View.VISIBLE);
                                        if (HotelListFragment.mListView
                                                .getFooterViewsCount() > 0) {
                                            try {
                                                HotelListFragment.mListView
                                                        .removeFooterView(pullThreeFooterView);
                                            } catch (Exception e) {

                                            }
                                        }
                                        if (progressDialog != null
                                                && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog.hide();
                                        }
                                        // The pull-three listener is installed once. Its
                                        // onLoadMore only runs when the name box is empty, so
                                        // typing a name never pulls more batches; it shows the
                                        // footer and sends the next wave.
                                        if (!scrollListnerAdded) {
                                            scrollListnerAdded = true;
                                            HotelListFragment.mListView
                                                    .setOnScrollListener(new PullThreeScrollListener() {
                                                        @Override
                                                        public void onLoadMore(
                                                                int page,
                                                                int totalItemsCount) {
                                                            if (HotelListFragment.editText
                                                                    .getText()
                                                                    .toString()
                                                                    .trim()
                                                                    .equalsIgnoreCase("")) {
                                                                if (HotelListFragment.mListView
                                                                        .getFooterViewsCount() == 0) {
                                                                    // The footer is added only when absent, since adding
                                                                    // it again would put a second footer on the list.
                                                                    HotelListFragment.mListView
                                                                            .addFooterView(pullThreeFooterView,
                                                                                    null,
                                                                                    false);
                                                                }
                                                                if (HotelListFragment.mListView
                                                                        .getFooterViewsCount() > 0) {
                                                                    try {
                                                                        pullThreeFooterView
                                                                                .setVisibility(View.VISIBLE);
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
                                    // No adapter means no batch has brought results yet, so the
                                    // next wave is sent directly.
                                    callMoreMethod();
                                }
                            }
                        }

                        // Once the queue of batches is empty and every request has answered, the
                        // run is finished the same way as the check above.
                        if (servicePojoArrayList.size() == 0
                                && serviceDetailValue == serviceCallValue) {
                            if (datacome) {
                                HotelListFragment.resetData();
                                AppResultData.getInstance().clear();
                                HotelListFragment.setupListView(true);
                                HotelListFragment.editText
                                        .setVisibility(View.GONE);
                            } else {
                                HotelListFragment.editText
                                        .setVisibility(View.VISIBLE);
                            }
                            HotelListFragment.pb_spinner_loader
                                    .setVisibility(View.GONE);
                            if (HotelListFragment.mListView
                                    .getFooterViewsCount() > 0) {
                                try {
                                    HotelListFragment.mListView
                                            .removeFooterView(pullThreeFooterView);
                                } catch (Exception e) {

                                }
                            }
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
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
                // Failures are counted exactly like answers, so a failed batch still lets the
                // counters meet and the run end or continue.
                serviceDetailValue = serviceDetailValue + 1;
                if (servicePojoArrayList.size() == 0
                        && serviceDetailValue == serviceCallValue) {
                    if (datacome) {
                        HotelListFragment.resetData();
                        AppResultData.getInstance().clear();
                        HotelListFragment.setupListView(true);
                        HotelListFragment.editText.setVisibility(View.GONE);
                    } else {
                        HotelListFragment.editText.setVisibility(View.VISIBLE);
                    }
                    HotelListFragment.pb_spinner_loader
                            .setVisibility(View.GONE);
                    if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                        try {
                            HotelListFragment.mListView
                                    .removeFooterView(pullThreeFooterView);
                        } catch (Exception e) {

                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog.hide();
                    }
                    HotelListFragment.mListView.setOnScrollListener(null);
                } else {
                    // Same choice as the success path: send the next wave when the list is short
                    // or empty, otherwise pause and wait for a scroll.
                    if (serviceDetailValue == serviceCallValue) {
                        if (HotelListFragment.mListView.getAdapter() != null) {
                            if (HotelListFragment.mListView.getAdapter()
                                    .getCount() < 6) {
                                callMoreMethod();
                            } else {
                                HotelListFragment.pb_spinner_loader
                                        .setVisibility(View.GONE);
                                HotelListFragment.editText
                                        .setVisibility(View.VISIBLE);
                                if (HotelListFragment.mListView
                                        .getFooterViewsCount() > 0) {
                                    try {
                                        HotelListFragment.mListView
                                                .removeFooterView(pullThreeFooterView);
                                    } catch (Exception e) {

                                    }
                                }
                                if (progressDialog != null
                                        && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog.hide();
                                }
                                if (!scrollListnerAdded) {
                                    scrollListnerAdded = true;
                                    HotelListFragment.mListView
                                            .setOnScrollListener(new PullThreeScrollListener() {
                                                @Override
                                                public void onLoadMore(
                                                        int page,
                                                        int totalItemsCount) {
                                                    if (HotelListFragment.editText
                                                            .getText()
                                                            .toString()
                                                            .trim()
                                                            .equalsIgnoreCase("")) {
                                                        if (HotelListFragment.mListView
                                                                .getFooterViewsCount() == 0) {
                                                            HotelListFragment.mListView
                                                                    .addFooterView(pullThreeFooterView,
                                                                            null,
                                                                            false);
                                                        }
                                                        if (HotelListFragment.mListView
                                                                .getFooterViewsCount() > 0) {
                                                            try {
                                                                pullThreeFooterView
                                                                        .setVisibility(View.VISIBLE);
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
                }

                if (servicePojoArrayList.size() == 0
                        && serviceDetailValue == serviceCallValue) {
                    if (datacome) {
                        HotelListFragment.resetData();
                        AppResultData.getInstance().clear();
                        HotelListFragment.setupListView(true);
                        HotelListFragment.editText.setVisibility(View.GONE);
                    } else {
                        HotelListFragment.editText.setVisibility(View.VISIBLE);
                    }
                    HotelListFragment.pb_spinner_loader
                            .setVisibility(View.GONE);
                    if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
                        try {
                            HotelListFragment.mListView
                                    .removeFooterView(pullThreeFooterView);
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
                headers.put("Authorization", String.format("Basic %s", Base64
                        .encodeToString(String.format("%s:%s", "Android",
                                "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP)));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        BIApplication.getInstance().addToRequestQueue(myReq, "req");
        // The name box is hidden while a batch is outstanding; the completion paths show it again
        // when loading pauses or ends with data.
        HotelListFragment.editText.setVisibility(View.GONE);
    }

    /**
     * Sends up to five queued batches, adds one to serviceCallValue for each, and then removes
     * entries from the front of the queue, as the first wave does. An empty queue sends nothing.
     */
    void callMoreMethod() {
        if (servicePojoArrayList != null && servicePojoArrayList.size() > 0) {
            Log.e("HotelResults",
                    "Service size :" + servicePojoArrayList.size());
            for (int i = 0; i < 5; i++) {
                if (i < servicePojoArrayList.size()) {
                    GetPullHotelDetails(servicePojoArrayList.get(i)
                            .getServiceString());
                    serviceCallValue++;
                }
            }
            for (int i = 0; i < 5; i++) {
                if (i < servicePojoArrayList.size()) {
                    servicePojoArrayList.remove(0);
                }
            }
            Log.e("HotelResults",
                    "Service size :" + servicePojoArrayList.size());
        }
    }

    /**
     * Requests one page of fifty hotels, "<base>/api/search/<searchId>/hotels?hotelLimit=50",
     * adding "&page=N" when the page is positive and the filter text unchanged; page 2 without a
     * filter ends in "?hotelLimit=50&page=2". Page 1 replaces the results and installs the paging
     * listener, while later pages append through that listener.
     */
    void GetNormalHotel(final int serviceCount) {
        // In paged mode the inline loader is hidden and the name box shown from the start.
        HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
        HotelListFragment.editText.setVisibility(View.VISIBLE);

        Log.e("Link", ""
                + FTTRestAPI.getBookItURL()
                + "/api/search"
                + "/"
                + GlobelPrefGetterSetter.getSearchId(context)
                + "/hotels"
                + "?hotelLimit=50"
                + (serviceCount > 0 ? "&page=" + serviceCount : "")
                + (filter != null ? filter : ""));
        StringRequest myReq = new StringRequest(
                Request.Method.GET,
                FTTRestAPI.getBookItURL()
                        + "/api/search"
                        + "/"
                        + GlobelPrefGetterSetter.getSearchId(context)
                        + "/hotels"
                        + "?hotelLimit=50"
                        + (serviceCount > 0 ? "&page=" + serviceCount : "")
                        + (filter != null ? filter : ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Log.e("HotelResults", "result: " + result);
                        // The first page always starts from an empty list: the footer, adapter and
                        // scroll listener are cleared before the response is read.
                        if (serviceCount == 1) {
                            HotelListFragment.resetData();
                        }
                        if (result.contains("HotelNotAvailable")
                                || result.contains("\"code\":\"Exception\"")) {
                            // No hotels on page 1 means the empty state; on a later page paging
                            // stops and the rows already held stay visible.
                            if (serviceCount == 1) {
                                HotelListFragment.resetData();
                                AppResultData.getInstance().clear();
                                HotelListFragment.setupListView(true);
                                if (progressDialog != null
                                        && progressDialog.isShowing()) {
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
                                ArrayList<Result> resultList = Result
                                        .fromJSON(result);
                                if (resultList.size() > 0) {

                                    // Page 1 passes true and later pages pass false, so page 1
                                    // replaces what was held before.
                                    if (serviceCount == 1) {
                                        ard.refresh(resultList, true);
                                    } else {
                                        ard.refresh(resultList, false);
                                    }

                                    HotelListFragment.setupListView(false);
                                    // The endless listener is created only for page 1. Later pages
                                    // keep the same instance, so its page counter carries on:
                                    // after page 1 it asks for 2, then 3.
                                    if (serviceCount == 1) {

                                        HotelListFragment.mListView
                                                .setOnScrollListener(null);
                                        HotelListFragment.mListView
                                                .setOnScrollListener(new EndlessScrollListener() {
                                                    @Override
                                                    public void onLoadMore(
                                                            int page,
                                                            int totalItemsCount) {
                                                        // The name box is hidden while the next page loads
                                                        // and shown again when that page answers.
                                                        HotelListFragment.editText
                                                                .setVisibility(View.GONE);
                                                        fetchData(page);
                                                    }

                                                });
                                    }
                                    HotelListFragment.editText
                                            .setVisibility(View.VISIBLE);
                                }
                                // Only page 1 shows the blocking dialog, so only page 1 dismisses
                                // it.
                                if (serviceCount == 1) {
                                    if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog.hide();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (serviceCount == 1 && progressDialog != null
                                        && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog.hide();
                                }
                            }
                        }
                        // After any later page the name box comes back, whatever the response
                        // held.
                        if (serviceCount != 1) {
                            HotelListFragment.editText
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed first page shows the empty state; a failed later page keeps the rows
                // and stops paging.
                if (serviceCount == 1) {
                    HotelListFragment.resetData();
                    AppResultData.getInstance().clear();
                    HotelListFragment.setupListView(true);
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
                headers.put("Authorization", String.format("Basic %s", Base64
                        .encodeToString(String.format("%s:%s", "Android",
                                "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP)));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Records the filter in effect for setupListView's empty-state choice; a null filter is
        // stored as the text "null".
        checkfilters = "" + filter;
        BIApplication.getInstance().addToRequestQueue(myReq, "req");
        // The blocking dialog is shown only for page 1, after the request is queued.
        if (serviceCount == 1) {
            showProgressDialog();
        }
    }

    /**
     * Click handler for the "hotels in this area" button. It takes the map's camera center as
     * "lat,lng", for example 40.7 and -74.0 giving "40.7,-74.0", looks up locations there, and on
     * a match reruns the search for that place.
     */
    public void hotelInThisArea(View v) {

        gettingInfoProgressDialog = new ProgressDialog(this);
        gettingInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        gettingInfoProgressDialog.setCancelable(false);
        gettingInfoProgressDialog.setMessage(getString(R.string.loading_msg));
        gettingInfoProgressDialog.show();

        LatLng center = MapFragment.getCenterCordinates();
        String latLong = center.latitude + "," + center.longitude;

        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>(1);
        paramList.add(new BasicNameValuePair("search", latLong));

        FTTRestAPI.GetLocationListTask latLongLocationTask = new FTTRestAPI.GetLocationListTask(
                new FTTRestAPI.GetLocationListCallback() {
                    @Override
                    public void processResponse(int statusCode,
                            ErrorMessage errorMessage, List<Location> locationList) {
                        Log.d("",
                                String.format(
                                        "in processResponse with statusCode = %d",
                                        statusCode));
                        if ((locationList != null) && !locationList.isEmpty()) {
                            // The first location in the returned list is taken as the one to
                            // search.
                            Location nearestLocation = locationList.get(0);
                            Log.d("",
                                    String.format("nearest location: "
                                            + nearestLocation.toString()));

                            // The search text becomes "city, state, country" from the chosen
                            // location.
                            String display = nearestLocation.city + ", "
                                    + nearestLocation.state + ", "
                                    + nearestLocation.country;
                            String id = nearestLocation.id;

                            Search search = GlobelPrefGetterSetter
                                    .getSearchObj(HotelResultActivityPhone.this);
                            // For trip types other than "HOTEL" the destination ids also move to
                            // the new location; for "HOTEL" only the search text changes.
                            if (!search.tripType.equals("HOTEL")) {
                                search.toLocation = id;
                                search.toId = id;
                            }
                            search.search = display;
                            GlobelPrefGetterSetter.setSearchObj(
                                    HotelResultActivityPhone.this, search);

                            // The blocking spinner stays up; the map-task callback
                            // processResponse(int, ErrorMessage) dismisses it once the new results
                            // arrive.
                            executeInitialSearch();
                        } else {
                            Log.w("",
                                    "attempt to get location list based on gps coordinates "
                                            + "returned success but no locations");
                            // No location near the center: an alert is shown, and its OK button
                            // redraws the map from the results already held.
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    HotelResultActivityPhone.this);
                            builder.setTitle("No Hotels Found");
                            builder.setMessage("No hotels found in this map area.");
                            builder.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int which) {
                                            MapFragment
                                                    .updateMap(AppResultData
                                                            .getInstance()
                                                            .getNoMysteryFilteredHotels());
                                        }
                                    });
                            builder.show();
                            gettingInfoProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSSLError() {
                        Log.e("",
                                "attempt to get location list based on gps coordinates "
                                        + "failed with ssl error");
                        gettingInfoProgressDialog.dismiss();
                    }

                    @Override
                    public void onError(ErrorMessage errorMessage) {
                        Log.e("",
                                "attempt to get location list based on gps coordinates failed: "
                                        + errorMessage.toString());
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                HotelResultActivityPhone.this);
                        builder.setTitle("No Hotels Found");
                        builder.setMessage("No hotels found in this map area.");
                        builder.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int which) {
                                        MapFragment.updateMap(AppResultData
                                                .getInstance()
                                                .getNoMysteryFilteredHotels());
                                    }
                                });
                        builder.show();
                        gettingInfoProgressDialog.dismiss();
                    }
                });
        latLongLocationTask.execute(paramList);

    }

    /**
     * Turns the stored search into request parameters and starts the initial search, with this
     * activity receiving processResponse(FTTHttpResponse, Search).
     */
    private void executeInitialSearch() {
        HashMap paramsHashMap = GlobelPrefGetterSetter.getSearchObj(this)
                .toParams();
        task = new FTTRestAPI.InitialSearchTask(this);
        Log.e("HotelResults",
                "From: "
                        + GlobelPrefGetterSetter.getSearchObj(HotelResultActivityPhone.this).fromLocation);
        task.execute(paramsHashMap);
    }

    /**
     * After a successful initial search the new search id is stored and page 1 of the new results
     * is fetched through the map task; a failed search shows the response text in an alert.
     */
    @Override
    public void processResponse(FTTRestAPI.FTTHttpResponse fttHttpResponse,
            Search searchArgObject) {
        Log.d("", "in SearchActivity.processResponse");
        if (fttHttpResponse.isSuccess()) {
            GlobelPrefGetterSetter.setSearchId(context,
                    searchArgObject.id);
            final String searchId = searchArgObject.id;

            int page = 1;
            // The page is fixed at 1, so the parameter is always
            // "<id>/hotels?hotelLimit=50&page=1".
            String param = "" + searchId + "/hotels"
                    + "?hotelLimit=50"
                    + (page > 0 ? "&page=" + page : "") + "";

            maptask = new FTTRestAPI.GetResultsBySearchIdTaskMap(this);
            // The timing name depends on whether the search includes a flight.
            String s = searchArgObject.doesIncludeAFlight() ? "BookItAnalyticsTimingNamePackageResults" : "BookItAnalyticsTimingNameHotelResults";
            maptask.execute(param,s);

        } else {
            Log.d("", "search failed, will show error message");
            showSearchError(fttHttpResponse.toString(), this);
        }

        Log.d("", "leaving SearchActivity.processResponse");
    }

    /**
     * Plain alert with the given text and an OK button that closes it.
     */
    private void showSearchError(String errorMessage, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Receives the map task's outcome. On 200 with results, AppResultData is replaced by the new
     * area's hotels, the list is rebuilt with a fresh paging listener, the map is redrawn, and the
     * search is marked as changed. Status 500, any other status or no results shows the "No Hotels
     * Found" alert.
     */
    @Override
    public void processResponse(int statusCode, ErrorMessage errorMessage) {
        // The area spinner is dismissed first, whatever the status.
        if (gettingInfoProgressDialog != null) {
            gettingInfoProgressDialog.dismiss();
        }
        if (statusCode == 500) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    HotelResultActivityPhone.this);
            builder.setTitle("No Hotels Found");
            builder.setMessage("No hotels found in this map area.");
            builder.setNeutralButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface,
                                int which) {
                            MapFragment.updateMap(AppResultData.getInstance()
                                    .getNoMysteryFilteredHotels());
                        }
                    });
            builder.show();
        } else if (statusCode == 200) {
            if (MapResultData.getInstance() != null) {
                if (MapResultData.getInstance().getSearch() != null) {
                    Log.e("HotelResults", "Size: "
                            + MapResultData.getInstance().getResultListForUse()
                                    .size());
                    if (MapResultData.getInstance().getResultListForUse()
                            .size() > 0) {
                        AppResultData ard = AppResultData.getInstance();
                        // Clearing before a refresh with true drops every hotel from the previous
                        // area.
                        ard.clear();
                        ard.refresh(MapResultData.getInstance()
                                .getResultListForUse(), true);
                        HotelListFragment.resetData();
                        HotelListFragment.setupListView(false);
                        // The old scroll listener is removed so the new one's page counter starts
                        // from the beginning.
                        HotelListFragment.mListView.setOnScrollListener(null);
                        HotelListFragment.mListView
                                .setOnScrollListener(new EndlessScrollListener() {
                                    @Override
                                    public void onLoadMore(int page,
                                            int totalItemsCount) {
                                        // Later pages go through fetchData, so they use the search
                                        // id stored in processResponse above and the current
                                        // filter.
                                        fetchData(page);
                                    }

                                });
                        // The map shows the new area's hotels, minus mystery ones.
                        MapFragment.updateMap(AppResultData.getInstance()
                                .getNoMysteryFilteredHotels());
                        GlobelPrefGetterSetter.setSearchChanged(
                                HotelResultActivityPhone.context, "true");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                HotelResultActivityPhone.this);
                        builder.setTitle("No Hotels Found");
                        builder.setMessage("No hotels found in this map area.");
                        builder.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int which) {
                                        MapFragment
                                                .updateMap(AppResultData
                                                        .getInstance()
                                                        .getNoMysteryFilteredHotels());
                                    }
                                });
                        builder.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            HotelResultActivityPhone.this);
                    builder.setTitle("No Hotels Found");
                    builder.setMessage("No hotels found in this map area.");
                    builder.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int which) {
                                    MapFragment.updateMap(AppResultData
                                            .getInstance()
                                            .getNoMysteryFilteredHotels());
                                }
                            });
                    builder.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        HotelResultActivityPhone.this);
                builder.setTitle("No Hotels Found");
                builder.setMessage("No hotels found in this map area.");
                builder.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                    int which) {
                                MapFragment.updateMap(AppResultData
                                        .getInstance()
                                        .getNoMysteryFilteredHotels());
                            }
                        });
                builder.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    HotelResultActivityPhone.this);
            builder.setTitle("No Hotels Found");
            builder.setMessage("No hotels found in this map area.");
            builder.setNeutralButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface,
                                int which) {
                            MapFragment.updateMap(AppResultData.getInstance()
                                    .getNoMysteryFilteredHotels());
                        }
                    });
            builder.show();
        }
    }

    /**
     * Map-task failure: HotelNotAvailable is also sent to analytics, the "No Hotels Found" alert
     * is shown, and the area spinner is taken down.
     */
    @Override
    public void onError(ErrorMessage errorMessage) {

        if (errorMessage.code.equals("HotelNotAvailable")) {
            // Track Hotel (Bulk) Not Available
            BIApplication
                    .getInstance()
                    .trackEvent(
                            "BookItAnalyticsEventCategoryError",
                            "BookItAnalyticsEventActionHotelUnavailable",
                            errorMessage.code, null);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                HotelResultActivityPhone.this);
        builder.setTitle("No Hotels Found");
        builder.setMessage("No hotels found in this map area.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                MapFragment.updateMap(AppResultData.getInstance()
                        .getNoMysteryFilteredHotels());
            }
        });
        builder.show();
        if (gettingInfoProgressDialog != null) {
            gettingInfoProgressDialog.dismiss();
            gettingInfoProgressDialog.hide();
        }
    }

    /**
     * Map view of the results. Its map, marker-to-hotel table and marker point list are static, so
     * the static updateMap can be called from the activity. Each hotel other than a mystery hotel
     * gets a marker, the info window shows price, image, name and stars, and tapping it opens the
     * detail fragment.
     */
    public static class MapFragment extends SupportMapFragment {

        private static final String LOG_TAG = "FTTGoogleMaps";

        private static GoogleMap map;
        /**
         * Maps each marker back to its hotel for the info window and click handlers; updateMap
         * refills it.
         */
        private static HashMap<Marker, AppHotel> markerDTOs;
        /**
         * Positions of the current markers; the camera listener counts how many fall inside the
         * visible region.
         */
        private static ArrayList<LatLng> points;
        public static ImageLoader imageLoader = ImageLoader.getInstance();
        public static DisplayImageOptions options;
        /**
         * Set by the map-loaded callback. Once true, updateMap moves the camera immediately
         * instead of waiting for that callback.
         */
        public static boolean isMapLoaded = false;

        /**
         * Info window adapter for result markers. getInfoWindow returns null, so the map keeps its
         * default frame and asks getInfoContents for the inside.
         */
        private static GoogleMap.InfoWindowAdapter MapInfo = new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Hiding and showing the window again makes the map redraw it, so content that has
                // changed since, such as a loaded image, is shown.
                if (marker != null && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    marker.showInfoWindow();
                }
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {

                // Inflated through the static context, since this adapter is static and has no
                // fragment of its own.
                View v = context.getLayoutInflater().inflate(
                        R.layout.ftt_google_maps_info_window, null);

                ImageView oneStar = (ImageView) v.findViewById(R.id.gm_star_1);
                ImageView twoStar = (ImageView) v.findViewById(R.id.gm_star_2);
                ImageView threeStar = (ImageView) v
                        .findViewById(R.id.gm_star_3);
                ImageView fourStar = (ImageView) v.findViewById(R.id.gm_star_4);
                ImageView fiveStar = (ImageView) v.findViewById(R.id.gm_star_5);

                ImageView[] imageViewStars = { oneStar, twoStar, threeStar,
                        fourStar, fiveStar };

                final AppHotel hotel = markerDTOs.get(marker);

                TextView price = (TextView) v.findViewById(R.id.gm_price);
                if (hotel != null) {
                    // The price is that of the rate for the hotel's first room.
                    AppRate rate = AppResultData.getInstance()
                            .getRateFromHotelAndRoomId(hotel.id,
                                    hotel.rooms.get(0).id);
                    if (rate != null) {
                        if (rate.total != null) {
                            DecimalFormat df = new DecimalFormat("#,###");
                            Rate.DisplayRate displayRate = rate
                                    .getDisplayRate(GlobelPrefGetterSetter
                                            .getPackageType(context));
                            // "$" and "," are stripped before parsing: "$1,234.50" becomes
                            // 1234.50, which shows as "$1,235" for hfc, hf and hc (rounded up) and
                            // "$1,234" for any other type (rounded down).
                            String s = displayRate.price;
                            s = s.replace("$", "");
                            s = s.replace(",", "");
                            if (GlobelPrefGetterSetter.getPackageType(context)
                                    .equalsIgnoreCase("hfc")) {
                                price.setText("$"
                                        + df.format((int) Math.ceil(Double
                                                .parseDouble(s))));
                            } else if (GlobelPrefGetterSetter
                                    .getPackageType(context).equalsIgnoreCase(
                                            "hf")) {
                                price.setText("$"
                                        + df.format((int) Math.ceil(Double
                                                .parseDouble(s))));
                            } else if (GlobelPrefGetterSetter
                                    .getPackageType(context).equalsIgnoreCase(
                                            "hc")) {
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

                    ImageView image = (ImageView) v
                            .findViewById(R.id.gm_image_view);

                    if (hotel.images != null) {
                        if (hotel.images.size() > 0) {
                            // When the image finishes loading, getInfoWindow is called again to
                            // redraw the window with the picture in it.
                            imageLoader.displayImage(hotel.images.get(0).url, image, options,
                                    new SimpleImageLoadingListener() {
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

                    // The rating is rounded to a whole number of stars, so 3.5 turns the first
                    // four star images green.
                    for (int i = 0; i < Math.round(hotel.rating); i++) {
                        imageViewStars[i]
                                .setImageResource(R.drawable.image_star_green_1);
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
         * The camera's target, i.e. the center of the visible map; the map must already be set.
         */
        static LatLng getCenterCordinates() {
            CameraPosition cameraPosition = map.getCameraPosition();
            return cameraPosition.target;
        }

        /**
         * Clears the static map state with the view. init sets it again for the next map fragment,
         * and isMapLoaded returns to false so the camera waits for the next load.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            map = null;
            options = null;
            imageLoader = null;
            isMapLoaded = false;
            markerDTOs = null;
            points = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            init();
        }

        /**
         * With a map already held, the listeners are wired and the markers drawn at once;
         * otherwise getMapAsync does the same when the map is ready. Either way it plots the
         * shared hotels list when there is one, else the stored single hotel id, else every result
         * that is not a mystery hotel.
         */
        private void init() {

            if (map != null) {
                markerDTOs = new HashMap<Marker, AppHotel>();
                points = new ArrayList<LatLng>();
                imageLoader = ImageLoader.getInstance();
                options = ImageLoaderHelper.buildMapDisplayImageOptions();

                if (map != null) {
                    // Tapping an info window stores the hotel, puts its name in the header, hides
                    // the toggle and adds the detail fragment over the map; fromMap true keeps the
                    // sort bar hidden when returning from the detail.
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            AppHotel hotel = markerDTOs.get(marker);
                            GlobelPrefGetterSetter.setHotelId(context,
                                    hotel.id);
                            hotelNameForHeader = hotel.name;
                            tvHeader.setText(hotelNameForHeader);

                            toggleButton.setVisibility(View.GONE);

                            HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();
                            FragmentTransaction transaction = getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction();
                            transaction.add(R.id.fragment_container,
                                    hotelNewDetailFragment, "Hotel Detail");
                            transaction.addToBackStack("Hotel Detail");
                            transaction.commit();
                            fromMap = true;
                        }
                    });

                    // A marker tap cancels outstanding result requests. Returning false keeps the
                    // map's default handling, which shows the tapped marker's info window.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            BIApplication.getInstance().cancelPendingRequests(
                                    "req");
                            if (marker != null && marker.isInfoWindowShown()) {
                                marker.hideInfoWindow();
                                marker.showInfoWindow();
                                return false;
                            }
                            return false;
                        }
                    });

                    // After each camera move the markers inside the visible bounds are counted;
                    // with none in view, the "hotels in this area" button appears.
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            LatLngBounds mLatLngBounds = map.getProjection()
                                    .getVisibleRegion().latLngBounds;
                            int count = 0;
                            for (int i = 0; i < points.size(); i++) {
                                if (mLatLngBounds.contains(points.get(i))) {
                                    count++;
                                }
                            }

                            if (count == 0) {
                                getActivity().findViewById(
                                        R.id.show_hotels_in_this_area)
                                        .setVisibility(View.VISIBLE);
                            } else {
                                getActivity().findViewById(
                                        R.id.show_hotels_in_this_area)
                                        .setVisibility(View.GONE);
                            }
                        }
                    });
                }

                // hotels is created in the activity's onCreate, so while the activity is alive
                // this branch plots the list's own rows.
                if (hotels != null) {
                    updateMap(hotels);
                } else {
                    // hotelId is set only by updateMap(String); on a fresh fragment it is null, so
                    // all results that are not mystery hotels are plotted.
                    if (TextUtils.isEmpty(hotelId)) {
                        updateMap(AppResultData.getInstance()
                                .getNoMysteryFilteredHotels());
                    } else {
                        updateMap(hotelId);
                    }
                }
            } else {
                getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(GoogleMap googleMap) {

                        // The ready map is stored in the static field before the listeners below
                        // use it.
                        map = getMap();

                        markerDTOs = new HashMap<Marker, AppHotel>();
                        points = new ArrayList<LatLng>();
                        imageLoader = ImageLoader.getInstance();
                        options = ImageLoaderHelper.buildMapDisplayImageOptions();

                        if (map != null) {
                            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                                @Override
                                public void onInfoWindowClick(Marker marker) {
                                    AppHotel hotel = markerDTOs.get(marker);
                                    GlobelPrefGetterSetter.setHotelId(context,
                                            hotel.id);
                                    hotelNameForHeader = hotel.name;
                                    tvHeader.setText(hotelNameForHeader);

                                    toggleButton.setVisibility(View.GONE);

                                    HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();
                                    FragmentTransaction transaction = getActivity()
                                            .getSupportFragmentManager()
                                            .beginTransaction();
                                    transaction.add(R.id.fragment_container,
                                            hotelNewDetailFragment,
                                            "Hotel Detail");
                                    transaction.addToBackStack("Hotel Detail");
                                    transaction.commit();
                                    fromMap = true;
                                }
                            });

                            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    BIApplication.getInstance()
                                            .cancelPendingRequests("req");
                                    if (marker != null
                                            && marker.isInfoWindowShown()) {
                                        marker.hideInfoWindow();
                                        marker.showInfoWindow();
                                        return false;
                                    }
                                    return false;
                                }
                            });

                            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(
                                        CameraPosition cameraPosition) {
                                    LatLngBounds mLatLngBounds = map
                                            .getProjection()
                                            .getVisibleRegion().latLngBounds;
                                    int count = 0;
                                    for (int i = 0; i < points.size(); i++) {
                                        if (mLatLngBounds.contains(points.get(i))) {
                                            count++;
                                        }
                                    }

                                    if (count == 0) {
                                        getActivity()
                                                .findViewById(
                                                        R.id.show_hotels_in_this_area)
                                                .setVisibility(View.VISIBLE);
                                    } else {
                                        getActivity()
                                                .findViewById(
                                                        R.id.show_hotels_in_this_area)
                                                .setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        if (hotels != null) {
                            updateMap(hotels);
                        } else {
                            if (TextUtils.isEmpty(hotelId)) {
                                updateMap(AppResultData.getInstance()
                                        .getNoMysteryFilteredHotels());
                            } else {
                                updateMap(hotelId);
                            }
                        }
                    }
                });

            }
        }

        /**
         * Clears every marker and point, then adds a marker for each hotel that is not a mystery
         * hotel and includes its position in the bounds. An empty list leaves the map empty and
         * the old listeners in place. The listeners are set again here through the static context,
         * because this method has no fragment of its own.
         */
        public static void updateMap(List<AppHotel> hotels) {
            map.clear();
            points.clear();
            markerDTOs.clear();

            if (hotels.size() != 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (AppHotel h : hotels) {
                    if (!h.mystery) {

                        LatLng point = new LatLng(h.latitude, h.longitude);

                        points.add(point);
                        builder.include(point);

                        Marker marker = map
                                .addMarker(new MarkerOptions().position(point));
                        markerDTOs.put(marker, h);
                    }
                }

                // The single-hotel check uses the list's size, so a list holding one hotel is
                // tracked as a single view even when that hotel is a mystery hotel without a
                // marker.
                if (hotels.size() == 1) {
                    // Track Map view of Single Hotel here
                    BIApplication.getInstance().trackScreen(
                            "BookItAnalyticsScreenHotelMapSingle");
                    for (Marker m : markerDTOs.keySet()) {
                        m.showInfoWindow();
                    }
                } else {
                    // Track Map view of Multiple Hotel here
                    BIApplication.getInstance().trackScreen(
                            "BookItAnalyticsScreenHotelMapMulti");
                }

                map.getUiSettings().setZoomControlsEnabled(false);
                map.setInfoWindowAdapter(MapInfo);

                // One marker is shown at zoom 12, and several are fitted with 100 pixels of
                // padding. With no markers, for example when every hotel is a mystery hotel, the
                // camera is not moved and the bounds are never built.
                if (isMapLoaded) {
                    if (markerDTOs.size() == 1) {
                        Marker tmpMarker = markerDTOs.keySet().iterator().next();
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), 12));
                    } else if (markerDTOs.size() > 1) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                    }
                }

                // Runs when the map finishes loading and makes the same camera choice, but with 50
                // pixels of padding; it also sets isMapLoaded, so later updates move the camera at
                // once.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        isMapLoaded = true;
                        if (markerDTOs.size() == 1) {
                            Marker tmpMarker = markerDTOs.keySet().iterator().next();
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), 12));
                        } else if (markerDTOs.size() > 1) {
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                        }
                    }
                });

                if (map != null) {
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            AppHotel hotel = markerDTOs.get(marker);
                            GlobelPrefGetterSetter.setHotelId(context,
                                    hotel.id);
                            hotelNameForHeader = hotel.name;
                            tvHeader.setText(hotelNameForHeader);

                            toggleButton.setVisibility(View.GONE);

                            HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();
                            FragmentTransaction transaction = ((FragmentActivity) context)
                                    .getSupportFragmentManager()
                                    .beginTransaction();
                            transaction.add(R.id.fragment_container,
                                    hotelNewDetailFragment, "Hotel Detail");
                            transaction.addToBackStack("Hotel Detail");
                            transaction.commit();
                            fromMap = true;
                        }
                    });

                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            BIApplication.getInstance().cancelPendingRequests(
                                    "req");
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
                            LatLngBounds mLatLngBounds = map.getProjection()
                                    .getVisibleRegion().latLngBounds;
                            int count = 0;
                            for (int i = 0; i < points.size(); i++) {
                                if (mLatLngBounds.contains(points.get(i))) {
                                    count++;
                                }
                            }

                            if (count == 0) {
                                context.findViewById(
                                        R.id.show_hotels_in_this_area)
                                        .setVisibility(View.VISIBLE);
                            } else {
                                context.findViewById(
                                        R.id.show_hotels_in_this_area)
                                        .setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Looks up one hotel by id and plots it alone; an id that AppResultData cannot find leaves
         * the map unchanged. The id is kept in the fragment's field, which init reads.
         */
        public void updateMap(String hotelId) {

            this.hotelId = hotelId;

            List<AppHotel> h = new ArrayList<AppHotel>(1);

            AppHotel hotel = AppResultData.getInstance().getHotelById(hotelId);
            if (hotel != null) {
                h.add(AppResultData.getInstance().getHotelById(hotelId));
                updateMap(h);
            }
        }

        private String hotelId;

        /**
         * Plots a single Hotel with its own info window showing the first fifteen characters of
         * the name plus "..." and its first image, at zoom 10, with the window opened at once.
         */
        public void updateMap(final Hotel h) {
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

                    View v = getActivity().getLayoutInflater().inflate(
                            R.layout.booking_info_window, null);

                    ImageView image = (ImageView) v
                            .findViewById(R.id.gm_image_view);
                    TextView tv = (TextView) v.findViewById(R.id.gm_name);

                    tv.setText(h.name.substring(0, 15) + "...");
                    imageLoader.displayImage(h.images.get(0).url, image, options,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    getInfoWindow(marker);
                                }
                            });

                    return v;
                }
            });

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 10));

            marker.showInfoWindow();

            map.getUiSettings().setZoomControlsEnabled(false);

            BIApplication.getInstance().trackScreen(
                    "BookItAnalyticsScreenHotelMapSingle");
        }
    }

    /**
     * Result list. Its views and adapter are static so the activity's response callbacks can
     * rebuild the list without holding the fragment; they are set in onCreateView and cleared in
     * onDestroyView.
     */
    public static class HotelListFragment extends Fragment {

        static View emptyView = null;
        static View rootView = null;
        private static ListView mListView = null;
        private static EditText editText = null;
        static HotelResultAdapter hotelResultAdapter = null;
        private static RelativeLayout pb_spinner_loader = null;

        /**
         * Refills the shared hotels list from AppResultData. With false, each hotel takes the
         * priority of the arrList entry with the same id and the list is sorted by it. For
         * example, if the list response gave h7, h3, h9 and the batches arrived as h3, h9, h7, the
         * rows still read h7, h3, h9. With true the stored order is kept.
         */
        public static void setupListView(boolean trueFalse) {
            HotelResultActivityPhone.hotels.clear();
            try {
                if (!trueFalse) {
                    for (AppHotel d : AppResultData.getInstance().getHotels()) {
                        if (arrList != null) {
                            for (HotelPOJO s : arrList) {
                                if (s.getHotels().equalsIgnoreCase(d.id)) {
                                    d.setPriority(s.getPriority());
                                }
                            }
                        }
                    }
                    hotels.addAll(AppResultData.getInstance().getHotels());
                    if (arrList != null) {
                        // Hotels that match no arrList entry keep whatever priority they already
                        // hold.
                        Collections.sort(hotels, new Comparator<AppHotel>() {

                            @Override
                            public int compare(AppHotel lhs, AppHotel rhs) {
                                return Integer.valueOf(lhs.getPriority())
                                        .compareTo(
                                                Integer.valueOf(rhs
                                                        .getPriority()));
                            }
                        });
                    }
                } else {
                    hotels.addAll(AppResultData.getInstance().getHotels());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hotels.size() > 0) {
                // An adapter-less list means the list was reset or never filled, so a new adapter
                // is built on the shared hotels list, sized to the server total, and the empty
                // views are removed.
                if (mListView.getAdapter() == null) {
                    appResultData = AppResultData.getInstance();
                    hotelResultAdapter = new HotelResultAdapter(context,
                            hotels, appResultData);
                    hotelResultAdapter.setServerListSize(appResultData
                            .getPaginationTotalCount());
                    try {
                        rootView.findViewById(R.id.new_no_result_layout)
                                .setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                    // The empty-filter view may not be in the layout, so removing it is wrapped in
                    // a try.
                    try {
                        ((ViewGroup) mListView.getParent())
                                .removeView(emptyView);
                    } catch (Exception e) {
                    }
                    mListView.setAdapter(null);
                    mListView.setAdapter(hotelResultAdapter);
                    registerListeners();
                } else {

                    appResultData = AppResultData.getInstance();
                    if (hotelResultAdapter == null) {
                        hotelResultAdapter = new HotelResultAdapter(context,
                                hotels, appResultData);
                        hotelResultAdapter.setServerListSize(appResultData
                                .getPaginationTotalCount());
                        try {
                            rootView.findViewById(R.id.new_no_result_layout)
                                    .setVisibility(View.GONE);
                        } catch (Exception e) {

                        }
                        try {
                            ((ViewGroup) mListView.getParent())
                                    .removeView(emptyView);
                        } catch (Exception e) {
                        }
                        mListView.setAdapter(null);
                        mListView.setAdapter(hotelResultAdapter);
                        registerListeners();
                    } else {
                        // Existing adapter: the server size is set to 1 and the adapter refreshed
                        // from its list; the name watcher is attached again and any typed name is
                        // applied again so the new rows are filtered too.
                        hotelResultAdapter.setServerListSize(1);
                        hotelResultAdapter.updateHotels();
                        editText.removeTextChangedListener(textChangeWatcher);
                        editText.addTextChangedListener(textChangeWatcher);
                        if (editText.length() > 0) {
                            hotelResultAdapter.getFilter().filter(
                                    editText.getText());
                        }
                    }
                }
                // The current search is saved whenever results are shown.
                BIUtility.saveSearch(GlobelPrefGetterSetter
                        .getSearchObj(context));
            } else {
                // No hotels in paged mode: the empty-filter view is taken out and added back, so
                // it is never in the layout twice. With no filter the list is simply left empty.
                if (checkfilters != null) {
                    if (checkfilters.contains("filter")) {
                        try {
                            ((ViewGroup) mListView.getParent())
                                    .removeView(emptyView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Adding a view that already has a parent would throw, which the preceding
                        // removal prevents.
                        try {
                            ((ViewGroup) mListView.getParent())
                                    .addView(emptyView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No hotels in batched mode: when the remote boolean
                    // "ShowErrorMessageOnHomeScreen" is true (default false), the activity
                    // finishes with the home-screen error flag set; otherwise the no-results
                    // layout is shown and the sort bar and toggle are made invisible.
                    if ((Boolean) Optimizely.booleanVariable("ShowErrorMessageOnHomeScreen",
                            false).get()) {
                        BIApplication.showErrorOnSearchHome = true;
                        context.finish();
                    } else {
                        try {
                            rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);
                        } catch (Exception e) {
                            ErrorDialog
                                    .GACrashRecord(
                                            context,
                                            e);
                        }
                        try {
                            rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            ErrorDialog
                                    .GACrashRecord(
                                            context,
                                            e);
                        }
                        context.findViewById(R.id.subbar).setVisibility(View.INVISIBLE);
                        context.findViewById(R.id.toggleButton).setVisibility(
                                View.INVISIBLE);
                    }
                }
                // The adapter is dropped so the next non-empty result builds a new one.
                hotelResultAdapter = null;
                mListView.setAdapter(null);
            }
            // The spinner's current sort is applied again to the rebuilt rows, and the jump to the
            // top is posted so it runs after the list has laid out the new rows.
            try {
                int index = sort_filter.getSelectedItemPosition();
                if (index != 0) {
                    HotelListFragment.sortResultBy(index);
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

        /**
         * Filters the adapter by the typed hotel name as the text changes and stores the text in
         * AppResultData; the footer is removed while filtering. Every change is also sent to
         * analytics after the text updates.
         */
        static TextWatcher textChangeWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                    int before, int count) {
                if (mListView.getFooterViewsCount() > 0) {
                    try {
                        mListView.removeFooterView(pullThreeFooterView);
                    } catch (Exception e) {

                    }
                }
                hotelResultAdapter.getFilter().filter(charSequence);
                appResultData.setFilterableString(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Track Result Filter here
                BIApplication
                        .getInstance()
                        .getGoogleAnalyticsTracker()
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Results Filter")
                                .setAction("Search by Hotel Name")
                                .setLabel("Search").setValue(0).build());
            }
        };

        /**
         * Removing before adding keeps the watcher attached only once, however often the adapter
         * is rebuilt.
         */
        private static void registerListeners() {
            editText.removeTextChangedListener(textChangeWatcher);
            editText.addTextChangedListener(textChangeWatcher);
        }

        /**
         * Index 1 sorts by lowest price, 2 by lowest price reversed (highest first), 3 by star
         * rating and 4 by guest rating; any other index, or an empty or null list, changes
         * nothing.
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
                if (hotelResultAdapter != null && sort >= 1 && sort <= 4) {
                    hotelResultAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Stops paging; later scrolls no longer request pages or batches.
         */
        public static void removeScrollListner() {
            mListView.setOnScrollListener(null);
        }

        /**
         * Leaves an empty list. The footer and adapter are removed, the scroll listener is
         * dropped, the selection goes back to the top and the name box is hidden, until
         * setupListView attaches an adapter again.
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
         * Only the fragment's own views are cleared here; the loader belongs to the activity
         * layout and is cleared in the activity's onDestroy.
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

        /**
         * Inflates the list, wires the back button and looks up the loader in the activity layout;
         * that works because the activity sets its content view before committing this fragment.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.ftt_search_results_hotels,
                    container, false);
            rootView.findViewById(R.id.click_back_button).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BIApplication.showErrorOnSearchHome = false;
                            // Back from the no-results layout finishes the activity with the
                            // home-screen error flag cleared.
                            context.finish();

                        }
                    });
            pb_spinner_loader = (RelativeLayout) getActivity().findViewById(
                    R.id.pb_spinner_loader);
            editText = (EditText) rootView.findViewById(R.id.text_filter1);
            emptyView = LayoutInflater.from(context).inflate(
                    R.layout.empty_hotel_filter_view, null);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Places the empty-filter view below the name box when it is later added to the list's
            // parent.
            params.addRule(RelativeLayout.BELOW, R.id.text_filter1);
            emptyView.setLayoutParams(params);

            mListView = (ListView) rootView.findViewById(R.id.searchresultlistview);
            mListView.setAdapter(null);
            // Reattaches the adapter kept in the static field, so a recreated view shows the rows
            // already built.
            mListView.setAdapter(hotelResultAdapter);
            if (mListView.getAdapter() == null) {
                // Without a held adapter a new one is built on the shared list; it is attached
                // when setupListView finds rows.
                appResultData = AppResultData.getInstance();
                hotelResultAdapter = new HotelResultAdapter(context, hotels,
                        appResultData);
            }
            // Row taps open the detail fragment through onCustomClickListner.
            mListView.setOnItemClickListener(new onCustomClickListner());
            return rootView;
        }

        /**
         * Records the tapped hotel in the recently viewed table, sends analytics, stores the hotel
         * id and adds the detail fragment over the list.
         */
        class onCustomClickListner implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // Batches still loading are left to answer: a cancelled one never would, and the
                // list would stop loading with its spinner on.
                HotelResultActivityPhone screen = (HotelResultActivityPhone) getActivity();
                if (screen.serviceDetailValue == screen.serviceCallValue) {
                    BIApplication.getInstance().cancelPendingRequests("req");
                }

                int current = 0;
                try {
                    // Header rows are subtracted so the position indexes the adapter; with one
                    // header, tapping position 3 selects item 2.
                    current = position
                            - HotelListFragment.mListView
                                    .getHeaderViewsCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppHotel hotel = hotelResultAdapter.getItem(current);

                ArrayList<RecentlyViewPojo> recentArray = new ArrayList<RecentlyViewPojo>();
                try {

                    BookitDatabase idserver = new BookitDatabase(context);
                    recentArray = idserver.getRecentlyViewHotels();
                    idserver.close();
                } catch (Exception e) {

                }
                // An existing entry for the same hotel is deleted so the hotel is stored again as
                // the newest. When more than nine entries remain, deleteHotelAfterTen is called
                // with the last entry's hotel id.
                if (recentArray.size() > 0) {
                    for (int i = 0; i < recentArray.size(); i++) {
                        if (recentArray.get(i).getHotelId()
                                .equalsIgnoreCase(hotel.id)) {
                            BookitDatabase delete = new BookitDatabase(context);
                            delete.deleteHotel(hotel.id);
                            delete.close();
                            recentArray.remove(i);
                        }
                    }
                    if (recentArray.size() > 9) {
                        BookitDatabase delete = new BookitDatabase(context);
                        delete.deleteHotelAfterTen(recentArray.get(
                                recentArray.size() - 1).getHotelId());
                        delete.close();
                    }
                }

                // Visit time stored as month/day/year with 24-hour time, in the device's time
                // zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "MM/dd/yyyy HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                String time_str = dateFormat.format(cal.getTime());

                ArrayList<RecentlyViewPojo> recent_array = new ArrayList<RecentlyViewPojo>();
                RecentlyViewPojo recent = new RecentlyViewPojo();
                Log.e("Address1", hotel.address1);
                Log.e("Market1", hotel.marketName);
                Log.e("Area1", hotel.areaName);
                recent.setDate(time_str);
                recent.setAirport(hotel.airport);
                recent.setAreas(hotel.address1);
                recent.setBooking("" + hotel.bookings);
                recent.setCheckIn(hotel.checkIn);
                recent.setCheckOut(hotel.checkOut);
                recent.setCity(hotel.city);
                recent.setCode(hotel.code);
                recent.setCountry(hotel.country);
                recent.setDecsription(hotel.description);
                recent.setSearchId(GlobelPrefGetterSetter.getSearchId(context));
                recent.setHotelId(hotel.id);
                if (hotel.images != null && hotel.images.size() > 0) {
                    recent.setImage(hotel.images.get(0).url);
                }
                recent.setInclusiveDetail(hotel.inclusiveDetails);
                recent.setLatitude("" + hotel.latitude);
                recent.setLongitude("" + hotel.longitude);
                recent.setMarket("" + hotel.market);
                recent.setMystery("" + hotel.mystery);
                recent.setName(hotel.name);
                recent.setRating("" + hotel.rating);
                recent.setReviewAmount("" + hotel.reviewAmount);
                recent.setReviewRating("" + hotel.reviewRating);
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

                // Tracking A Selection of a Hotel
                BIApplication
                        .getInstance()
                        .trackEvent(
                                "BookItAnalyticsEventCategoryUserInteraction",
                                "BookItAnalyticsEventActionSelectHotelList",
                                hotel.name, position);

                // Track Hotel Selection here
                try {
                    // Hotel ids that do not parse as int are caught, so the tap still opens the
                    // detail.
                    BIApplication
                            .getInstance()
                            .getGoogleAnalyticsTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Results Hotel")
                                    .setAction("Select Hotel")
                                    .setLabel("Select Hotel")
                                    .setValue(Integer.parseInt(hotel.id)).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GlobelPrefGetterSetter.setHotelId(context, hotel.id);
                hotelNameForHeader = hotel.name;
                tvHeader.setText(hotelNameForHeader);

                subbar.setVisibility(View.GONE);
                toggleButton.setVisibility(View.GONE);

                HotelNewDetailFragment hhd = new HotelNewDetailFragment();
                FragmentTransaction transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                // The detail is added on top of the list; fromMap false makes back from it show
                // the sort bar again.
                transaction.add(R.id.fragment_container, hhd, "Hotel Detail");
                transaction.addToBackStack("Hotel Detail");
                transaction.commit();
                fromMap = false;
            }
        }

    }

    /**
     * Detail page for the stored hotel id. If AppResultData already has the hotel's details it
     * renders them at once; otherwise a lookup task fetches them, processResponse merges them and
     * renders. The task is detached on pause and attached again on resume, so results never reach
     * a paused fragment.
     */
    public static class HotelNewDetailFragment extends Fragment implements
            FTTRestAPI.HotelLookupCallback {

        private static final String LOG_TAG = "HOTEL_DETAILS_FRAGMENT";

        private AppHotel hotel;
        Rate rate;
        String packageType;
        private ProgressDialog progressDialog;
        View rootView;

        TextView tv_hotelTitle;
        WebView tv_description;
        TextView tv_snipe;
        TextView tv_guest_review_label;
        TextView tv_guest_review_rating;
        TextView tv_price;
        TextView avg_price, avg_text;

        ImageView iv_hotelImage;
        DisplayImageOptions diOptions;
        LinearLayout ll_hotel_other_images;
        LinearLayout.LayoutParams ll_hotel_other_images_Params;
        HorizontalScrollView scrollCheck;

        ImageView oneStar, twoStar, threeStar, fourStar, fiveStar;
        ImageView[] imageViewStars;

        TextView viewMap, viewReview;
        Button btn_select;

        protected ImageLoader imageLoader = ImageLoader.getInstance();
        FTTRestAPI.LookupHotelByIdTask task;

        /**
         * Shared click handler. The select button opens rooms, the rating count link opens the
         * activity for request code 1, and the map link opens the map detail activity.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            Intent i;

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case R.id.button02:
                    // Track Select Hotel's rooms here
                    try {
                        BIApplication
                                .getInstance()
                                .getGoogleAnalyticsTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Property Page")
                                        .setAction("Select Hotel")
                                        .setLabel("Select Hotel")
                                        .setValue(
                                                Integer.parseInt(GlobelPrefGetterSetter
                                                        .getHotelId(getActivity())))
                                        .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onDisplayHotelRoom();
                    break;
                case R.id.hotel_review_count:
                    i = new Intent(getActivity(), ReviewActivity.class);
                    i.putExtra("title", hotel.name);
                    // Started through the activity, so the activity's onActivityResult with
                    // request code 1 gets the result and may open the room list.
                    getActivity().startActivityForResult(i, 1);
                    break;
                case R.id.hotel_details_view_map:
                    // Track Hotel Map View click here
                    try {
                        BIApplication
                                .getInstance()
                                .getGoogleAnalyticsTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Property Page")
                                        .setAction("View Map")
                                        .setLabel("View Map")
                                        .setValue(
                                                Integer.parseInt(GlobelPrefGetterSetter
                                                        .getHotelId(getActivity())))
                                        .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    i = new Intent(getActivity(), HotelMapDetailActivity.class);

                    startActivity(i);
                    break;
                }
            }
        };

        /**
         * Sets the header to "Rooms" and adds the room list on the back stack under "Hotel Room";
         * back from it restores the hotel name.
         */
        void onDisplayHotelRoom() {

            tvHeader.setText("Rooms");

            SelectHotelRoomsFragment roomDetailsFragment = new SelectHotelRoomsFragment();
            FragmentTransaction transaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, roomDetailsFragment,
                    "Hotel Room");
            transaction.addToBackStack("Hotel Room");
            transaction.commit();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            AppResultData ard = AppResultData.getInstance();
            // The hotel must be present in AppResultData under the stored id; the rest of this
            // fragment reads its fields.
            hotel = ard.getHotelById(GlobelPrefGetterSetter.getHotelId(getActivity()));

            // The lowest rate is what the price lines show.
            rate = ard.getLowPriceForHotel(hotel.id);

            packageType = GlobelPrefGetterSetter.getPackageType(getActivity());

            List<Object> customDimensionObjectList = new ArrayList<Object>();
            customDimensionObjectList.add(GlobelPrefGetterSetter
                    .getSearchObj(getActivity()));

            // Track Hotel Detail screen here
            BIApplication.getInstance().trackScreen(
                    "BookItAnalyticsScreenHotelDetail",
                    customDimensionObjectList);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            rootView = inflater.inflate(R.layout.ftt_hotel_details_original,
                    container, false);

            setupUiElements(rootView);

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Runs after the view exists, since loadUIWithHotelDetails reads getView().
            super.onActivityCreated(savedInstanceState);

            if (hotel.hasDetails()) {
                loadUIWithHotelDetails();
            } else {
                task = new FTTRestAPI.LookupHotelByIdTask(this);
                task.execute(hotel.id);
            }
        }

        /**
         * Detaches the lookup task so its callback does not arrive while paused, and takes down
         * any dialog.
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

        @Override
        public void onResume() {
            super.onResume();
            // A lookup still running gets its dialog back and this fragment attached again as its
            // callback.
            if ((task != null) && task.isRunning) {
                showProgressDialog();
                task.attach(this);
            }
            try {
                // The scroll-to-top is posted so it runs after the content has laid out; any
                // failure is ignored.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.scrollcontain).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ScrollView) rootView
                                                .findViewById(R.id.scrollcontain))
                                                .fullScroll(View.FOCUS_UP);
                                    }
                                });
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Turns the first `stars` images green, in order from the first star.
         */
        private void setRatingStars(int stars) {

            for (int i = 0; i < stars; i++) {
                imageViewStars[i]
                        .setImageResource(R.drawable.image_star_green_1);
            }

        }

        /**
         * Reloads the hotel and its lowest rate from the stored id. It renders when details are
         * present and otherwise starts a new lookup, but only if the previous task is not running.
         */
        public void updateHotelDetails() {
            hotel = AppResultData.getInstance().getHotelById(GlobelPrefGetterSetter.getHotelId(context));

            rate = AppResultData.getInstance().getLowPriceForHotel(hotel.id);

            if (hotel.hasDetails()) {
                loadUIWithHotelDetails();
            } else if (!task.isRunning) {
                showProgressDialog();
                task = new FTTRestAPI.LookupHotelByIdTask(this);
                task.execute(hotel.id);
            }
        }

        /**
         * Fills the page from the hotel and its lowest rate. The map link is hidden for mystery
         * hotels, the images and stars are set, the description is shown as wrapped HTML, and the
         * price is drawn with a struck-through average.
         */
        private void loadUIWithHotelDetails() {

            getView().findViewById(R.id.hotel_details_view_map).setVisibility(
                    hotel.mystery ? View.GONE : View.VISIBLE);

            // Display Hotel Images
            loadHotelImages();

            setRatingStars(Math.round(hotel.rating));

            tv_hotelTitle.setText(hotel.name);

            tv_description.clearFormData();
            tv_description.loadDataWithBaseURL(null, HTMLHelper.wrapHotelHTML(hotel.description),
                    "text/html", "UTF-8", null);
            tv_snipe.setText(hotel.snipe);

            // Display Hotel Rating
            String guestReview = hotel.getGuestRatingAndComment();
            if (!guestReview.isEmpty()) {
                tv_guest_review_rating.setText(guestReview);
            } else {
                tv_guest_review_rating.setText("No Ratings");
            }

            // The package message and the total type are shown when present; any failure is
            // recorded through GACrashRecord and the rest of the page still renders.
            try {
                // Display the display rate package message
                avg_text.setText(rate.resultsTotalType.toLowerCase());
                TextView tv = (TextView) getActivity().findViewById(R.id.hotel_card_promotion2);
                tv.setText(rate.getDisplayRate(packageType).packageMessage);
            } catch (Exception exception) {
                exception.printStackTrace();
                ErrorDialog.GACrashRecord(getActivity(), exception);
            }

            // Display Hotel Price
            DecimalFormat df = new DecimalFormat("#,###");
            Rate.DisplayRate displayRate = rate.getDisplayRate(packageType);
            // For hfc, hf and hc the total is rounded up and the base is divided by the adult
            // count and rounded up. Base "$1,200.00" with 2 adults gives "$600"; other package
            // types show both numbers rounded down and the base undivided.
            String s = displayRate.price.replace("$", "").replace(",", "");
            String s1 = displayRate.base.replace("$", "").replace(",", "");
            if (packageType.equalsIgnoreCase("hfc")) {
                tv_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                avg_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s1)
                        / GlobelPrefGetterSetter.getSearchObj(getActivity())
                        .getTotalNumberAdults())));
            } else if (packageType.equalsIgnoreCase("hf")) {
                tv_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                avg_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s1)
                        / GlobelPrefGetterSetter.getSearchObj(getActivity())
                        .getTotalNumberAdults())));
            } else if (packageType.equalsIgnoreCase("hc")) {
                tv_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                avg_price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s1)
                        / GlobelPrefGetterSetter.getSearchObj(getActivity())
                        .getTotalNumberAdults())));
            } else {
                tv_price.setText("$" + df.format((int) Math.floor(Double.parseDouble(s))));
                avg_price.setText("$" + df.format((int) Math.floor(Double
                        .parseDouble(s1))));
            }
            // Replaces the view's paint flags with strike-through alone.
            avg_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // How much people reviewed
            int count = hotel.reviewAmount;
            // With no ratings the count link is hidden and made unclickable; otherwise it shows
            // the plural text and opens the ratings activity.
            if (count == 0) {
                viewReview.setVisibility(View.GONE);
                viewReview.setOnClickListener(null);
            } else {
                viewReview.setText(getResources().getQuantityString(
                        R.plurals.review, count, count));
                viewReview.setOnClickListener(clickListener);
                viewReview.setVisibility(View.VISIBLE);
            }

            Log.d(LOG_TAG, "ui loaded with data");

            try {
                // Each scroll of the thumbnail strip sends a gallery-swipe analytics event with
                // the hotel id.
                scrollCheck.getViewTreeObserver().addOnScrollChangedListener(
                        new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                try {
                                    // Track swipe of Hotel Gallery here
                                    BIApplication
                                            .getInstance()
                                            .getGoogleAnalyticsTracker()
                                            .send(new HitBuilders.EventBuilder()
                                                    .setCategory(
                                                            "Property Images")
                                                    .setAction(
                                                            "Swipe Hotel Gallery")
                                                    .setLabel(
                                                            "Hotel Gallery Swipe")
                                                    .setValue(
                                                            Integer.parseInt(GlobelPrefGetterSetter
                                                                    .getHotelId(getActivity())))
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
         * Clears the thumbnails, then shows image 0 as the main picture and images 1 to the last
         * as thumbnails, each opening the pager at its own index. Four images give one main image
         * and three thumbnails; an empty list shows nothing.
         */
        private void loadHotelImages() {
            Log.d(LOG_TAG, "in loadHotelImages");

            if (ll_hotel_other_images.getChildCount() > 0) {
                ll_hotel_other_images.removeAllViews();
            }

            final List<Image> imageList = hotel.images;

            if (imageList.size() > 0) {
                Log.d(LOG_TAG,
                        String.format("we have %d images to display",
                                imageList.size()));

                imageLoader.displayImage(imageList.get(0).url, iv_hotelImage);

                // Ad onclick listener to main image
                // on click display full screen image
                iv_hotelImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            // Track Click of Hotel Image here
                            BIApplication
                                    .getInstance()
                                    .getGoogleAnalyticsTracker()
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("Property Images")
                                            .setAction("Swipe Hotel Image")
                                            .setLabel("Hotel Image Swipe")
                                            .setValue(
                                                    Integer.parseInt(GlobelPrefGetterSetter
                                                            .getHotelId(context)))
                                            .build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showImagePager(imageList, 0);
                        view.requestFocusFromTouch();

                    }
                });

                int imagesAdded = 0;
                int lastIndex = imageList.size() - 1;
                for (int imageIndex = 1; imageIndex <= lastIndex; imageIndex++) {

                    // Final copy of the loop index for the click listener below.
                    final int tmpImageIndex = imageIndex;

                    final Image thisImage = imageList.get(imageIndex);

                    final ImageView thisImageView = new ImageView(getActivity());
                    ll_hotel_other_images.addView(thisImageView);

                    thisImageView.setAdjustViewBounds(true);
                    thisImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    thisImageView.setLayoutParams(ll_hotel_other_images_Params);

                    thisImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {
                                // Track Click of Other Images here
                                BIApplication
                                        .getInstance()
                                        .getGoogleAnalyticsTracker()
                                        .send(new HitBuilders.EventBuilder()
                                                .setCategory("Property Images")
                                                .setAction(
                                                        "Select Hotel Image")
                                                .setLabel("Hotel Image")
                                                .setValue(
                                                        Integer.parseInt(GlobelPrefGetterSetter
                                                                .getHotelId(context)))
                                                .build());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showImagePager(imageList, tmpImageIndex);
                        }
                    });

                    // Load failures are only logged; the thumbnail stays blank.
                    imageLoader.displayImage(thisImage.url, thisImageView,
                            diOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(
                                        String imageUri,
                                        View view,
                                        FailReason
                                                failReason) {
                                    ImageLoaderHelper.logFailure(failReason);
                                }
                            });
                    imagesAdded++;
                }
                Log.d(LOG_TAG, "added " + imagesAdded
                        + " to ll_hotel_other_images layout");
            }
        }

        /**
         * Binds the views and sets the click handlers. The star images are kept in order, so index
         * i is star i + 1, and each thumbnail gets weight 1 in the strip.
         */
        private void setupUiElements(View v) {
            tv_hotelTitle = (TextView) v.findViewById(R.id.tv_hotel_title);
            tv_description = (WebView) v.findViewById(R.id.tv_hotel_description);
            tv_snipe = (TextView) v.findViewById(R.id.tv_snipe);
            tv_guest_review_label = (TextView) v
                    .findViewById(R.id.tv_guest_review_label);
            tv_guest_review_rating = (TextView) v
                    .findViewById(R.id.tv_guest_review_rating);
            tv_price = (TextView) v.findViewById(R.id.tv_hotel_price);

            avg_price = (TextView) v.findViewById(R.id.BIHotelCardS_txt_avg_rate);
            avg_text = (TextView) v.findViewById(R.id.tv_avg_textR);
            iv_hotelImage = (ImageView) v.findViewById(R.id.iv_hotel_main_image);
            ll_hotel_other_images = (LinearLayout) v
                    .findViewById(R.id.ll_hotel_other_images);
            // Displaying Options For Hotel Main Image
            diOptions = ImageLoaderHelper.buildStandardDisplayImageOptions();

            ll_hotel_other_images_Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

            scrollCheck = (HorizontalScrollView) v
                    .findViewById(R.id.sv_hotel_other_images);

            oneStar = (ImageView) v.findViewById(R.id.iv_details_star_1);
            twoStar = (ImageView) v.findViewById(R.id.iv_details_star_2);
            threeStar = (ImageView) v.findViewById(R.id.iv_details_star_3);
            fourStar = (ImageView) v.findViewById(R.id.iv_details_star_4);
            fiveStar = (ImageView) v.findViewById(R.id.iv_details_star_5);

            imageViewStars = new ImageView[] { oneStar, twoStar, threeStar,
                    fourStar, fiveStar };

            viewMap = (TextView) v.findViewById(R.id.hotel_details_view_map);
            viewMap.setOnClickListener(clickListener);

            btn_select = (Button) v.findViewById(R.id.button02);
            btn_select.setOnClickListener(clickListener);
            viewReview = (TextView) v.findViewById(R.id.hotel_review_count);
        }

        /**
         * The dialog is dismissed first. On 200 the details are merged into AppResultData, the
         * hotel is read again by id and the page is drawn; other status codes leave the page
         * empty.
         */
        @Override
        public void processResponse(Hotel hotelDetails, int statusCode) {
            progressDialog.dismiss();
            if (statusCode == 200) {
                AppResultData ard = AppResultData.getInstance();
                ard.updateHotelWithDetails(hotelDetails);
                hotel = ard.getHotelById(GlobelPrefGetterSetter.getHotelId(getActivity()));
                loadUIWithHotelDetails();
            }
        }

        /**
         * Blocking spinner for the hotel lookup that the user cannot cancel.
         */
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
         * Shows the error; after it is closed, errors that ErrorHelper does not handle as fatal
         * take the user back, which pops the detail.
         */
        @Override
        public void onError(final ErrorMessage errorMessage) {
            progressDialog.dismiss();
            ErrorDialog.showErrorAlert(getActivity(),
                    errorMessage.message, new ErrorDialog.AfterError() {
                        @Override
                        public void afterError() {
                            if (!ErrorHelper.processFatalErrors(
                                    getActivity(),
                                    errorMessage.code)) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
        }
    }

    /**
     * Lists the rooms of the stored hotel. A tap stores the room and the result id of that room's
     * rate, then opens the package summary, which finishes this activity.
     */
    public static class SelectHotelRoomsFragment extends ListFragment {

        private AppHotel appHotel;
        private HotelRoomsAdapter adapter;
        private int currentIndex = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(
                    R.layout.activity_hotel_room_selection, container,
                    false);
            // The room list comes from the hotel in AppResultData under the stored id.
            appHotel = AppResultData.getInstance().getHotelById(GlobelPrefGetterSetter.getHotelId(getActivity()));
            adapter = new HotelRoomsAdapter(getActivity(),
                    appHotel.getRoomListAsArray(), appHotel.id);

            List<Object> customDimensionObjectList = new ArrayList<Object>();
            customDimensionObjectList.add(GlobelPrefGetterSetter
                    .getSearchObj(getActivity()));

            // Tracking Room Select Activity
            BIApplication.getInstance().trackScreen(
                    "BookItAnalyticsScreenRoomResults",
                    customDimensionObjectList);
            setListAdapter(adapter);

            return v;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);

            GlobelPrefGetterSetter.setRoomId(context,
                    adapter.getItem(position).id);

            // The rate is found from the stored hotel and the room just stored, so the two
            // setRoomId and getRoomId calls must stay in this order.
            AppRate rate = AppResultData.getInstance().getRateFromHotelAndRoomId(GlobelPrefGetterSetter.getHotelId(context), GlobelPrefGetterSetter.getRoomId(context));

            GlobelPrefGetterSetter.setResultId(context, rate.resultId);

            HotelResultActivityPhone.launchPackageSummary();
            // Saving Selected Hotel Room Selected Index
            currentIndex = position;
        }
    }

    /**
     * Helper that totals a list of Integer values.
     */
    public static class ListUtil {
        /**
         * Returns 0 for a null or empty list; otherwise it adds in int arithmetic, so [2, 3, 5]
         * gives 10 and very large totals wrap around.
         */
        public static int sum(List<Integer> list) {
            int sum = 0;
            if (list == null || list.size() < 1) {
                return sum;
            }
            for (Integer i : list) {
                sum += i;
            }
            return sum;
        }
    }

    /**
     * One row of the list response: the connection it belongs to, the hotel id (held as
     * hotelsname) and its index as priority.
     */
    class HotelPOJO {
        private int priority;
        private String connectionid;
        private String hotelsname;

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
     * One batch: the comma-joined ids sent as the "hotels" parameter, plus the index j at which
     * the batch was closed.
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
}
