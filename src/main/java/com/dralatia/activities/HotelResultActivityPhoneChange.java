/*
 * Shows the hotels of the current search on a phone, with a list, a map, a hotel detail view and a
 * room picker. All four are fragments in one container. The list, map and room fragments are added
 * on top of the list with back-stack entries, so back navigation reveals the screen beneath. The
 * first load runs LoadBackgroundData: it fetches the hotel ids of the search, groups them by
 * connection into small comma-joined batches, and requests the details of up to five batches per
 * round through GetPullHotelDetails. A filter from the filter screen runs a different path
 * instead: updateFilterResult, then fetchData, then GetNormalHotel, which pages fifty hotels at a
 * time. The activity and the static fragments share state through static fields, so onCreate must
 * set them before any fragment reads them, and onDestroy clears them.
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
import com.android.volley.Request.Method;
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

/**
 * The two callback interfaces serve the "show hotels in this area" path.
 * processResponse(FTTHttpResponse, Search) receives the new search, and processResponse(int,
 * ErrorMessage) and onError receive the map result request that follows it.
 */
public class HotelResultActivityPhoneChange extends FragmentActivity implements
		FTTRestAPI.InitialSearchCallback,
		FTTRestAPI.GetResultsBySearchIdMapCallback {

	/**
	 * Becomes visible only when no hotel marker lies inside the visible map bounds; the camera
	 * listeners in MapFragment recompute this after every camera move.
	 */
	Button show_hotels_in_this_area = null;
	TextView text_filter = null;
	Spinner sort_filter = null;

	/**
	 * Set to this activity at the start of onCreate. The static fragments, the info-window adapter
	 * and the static helpers below reach the activity only through this field, so none of them may
	 * run after onDestroy has nulled it.
	 */
	static Activity context = null;
	/**
	 * Its text doubles as the list/map state: "Map" while the list is showing, "List" while the
	 * map is showing. The click handler and onBackPressed both read or set that text.
	 */
	static Button toggleButton = null;
	static TextView tvHeader = null;

	/**
	 * Cached AppResultData singleton. It is assigned when an adapter is built in
	 * HotelListFragment. updateFilterResult calls clear on it, so a list fragment view must have
	 * been created first.
	 */
	private static AppResultData appResultData = null;
	/**
	 * Rows behind the HotelResultAdapter. setupListView empties and refills this list in place,
	 * and EndlessScrollListener compares its size with the server total to decide whether another
	 * page exists.
	 */
	private static ArrayList<AppHotel> hotels = null;

	/**
	 * Every entry of the /list answer in server order, each with its index as priority.
	 * setupListView copies these priorities onto the loaded hotels, so the list keeps the server
	 * order however the batches arrive. It stays null until a non-empty /list answer is read.
	 */
	public static ArrayList<HotelPOJO> arrList = null;
	/**
	 * Name of the hotel last opened from the list or the map. onBackPressed writes it back into
	 * the header when the user leaves the room picker for the detail view.
	 */
	static String hotelNameForHeader = null;

	/**
	 * Filter query appended to hotel list requests.
	 */
	private static String filter = "";

	/**
	 * Filter query of the last hotel list request; used to decide whether the
	 * empty filter view is shown.
	 */
	private static String checkfilters = null;
	/**
	 * Bar holding the sort spinner and filter controls. It is hidden while the map or a detail
	 * view opened from the map is showing, and shown again on return to the list.
	 */
	static RelativeLayout subbar = null;

	/**
	 * Blocking "Searching Hotels" dialog for the first load and for page one of a filtered load.
	 * showProgressDialog replaces it with a new instance each time, and whichever callback ends
	 * the load dismisses it.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Bundle returned by the filter screen and passed back to that screen the next time it opens.
	 */
	Bundle savedFilter = null;
	/**
	 * Spinner for the map-area re-search. hotelInThisArea shows it, and it is dismissed by the
	 * failure branches or by the final map-result callback.
	 */
	ProgressDialog gettingInfoProgressDialog = null;

	/**
	 * Cancels every queued request tagged "req" before the static views and lists those callbacks
	 * use are nulled. filter becomes null rather than empty; GetNormalHotel appends nothing for
	 * null.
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
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come first: inflating the footer below and every fragment created later read this
		// static field.
		HotelResultActivityPhoneChange.context = this;
		setContentView(R.layout.activity_aaa_searchresultphone);

		// Inflated once with no parent. The batch-loading path adds it to and removes it from the
		// list as a "loading more" footer.
		pullThreeFooterView = LayoutInflater.from(context).inflate(
				R.layout.hotel_footer, null);

		// Created before the list fragment is committed, because HotelListFragment.onCreateView
		// hands this list to the adapter.
		hotels = new ArrayList<AppHotel>();

		tvHeader = (TextView) findViewById(R.id.textView);
		subbar = (RelativeLayout) findViewById(R.id.subbar);

		sort_filter = (Spinner) findViewById(R.id.sort_filter);

		text_filter = (TextView) findViewById(R.id.text_filter);

		toggleButton = (Button) findViewById(R.id.toggleButton);
		show_hotels_in_this_area = (Button) findViewById(R.id.show_hotels_in_this_area);

		// bind adapter with Sort Dropdown.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				HotelResultActivityPhoneChange.this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.hotel_sort_filter));
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		sort_filter.setAdapter(adapter);
		// Position 0 is the placeholder entry of the sort array. The listener below sends
		// analytics for it but never sorts by it.
		sort_filter.setSelection(0, false);

		sort_filter
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// The analytics event is sent for every selection, including a reselected
						// placeholder.
						BIApplication
								.getInstance()
								.getGoogleAnalyticsTracker()
								.send(new HitBuilders.EventBuilder()
										.setCategory("Results Sort")
										.setAction("Sort By")
										.setLabel(
												"Sort By "
														+ (String) parent
																.getItemAtPosition(position))
										.setValue(0).build());

						// In case user reselect the SELECT OPTION, Do not Sort
						// it again.
						if (position != 0) {
							// Positions 1 to 4 match the cases in sortResultBy. Any higher
							// position sorts nothing and skips the adapter refresh there.
							HotelListFragment.sortResultBy(position);
							BIApplication
									.getInstance()
									.trackEvent(
											"BookItAnalyticsEventCategoryUserInteraction",
											"BookItAnalyticsEventActionSort     Hotels",
											(String) parent
													.getItemAtPosition(position),
											null);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// do nothing.
					}
				});

		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Display Map Fragment.
				if (toggleButton.getText().equals("Map")) {
					// Switching to the map: the button now offers the way back to the list, and
					// the sort bar is hidden.
					toggleButton.setText("List");
					subbar.setVisibility(View.GONE);

					BIApplication
							.getInstance()
							.getGoogleAnalyticsTracker()
							.send(new HitBuilders.EventBuilder()
									.setCategory("Maps")
									.setAction("View Results on Map")
									.setLabel("Map Image").setValue(0).build());

					// Loading of list batches stops while the map is shown. The map draws from the
					// hotels that have already arrived.
					BIApplication.getInstance().cancelPendingRequests("req");

					MapFragment mapFragment = new MapFragment();

					// Add the map fragment to the fragment_container layout
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					// The map is added over the list rather than replacing it, and recorded on the
					// back stack, so popping it returns to the list with its scroll position and
					// adapter intact.
					transaction.add(R.id.fragment_container, mapFragment,
							"Map");
					transaction.addToBackStack("Map");
					transaction.commit();
				}
				// Display List Fragment.
				else {
					toggleButton.setText("Map");
					subbar.setVisibility(View.VISIBLE);
					show_hotels_in_this_area.setVisibility(View.GONE);

					// Going back to the list pops the map entry pushed above. The button text and
					// the bars are reset by hand because popping does not restore them.
					getSupportFragmentManager().popBackStack();
				}

			}
		});

		tvHeader.setText("Hotels");

		// Create the list fragment and add it as our sole content.
		HotelListFragment listFragment = new HotelListFragment();

		// Add the list fragment to the fragment_container layout
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The list is the base fragment with no back-stack entry. Its tag "Hotel List" is what
		// onBackPressed checks to decide whether to finish the activity.
		transaction
				.replace(R.id.fragment_container, listFragment, "Hotel List");
		transaction.commit();

		// Starts the batch load; its progress dialog appears once the first request is queued.
		getConnectionWiseHotelListings();// load connection-wise hotel list
		BIApplication.getInstance().trackScreen(
				"BookItAnalyticsScreenHotelResults");
	}

	@Override
	public void onBackPressed() {

		// Reads the fragment currently on top of the container, which is the last one added. Every
		// fragment this activity adds carries a tag, and only the list tag finishes the activity;
		// every other tag restores the header and bars for the screen below and pops one entry.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.fragment_container);

		String tag = fragment.getTag();
		if (tag.equalsIgnoreCase("Hotel List")) {
			finish();
		} else {

			if (tag.equalsIgnoreCase("Hotel Room")) {
				// Go back to Hotel Detail from Hotel Room.
				tvHeader.setText(hotelNameForHeader);
			}

			if (tag.equalsIgnoreCase("Map")) {
				// Go back from Map.
				toggleButton.setText("Map");
				tvHeader.setText("Hotels");
				subbar.setVisibility(View.VISIBLE);
				show_hotels_in_this_area.setVisibility(View.GONE);
			}

			if (tag.equalsIgnoreCase("Hotel Detail")) {
				// Go back to Result from Hotel Detail.
				show_hotels_in_this_area.setVisibility(View.GONE);
				tvHeader.setText("Hotels");
				toggleButton.setVisibility(View.VISIBLE);
				// fromMap tells where the detail view was opened. A detail opened from the map
				// returns to the map, which has no sort bar; one opened from the list returns to
				// the list, which shows it.
				if (fromMap == true) {
					subbar.setVisibility(View.GONE);
				} else {
					subbar.setVisibility(View.VISIBLE);
				}
				// The hotel id is sent as the numeric analytics value. A non-numeric id throws in
				// parseInt, and the catch keeps the back navigation going.
				try {
					BIApplication
							.getInstance()
							.getGoogleAnalyticsTracker()
							.send(new HitBuilders.EventBuilder()
									.setCategory("Property Page")
									.setAction("Back to Results")
									.setLabel("Back to Results")
									.setValue(
											Integer.parseInt(GlobelPrefGetterSetter
													.getHotelIdChange(context)))
									.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			getSupportFragmentManager().popBackStack();
		}

	}

	/**
	 * Opens the hotel filter screen. The chosen filter string is returned to
	 * <code>onActivityResult</code>.<br />
	 * 
	 * This Function is also called from Xml->onClick
	 * 
	 * @param aView
	 *            <code>View</code>
	 */
	public void onClickFilter(View aView) {

		// The name search box becomes usable and the inline loader hides, because pending loads
		// are cancelled next and nothing more will arrive for the old query.
		HotelListFragment.editText.setVisibility(View.VISIBLE);
		HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);

		// cancel pending hotel requests
		BIApplication.getInstance().cancelPendingRequests("req");

		// Request code 0 selects the filter branch of onActivityResult. The saved bundle lets the
		// filter screen show the previous choices.
		Intent callHotelFilter = new Intent(this, HotelFilterActivityChange.class);
		callHotelFilter.putExtra("filter", savedFilter);
		startActivityForResult(callHotelFilter, 0);
	}

	/**
	 * This callback is called once the new Activity, which we called as
	 * sub-activity, finishes and returns a result.
	 * 
	 * - Request code 0 returns the filter string from HotelFilterActivityChange
	 * which is used in the result call to apply the filter. Request code 1 may
	 * ask to show the hotel rooms.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A screen closed without setting a result delivers a null intent, so nothing reloads.
		if (intent != null) {
			if (requestCode == 1) {
				// Request code 1 comes from the review screen, which the detail fragment starts
				// through the activity. A true "showRoom" extra opens the room picker on the
				// detail fragment tagged "Hotel Detail".
				boolean showRoom = intent.getBooleanExtra("showRoom", false);
				if (showRoom) {
					HotelNewDetailFragment resultFragment = (HotelNewDetailFragment) getSupportFragmentManager()
							.findFragmentByTag("Hotel Detail");
					((HotelNewDetailFragment) resultFragment).onDisplayHotelRoom();
				}
			} else if (requestCode == 0) {
				// This local variable hides the static field. updateFilterResult is what copies it
				// into the field.
				String filter = intent.getStringExtra("filter");

				Log.e("Dotsquares", "filter: " + filter);

				try {
					// A missing bundle extra leaves savedFilter null, which on its own does not
					// trigger a reload.
					savedFilter = intent.getBundleExtra("savedFilter");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reloads when a filter string came back or a saved bundle came back. An empty
				// string together with a bundle still reloads, with no filter applied.
				if (!TextUtils.isEmpty(filter) || savedFilter != null)
					updateFilterResult(filter);
			}
		}
	}

	/**
	 * Update result on the base of the selected filter.
	 * 
	 * @param filter
	 *            <code>String</code> contains query.
	 */
	public void updateFilterResult(final String filter) {

		// The order matters. Pending requests stop first, the adapter is detached and the cached
		// data cleared, and only then is the new filter stored and page 1 requested. Page 1 also
		// resets the list and replaces the data in GetNormalHotel's callback.
		BIApplication.getInstance().cancelPendingRequests("req");

		// clear all lists.
		HotelListFragment.mListView.setAdapter(null);
		appResultData.clear(true);

		HotelResultActivityPhoneChange.filter = filter;

		// create service calls.
		fetchData(1);
	}

	/**
	 * Starts loading the hotel list grouped by connection.
	 */
	void getConnectionWiseHotelListings() {
		// Delegates to LoadBackgroundData. This is the entry point used by onCreate.
		LoadBackgroundData();
	}

	/**
	 * Loads the given page of the hotel list.
	 * 
	 * @param serviceCount
	 */
	private void fetchData(final int serviceCount) {
		// Every filtered or paged list request goes through GetNormalHotel. A page of 1 means a
		// fresh list; higher pages are appended.
		GetNormalHotel(serviceCount);
	}

	/**
	 * Display Loading Dialog.
	 */
	private void showProgressDialog() {
		// A failure to create or show the dialog is only logged, so loading continues without a
		// blocking dialog.
		try {
			Log.e("Dotsquares", "11");
			progressDialog = new ProgressDialog(HotelResultActivityPhoneChange.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage("Searching Hotels ....");
			progressDialog.setCancelable(false);
			progressDialog.show();
			Log.e("Dotsquares", "22");
		} catch (Exception e) {
			Log.e("Dotsquares", "Error progress : " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Static so that the static list fragment and text watcher can remove the footer without an
	 * activity reference.
	 */
	static View pullThreeFooterView;
	/**
	 * Ensures the pull-to-load listener of the batch path is installed at most once for this
	 * activity instance.
	 */
	boolean scrollListnerAdded = false;
	int serviceCallNumber = 0;
	/**
	 * serviceCallValue counts detail requests sent in the batch path, and serviceDetailValue
	 * counts answers, whether success or error. When the two are equal, every request sent so far
	 * has answered and the next round may start.
	 */
	int serviceCallValue = 0;
	int serviceDetailValue = 0;
	/**
	 * Stays true until some batch returns at least one result. When the last batch answers while
	 * it is still true, the list shows its empty state.
	 */
	boolean datacome = true;
	/**
	 * Batches still waiting to be requested, in the order LoadBackgroundData built them. The front
	 * entries are sent and removed round by round.
	 */
	ArrayList<ServicePojo> servicePojoArrayList = new ArrayList<HotelResultActivityPhoneChange.ServicePojo>();

	/**
	 * sum returns 0 for a null or empty list; otherwise it adds the values as ints, so [2, 3]
	 * gives 5 and an overflowing total wraps.
	 */
	public static class ListUtil {
		public static int sum(List<Integer> list) {
			int sum = 0;
			if (list == null || list.size() < 1)
				return 0;
			for (Integer i : list) {
				sum += i;
			}
			return sum;
		}
	}

	/**
	 * One entry of the /list answer. The hotels field holds the hotel value that goes into the
	 * ?hotels= query and is matched against AppHotel.id. Priority is the entry's index in that
	 * answer.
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
	 * One request batch. serviceString is the comma-joined hotel values, and serviceCount is the
	 * index within the connection group at which the batch was closed.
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
	 * Loads the hotel list of the current search, groups the hotels by
	 * connection and requests their details in batches.
	 */
	void LoadBackgroundData() {
		// GET <base>/api/search/<search id>/list. The search id comes from preferences, so it must
		// be stored before this runs.
		StringRequest myReq = new StringRequest(Method.GET,
				FTTRestAPI.getBookItURL() + "/api/search/"
						+ GlobelPrefGetterSetter.getSearchIdChange(context)
						+ "/list", new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject jObj = new JSONObject(result);
							if (jObj.has("hotels")) {
								// The hotels value is turned back into text and parsed again as an
								// array.
								JSONArray jArrHotels = new JSONArray(""
										+ jObj.get("hotels"));
								if (jArrHotels.length() > 0) {
									arrList = new ArrayList<HotelPOJO>();
									for (int i = 0; i < jArrHotels.length(); i++) {
										JSONObject jObjHotel = jArrHotels
												.getJSONObject(i);
										HotelPOJO pojo = new HotelPOJO();
										// Both values are stored as trimmed strings. A missing key
										// throws JSONException, and the outer catch then drops the
										// whole answer.
										pojo.setConnection("" + jObjHotel.get("connection").toString().trim());
										pojo.setHotels("" + jObjHotel.get("hotel").toString().trim());
										pojo.setPriority(i);
										arrList.add(pojo);
									}

									// Groups hotels by connection. The HashMap gives no iteration
									// order, so arrName records each connection in first-seen
									// order, and the batches follow the server order of
									// connections.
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
									// Splits each group into batches of three. The last element of
									// a group both joins the open batch and closes it, so the last
									// batch holds the remaining one to four. Example: h0..h4 gives
									// "h0,h1,h2" and "h3,h4"; h0..h3 gives one batch
									// "h0,h1,h2,h3"; a single h0 gives "h0". Batches never mix
									// connections.
									servicePojoArrayList = new ArrayList<ServicePojo>();
									for (int i = 0; i < arrName.size(); i++) {
										List<String> slist = null;
										List<HotelPOJO> groupList = resultmap
												.get(arrName.get(i));
										// Starting at 3 makes the first element hit the count == 3
										// branch while slist is still null, so nothing is emitted
										// and a new batch opens with that element.
										int count = 3;
										for (int j = 0; j < groupList.size(); j++) {
											// For the last element, count is forced to 3 after
											// adding it, which makes the next check emit the batch
											// that now includes it. The fresh list started
											// afterwards is dropped when the next group begins.
											if (j == (groupList.size() - 1)) {
												if (slist == null) {
													slist = new ArrayList<String>();
												}

												slist.add(groupList.get(j)
														.getHotels());
												count = 3;
											}

											// Reached when three elements are already collected or
											// when the group has just ended. The element at j is
											// then either the first of a new batch or, for the
											// last element, already inside the emitted one.
											if (count == 3) {
												if (slist != null) {
													String ServiceCallString = TextUtils
															.join(",", slist);
													
													ServicePojo spojo = new ServicePojo();
													spojo.setServiceCount(j);
													spojo.setServiceString(ServiceCallString);
													servicePojoArrayList
															.add(spojo);
													// Overwritten at every emitted batch. The last
													// element of a group always closes a batch, so after
													// all groups this holds the size of the last group
													// minus one, e.g. 4 for a group of 5. It is kept for
													// logging.
													serviceCallNumber = j;
													Log.e("Dotsquares", "serviceCallNumber : "+serviceCallNumber);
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
									// The first round: both counters are reset, and up to five
									// batches are requested, each one counted in serviceCallValue.
									// Batches are read by index before any of them is removed, so
									// the indexes refer to the queue as built.
									if (servicePojoArrayList != null
											&& servicePojoArrayList.size() > 0) {
										Log.e("Dotsquares", "Service size :"+ servicePojoArrayList.size());
										serviceCallValue = 0;
										serviceDetailValue = 0;
										for (int i = 0; i < 5; i++) {
											if (i < servicePojoArrayList.size()) {
												GetPullHotelDetails(servicePojoArrayList
														.get(i)
														.getServiceString());
												serviceCallValue++;
											}
										}

										for (int i = 0; i < 5; i++) {
											if (i < servicePojoArrayList.size()) {
												servicePojoArrayList.remove(0);
											}
										}
										
										Log.e("Dotsquares", "Service size :"+ servicePojoArrayList.size());
									}
								} else {
									// An empty hotels array shows the no-result state at once, and
									// no detail requests are sent.
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog.hide();
									}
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
					// A failed /list request only closes the dialog; the list keeps whatever it
					// showed before.
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog.hide();
						}
					}
				}) {
			// Every request in this class sends the same Basic authorization header: a fixed user
			// and key joined by a colon, Base64-encoded with NO_WRAP so the header value has no
			// line breaks.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				String auth = String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", "Android", "YOUR_API_SECRET").getBytes(), Base64.NO_WRAP));
				headers.put("Authorization", auth);
				return headers;
			}

			// No parameters are sent; everything the server needs is in the URL.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}
		};
		// The "req" tag is what every cancelPendingRequests call in this class uses, so it must
		// match them.
		BIApplication.getInstance().addToRequestQueue(myReq, "req");
		// Volley delivers answers on the main thread after this method returns, so the dialog
		// already exists when a callback dismisses it.
		showProgressDialog();
		BIUtility.saveMinPrice("1000");
		BIUtility.saveMaxPrice("0");
	}

	/**
	 * Requests the details of one batch of hotels and decides whether more
	 * batches have to be loaded.
	 */
	void GetPullHotelDetails(String hotelstring) {
		// GET <base>/api/search/<search id>?hotels=<batch>, for example ?hotels=h3,h4 for a
		// two-hotel batch.
		StringRequest myReq = new StringRequest(
				Method.GET,
				FTTRestAPI.getBookItURL() + "/api/search/"
						+ GlobelPrefGetterSetter
								.getSearchIdChange(context) + "?hotels="
						+ hotelstring,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {

						// Counted first and for every answer, including "not available" bodies, so
						// serviceDetailValue can catch up with serviceCallValue and the round can
						// finish.
						serviceDetailValue = serviceDetailValue + 1;
						// Either marker in the body means the batch returned no hotels. Only the
						// round bookkeeping below runs for it.
						if (result.contains("HotelNotAvailable")
								|| result.contains("\"code\":\"Exception\"")) {
							// do nothing...
						} else {

							Log.e("Result : ", "" + result);
							try {
								// Results are read only when the body parses as an ErrorMessage
								// with an empty message.
								if (ErrorMessage.fromJSON(result) != null && ErrorMessage.fromJSON(result)
											.message.isEmpty()) {
									JSONArray jsonArrayresults = new JSONObject(
											result)
											.getJSONArray("results");
									if (jsonArrayresults.length() > 0) {

										AppResultData ard = AppResultData
												.getInstance();
										ArrayList<Result> resultList = Result
												.fromJSON(result, true);
										if (resultList.size() > 0) {
											// Marks that at least one batch produced hotels, which
											// decides the final list state once the queue is
											// drained.
											datacome = false;
											// Merged with the false flag, the same flag
											// GetNormalHotel uses for pages after the first.
											// setupListView then rebuilds the rows from all hotels
											// merged so far.
											ard.refresh(resultList, false);
											HotelListFragment
													.setupListView(false);

											// The first batch with hotels swaps the blocking
											// dialog for the inline loader, which stays visible
											// while later batches arrive.
											if (progressDialog != null && progressDialog.isShowing()) {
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
						// Queue empty and every request answered: this is the final state. Nothing
						// found shows the empty list and hides the search box; otherwise the
						// search box is shown. Either way the footer, the dialog and the scroll
						// listener are removed, so no further load can start.
						if(servicePojoArrayList.size() == 0 && serviceDetailValue == serviceCallValue) {
							if(datacome){
								HotelListFragment.resetData();
								AppResultData.getInstance().clear();
								HotelListFragment.setupListView(true);
								HotelListFragment.editText.setVisibility(View.GONE);
							}else {
								HotelListFragment.editText.setVisibility(View.VISIBLE);
							}
							
							HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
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
							HotelListFragment.mListView
									.setOnScrollListener(null);
						}
						else  if (serviceDetailValue == serviceCallValue) {
							if (HotelListFragment.mListView.getAdapter() != null) {
								
								if(HotelListFragment.mListView.getAdapter().getCount() < 6) {
									callMoreMethod();
								} else {
									HotelListFragment.pb_spinner_loader
									.setVisibility(View.GONE);
									HotelListFragment.editText.setVisibility(View.VISIBLE);
									if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
										try {
											HotelListFragment.mListView.removeFooterView(pullThreeFooterView);
										} catch (Exception e) {
										}
									}
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog.hide();
									}
									// From here on, the next round starts only when scrolling
									// reaches the end of the list.
									if (scrollListnerAdded == false) {
										scrollListnerAdded = true;
										HotelListFragment.mListView
												.setOnScrollListener(new PullThreeScrollListener() {
													@Override
													public void onLoadMore(
															int page, int totalItemsCount) {
														// Scrolling loads more only while the hotel-name box
														// is empty; with text in the box, no further batches
														// are requested.
														if (HotelListFragment.editText
																.getText()
																.toString()
																.trim()
																.equalsIgnoreCase("")) {
															if (HotelListFragment.mListView
																	.getFooterViewsCount() == 0) {
																// The footer is added only when none is present, so
																// repeated load-more calls never stack footers, and
																// it is not selectable.
																HotelListFragment.mListView
																		.addFooterView(
																				pullThreeFooterView,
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

						// Queue drained and every request answered: the same finishing steps run.
						if (servicePojoArrayList.size() == 0 && serviceDetailValue == serviceCallValue) {
							if(datacome){
								HotelListFragment.resetData();
								AppResultData.getInstance().clear();
								HotelListFragment.setupListView(true);
								HotelListFragment.editText.setVisibility(View.GONE);
							}else {
								HotelListFragment.editText.setVisibility(View.VISIBLE);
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
							HotelListFragment.mListView
									.setOnScrollListener(null);
						}
						Log.e("Dotsquares", "test1");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// An error counts as an answer, exactly like a success, so a failed batch
						// cannot stall the round. The branches below then decide between
						// finishing, loading the next round, or waiting for a scroll.
						serviceDetailValue = serviceDetailValue + 1;
						if(servicePojoArrayList.size() == 0 && serviceDetailValue == serviceCallValue) {
							if(datacome){
								HotelListFragment.resetData();
								AppResultData.getInstance().clear();
								HotelListFragment.setupListView(true);
								HotelListFragment.editText.setVisibility(View.GONE);
							}else {
								HotelListFragment.editText.setVisibility(View.VISIBLE);
							}
							
							HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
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
						}else if (serviceDetailValue == serviceCallValue) {
							if (HotelListFragment.mListView.getAdapter() != null) {
								
								if(HotelListFragment.mListView.getAdapter().getCount() < 6) {
									callMoreMethod();
								} else {
									HotelListFragment.pb_spinner_loader
									.setVisibility(View.GONE);
									HotelListFragment.editText.setVisibility(View.VISIBLE);
									if (HotelListFragment.mListView.getFooterViewsCount() > 0) {
										try {
											HotelListFragment.mListView.removeFooterView(pullThreeFooterView);
										} catch (Exception e) {
										}
									}
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog.hide();
									}
									if (scrollListnerAdded == false) {
										scrollListnerAdded = true;
										HotelListFragment.mListView.setOnScrollListener(new PullThreeScrollListener() {
											@Override
											public void onLoadMore(int page, int totalItemsCount) {
												if (HotelListFragment.editText.getText().toString().trim().equalsIgnoreCase("")) {
													if (HotelListFragment.mListView
															.getFooterViewsCount() == 0) {
														HotelListFragment.mListView
																.addFooterView(
																		pullThreeFooterView,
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

						if (servicePojoArrayList.size() == 0 && serviceDetailValue == serviceCallValue) {
							if(datacome){
								HotelListFragment.resetData();
								AppResultData.getInstance().clear();
								HotelListFragment.setupListView(true);
								HotelListFragment.editText.setVisibility(View.GONE);
							}else {
								HotelListFragment.editText.setVisibility(View.VISIBLE);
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
							HotelListFragment.mListView
									.setOnScrollListener(null);
						}

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				String auth = String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", "Android", "YOUR_API_SECRET").getBytes(), Base64.NO_WRAP));
				headers.put("Authorization", auth);
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}
		};
		// Queued under the shared tag, so filtering, opening the map or leaving the screen cancels
		// it.
		BIApplication.getInstance().addToRequestQueue(myReq, "req");
		// The search box hides while a batch is in flight. The round-end branches show it again.
		HotelListFragment.editText.setVisibility(View.GONE);
	}

	/**
	 * Requests the next batch of up to five queued hotel groups.
	 */
	void callMoreMethod() {
		// With an empty queue nothing is sent, so the counters stay equal and no new round starts.
		if (servicePojoArrayList != null && servicePojoArrayList.size() > 0) {
			Log.e("Dotsquares", "Service size :" + servicePojoArrayList.size());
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

			Log.e("Dotsquares", "Service size :" + servicePojoArrayList.size());
		}
	}

	/**
	 * This method displays the normal hotel listings via the ListView.
	 */
	void GetNormalHotel(final int serviceCount) {
		// The list path hides the inline loader used by the batch path and shows the search box,
		// then hides the box again once the request is queued.
		HotelListFragment.pb_spinner_loader.setVisibility(View.GONE);
		HotelListFragment.editText.setVisibility(View.VISIBLE);
		// Builds <base>/api/search/<id>/hotels?hotelLimit=50, then &page=N when the page is
		// positive, then the raw filter text. For example, page 2 with an empty filter gives
		// .../hotels?hotelLimit=50&page=2, and a filter is appended exactly as the filter screen
		// returned it.
		StringRequest myReq = new StringRequest(
				Method.GET,
				FTTRestAPI.getBookItURL() + "/api/search" + "/"
						+ GlobelPrefGetterSetter
								.getSearchIdChange(context)
						+ "/hotels" + "?hotelLimit=50"
						+ (serviceCount > 0 ? "&page=" + serviceCount : "")
						+ (filter != null ? filter : ""),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {

						// Page 1 always starts from an empty list view, so a new filter never
						// shows rows from the previous one.
						if (serviceCount == 1) {
							HotelListFragment.resetData();
						}

						// On page 1 the markers mean no hotels match, which shows the empty state.
						// On a later page they mean no more pages, so paging stops and the rows
						// already loaded stay.
						if (result.contains("HotelNotAvailable")
								|| result.contains("\"code\":\"Exception\"")) {
							if (serviceCount == 1) {
								HotelListFragment.resetData();
								AppResultData.getInstance().clear();

								HotelListFragment
										.setupListView(true);
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog.hide();
								}
							} else {
								// Removing the scroll listener is what stops further page requests
								// after the last page.
								HotelListFragment.removeScrollListner();
								HotelListFragment
										.setupListView(false);
							}
						} else {
							try {
								AppResultData ard = AppResultData.getInstance();
								ArrayList<Result> resultList = Result
										.fromJSON(result);
								if (resultList.size() > 0) {
									// Page 1 replaces the cached results (true) and later pages
									// are added with false, matching the reset done above.
									if (serviceCount == 1) {
										ard.refresh(resultList, true);
									} else {
										ard.refresh(resultList, false);
									}

									HotelListFragment
											.setupListView(false);
									// The endless listener is installed only on page 1; later
									// pages reuse it, so listeners never stack. Each load-more
									// call comes back here through fetchData with the next page
									// number.
									if (serviceCount == 1) {
										HotelListFragment.mListView.setOnScrollListener(null);
										HotelListFragment.mListView
												.setOnScrollListener(new EndlessScrollListener() {
													@Override
													public void onLoadMore(
															int page,
															int totalItemsCount) {
														HotelListFragment.editText
																.setVisibility(View.GONE);
														fetchData(page);
													}
												});
									}
								}
								if (serviceCount == 1) {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog.hide();
									}
								}
							} catch (Exception e) {
							}
						}
						// Later pages show the search box again, which onLoadMore hid while the
						// page was loading.
						if (serviceCount != 1) {
							HotelListFragment.editText
									.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// An error on page 1 empties the list and shows the no-result state. On a
						// later page it only stops paging and keeps the loaded rows.
						if (serviceCount == 1) {
							HotelListFragment.resetData();
							AppResultData.getInstance().clear();

							HotelListFragment.setupListView(true);
						} else {
							HotelListFragment.editText
									.setVisibility(View.VISIBLE);
							HotelListFragment.removeScrollListner();
							HotelListFragment
									.setupListView(false);
						}
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog.hide();
						}

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				String auth = String.format(
						"Basic %s",
						Base64.encodeToString(
								String.format("%s:%s", "Android",
										"YOUR_API_SECRET").getBytes(),
								Base64.NO_WRAP));
				headers.put("Authorization", auth);
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}

		};
		// Records the filter used for this request, and a null filter becomes the text "null".
		// setupListView shows the filter's empty view only when this text contains "filter". The
		// batch path never sets it, so after the first load it is still null.
		checkfilters = "" + filter;
		BIApplication.getInstance().addToRequestQueue(myReq, "req");
		// Only a fresh list blocks the screen; later pages load behind the list.
		if (serviceCount == 1) {
			showProgressDialog();
		}
		HotelListFragment.editText.setVisibility(View.GONE);
	}

	/**
	 * Called on clicking of show hotels in this area button. Gets the
	 * coordinates of the center of the map and uses them to look up the
	 * nearest location. The search object is then updated with that location
	 * and the initial search is executed again.
	 * 
	 * Note that for plain hotel searches the toLocation string will not be set
	 * and for package searches it will be set to a copy of the toId string.
	 * 
	 * @param V
	 *            the calling view
	 */
	public void hotelInThisArea(final View V) {

		// provide some simple visual feedback that we are doing something that
		// will take a while ...
		this.gettingInfoProgressDialog = new ProgressDialog(this);
		this.gettingInfoProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.gettingInfoProgressDialog.setCancelable(false);
		this.gettingInfoProgressDialog
				.setMessage(getString(R.string.loading_msg));
		this.gettingInfoProgressDialog.show();

		// get the coordinates of the center of the map
		LatLng center = MapFragment.getCenterCordinates();
		// Needs the static map to exist, so this button works only while the map fragment is
		// initialised. The text is the camera centre as "latitude,longitude".
		String latLong = center.latitude + "," + center.longitude;

		// re use the GetLocationListTask class to get the location list from a
		// search string that is our lat long string
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>(
				1);
		// The centre coordinates go into the same "search" parameter as typed text, so the
		// location lookup receives them as a search string.
		paramList.add(new BasicNameValuePair("search", latLong));
		FTTRestAPI.GetLocationListTask latLongLocationTask = new FTTRestAPI.GetLocationListTask(
				new FTTRestAPI.GetLocationListCallback() {
					@Override
					public void processResponse(final int statusCode,
							final ErrorMessage errorMessage,
							final List<Location> locationList) {

						Log.d("",
								String.format(
										"in processResponse with statusCode = %d",
										statusCode));

						// if we have at least one location in the list then
						// our we're good to go
						if (locationList != null && !locationList.isEmpty()) {

							// The first entry of the answer is taken as the nearest location; no
							// distance is compared here.
							Location nearestLocation = locationList.get(0);
							Log.d("", String.format("nearest location: "
									+ nearestLocation.toString()));
							String display = nearestLocation.city + ", "
									+ nearestLocation.state + ", "
									+ nearestLocation.country;

							String id = nearestLocation.id;

							// get our existing search from Prefs
							Search search = GlobelPrefGetterSetter
									.getSearchObjChange(HotelResultActivityPhoneChange.this);

							// if the search is for a hotel then all we have to
							// do is change the search term
							if (!search.tripType.equals("HOTEL")) {
								// For trips that are not "HOTEL", both the destination location
								// and id are replaced with the found location id.
								search.toLocation = id;
								search.toId = id;
							}

							search.search = display;

							// store updated search
							GlobelPrefGetterSetter.setSearchObjChange(
									HotelResultActivityPhoneChange.this, search);
							// Runs the search again with the stored object. The answer arrives in
							// processResponse(FTTHttpResponse, Search), and the spinner stays up
							// until that path ends.
							executeInitialSearch(); // and call initial search

						} else {

							// else put up an error message because there are no
							// hotels in the area
							Log.w("",
									"attempt to get location list based on gps coordinates returned success but no locations");

							// No location was found, so the map is redrawn from the unchanged
							// cached results when the user confirms.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									HotelResultActivityPhoneChange.this);
							builder.setTitle("No Hotels Found");
							builder.setMessage("No hotels found in this map area.");

							builder.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface, int which) {
											// update the map with all known
											// hotels (what it originally showed)
											MapFragment
													.updateMap(AppResultData
															.getInstance()
															.getNoMysteryFilteredHotels());

										}
									});

							builder.show();
							// and turn off the progress indicator
							HotelResultActivityPhoneChange.this.gettingInfoProgressDialog
									.dismiss();
						}
					}

					// An SSL failure only removes the spinner; no message is shown.
					@Override
					public void onSSLError() {
						Log.e("",
								"attempt to get location list based on gps coordinates failed with ssl error");

						// and turn off the progress indicator
						HotelResultActivityPhoneChange.this.gettingInfoProgressDialog
								.dismiss();

					}

					@Override
					public void onError(final ErrorMessage errorMessage) {
						Log.e("",
								"attempt to get location list based on gps coordinates failed: "
										+ errorMessage.toString());

						AlertDialog.Builder builder = new AlertDialog.Builder(
								HotelResultActivityPhoneChange.this);
						builder.setTitle("No Hotels Found");
						builder.setMessage("No hotels found in this map area.");

						builder.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										// update the map with all known hotels
										// (what it originally showed)
										MapFragment.updateMap(AppResultData.getInstance()
												.getNoMysteryFilteredHotels());

									}
								});

						builder.show();
						// and turn off the progress indicator
						HotelResultActivityPhoneChange.this.gettingInfoProgressDialog
								.dismiss();

					}
				});

		// with our task defined just execute it
		latLongLocationTask.execute(paramList);
	}

	/**
	 * Create and execute the initial search.
	 * 
	 * Create a new HashMap from the current search, instantiate an
	 * InitialSearchTask and execute it.
	 */
	private void executeInitialSearch() {
		// The parameters come from the search object that hotelInThisArea has just stored, so the
		// updated location is part of them.
		HashMap paramsHashMap = GlobelPrefGetterSetter.getSearchObjChange(
				this).toParams(); // get params from search
		// Kept in a field; this activity is passed as the callback.
		this.task = new FTTRestAPI.InitialSearchTask(this); // create task

		Log.e("Dotsquares",
				"From: "
						+ GlobelPrefGetterSetter.getSearchObjChange(this).fromLocation);

		this.task.execute(paramsHashMap);
	}

	FTTRestAPI.InitialSearchTask task;
	FTTRestAPI.GetResultsBySearchIdTaskMap maptask;

	@SuppressWarnings("static-access")
	@Override
	public void processResponse(FTTRestAPI.FTTHttpResponse fttHttpResponse, Search search) {

		Log.d("", "in SearchActivity.processResponse");

		if (fttHttpResponse.isSuccess()) {

			// The new search id is stored before anything else, so every later list or page
			// request in this class queries the new search.
			GlobelPrefGetterSetter.setSearchIdChange(context, search.id);

			// Fixed at 1, so the parameter always ends in &page=1, giving
			// "<id>/hotels?hotelLimit=50&page=1".
			int serviceCount = 1;
			String param = search.id + "/hotels" + "?hotelLimit=50" + ""
					+ (serviceCount > 0 ? "&page=" + serviceCount : "") + "";

			maptask = new FTTRestAPI.GetResultsBySearchIdTaskMap(
					HotelResultActivityPhoneChange.this);
			// The timing name depends on whether the search includes a flight; the task receives
			// it together with the path.
			String timingName = search.doesIncludeAFlight() ? "BookItAnalyticsTimingNamePackageResults"
					: "BookItAnalyticsTimingNameHotelResults";
			maptask.execute(param, timingName);

		} else {
			// A failed search ends the map-area flow: the spinner is dismissed and the response
			// text is shown in a dialog.
			Log.d("", "search failed, will show error message");
			if (this.gettingInfoProgressDialog != null) {
				this.gettingInfoProgressDialog.dismiss();
			}
			showSearchError(fttHttpResponse.toString(),
					HotelResultActivityPhoneChange.this);
		}

		Log.d("", "leaving SearchActivity.processResponse");
	}

	/**
	 * 
	 * Show a pop-up dialog to the user if there is an error
	 *
	 * @param errorMessage
	 *            the error message
	 * @param context
	 *            the context in which the error dialog should be built
	 */
	private void showSearchError(String errorMessage, Context context) {

		// The context parameter hides the static field; the dialog is built on whatever context is
		// passed in.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(errorMessage);
		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
		builder.show();

	}

	/**
	 * Receives the map result request started in processResponse(FTTHttpResponse, Search). A 500,
	 * any code other than 200, or a 200 with no usable results all show the same "No Hotels Found"
	 * dialog, and its OK button redraws the map from the cached results.
	 */
	@Override
	public void processResponse(final int statusCode,
			final ErrorMessage errorMessage) {

		// turn off the indicator that a search is underway
		if (this.gettingInfoProgressDialog != null) {
			this.gettingInfoProgressDialog.dismiss();
		}

		if (statusCode == 500) {

			// - No Hotels to Show on Map

			AlertDialog.Builder builder = new AlertDialog.Builder(
					HotelResultActivityPhoneChange.this);
			builder.setTitle("No Hotels Found");
			builder.setMessage("No hotels found in this map area.");

			builder.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							MapFragment
									.updateMap(AppResultData.getInstance()
											.getNoMysteryFilteredHotels());

						}
					});

			builder.show();

		} else if (statusCode == 200) { // success

			// A 200 answer counts as success only when MapResultData holds a search and a
			// non-empty result list.
			if (MapResultData.getInstance() != null) {
				if (MapResultData.getInstance().getSearch() != null) {

					Log.e("Dotsquares", "Size: "
							+ MapResultData.getInstance().getResultListForUse()
									.size());

					if (MapResultData.getInstance().getResultListForUse()
							.size() > 0) {

						// The cached results are cleared and replaced by the new search's results,
						// and the list is rebuilt from them.
						AppResultData ard = AppResultData.getInstance();
						ard.clear();
						
						ard.refresh(MapResultData.getInstance()
								.getResultListForUse(), true);

						HotelListFragment.resetData();
						HotelListFragment
								.setupListView(false);

						// A fresh endless listener replaces the old one. Its pages go through
						// fetchData and GetNormalHotel, which now use the new search id stored
						// earlier.
						HotelListFragment.mListView
								.setOnScrollListener(null);
						HotelListFragment.mListView
								.setOnScrollListener(new EndlessScrollListener() {
									@Override
									public void onLoadMore(final int page,
											final int totalItemsCount) {
										fetchData(page);
									}
								});

						// Redraws the markers for the new area from the replaced cache.
						MapFragment
								.updateMap(AppResultData.getInstance()
										.getNoMysteryFilteredHotels());
						// Stores the text "true" as the search-changed flag once the new results
						// are in place.
						GlobelPrefGetterSetter.setSearchChangedChange(context,
								"true");
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								HotelResultActivityPhoneChange.this);
						builder.setTitle("No Hotels Found");
						builder.setMessage("No hotels found in this map area.");

						builder.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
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
							HotelResultActivityPhoneChange.this);
					builder.setTitle("No Hotels Found");
					builder.setMessage("No hotels found in this map area.");

					builder.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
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
						HotelResultActivityPhoneChange.this);
				builder.setTitle("No Hotels Found");
				builder.setMessage("No hotels found in this map area.");

				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								MapFragment
										.updateMap(AppResultData.getInstance()
												.getNoMysteryFilteredHotels());

							}
						});

				builder.show();
			}
		} else {
			// No Hotels to Show on Map
			AlertDialog.Builder builder = new AlertDialog.Builder(
					HotelResultActivityPhoneChange.this);
			builder.setTitle("No Hotels Found");
			builder.setMessage("No hotels found in this map area.");

			builder.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							MapFragment
									.updateMap(AppResultData.getInstance()
											.getNoMysteryFilteredHotels());

						}
					});

			builder.show();
		}
	}

	@Override
	public void onError(ErrorMessage errorMessage) {

		// Calls equals on the error code, so the code must not be null. Only the hotel-unavailable
		// code is tracked; every error then shows the same dialog and removes the spinner.
		if (errorMessage.code.equals("HotelNotAvailable")) {
			BIApplication
					.getInstance()
					.trackEvent(
							"BookItAnalyticsEventCategoryError",
							"BookItAnalyticsEventActionHotelUnavailable",
							errorMessage.code, null);

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				HotelResultActivityPhoneChange.this);
		builder.setTitle("No Hotels Found");
		builder.setMessage("No hotels found in this map area.");

		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// update the map with all known hotels (what it originally
				// showed)
				MapFragment.updateMap(AppResultData.getInstance()
						.getNoMysteryFilteredHotels());

			}
		});
		builder.show();

		// turn off the indicator that a search is underway
		if (this.gettingInfoProgressDialog != null) {
			this.gettingInfoProgressDialog.dismiss();
			this.gettingInfoProgressDialog.hide();
		}
	}

	/**
	 * Sends the URL of each image, in order, with the start index to the pager. It starts the
	 * pager through the static context, so the activity must still exist.
	 */
	private static void showImagePager(final List<Image> imageList,
			int imageIndex) {

		BIApplication.getInstance().trackScreen(
				"BookItAnalyticsScreenHotelPhotos");

		ArrayList<String> images = new ArrayList<String>();
		for (Image i : imageList) {
			images.add(i.url);
		}

		Intent i = new Intent(context, ImagePagerActivity.class);
		i.putExtra("images", images);
		i.putExtra("imagesIndex", imageIndex);

		context.startActivity(i);
	}

	/**
	 * Scroll listener that requests the next page when the end of the list
	 * comes near and the server has more hotels.
	 */
	public abstract class EndlessScrollListener implements
			AbsListView.OnScrollListener {

		/**
		 * currentPage is the last page known to be loaded. loading is true while a requested page
		 * has not yet grown the list, and previousTotalItemCount is the row count when that page
		 * was last seen.
		 */
		public int currentPage = 0;
		public boolean loading = true;
		private int visibleThreshold = 5;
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

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// the list was invalidated, start again
			if (totalItemCount < previousTotalItemCount) {
				// The row count fell, for example after the adapter was detached for a new filter,
				// so counting starts again from the start page.
				currentPage = startingPageIndex;
				previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					loading = true;
				}
			}

			// the last page has arrived
			if (loading && totalItemCount > previousTotalItemCount) {
				// The list grew, so the requested page has arrived. For example, the first
				// callback with 50 rows sets currentPage to 1 and clears loading.
				loading = false;
				previousTotalItemCount = totalItemCount;
				currentPage++;
			}

			// Asks for the next page only when the rows in memory are fewer than the server total
			// and the end is within visibleThreshold rows. With 50 rows, 8 visible and the first
			// visible at 37, 50 - 8 = 42 <= 5 + 37, so page 2 is requested.
			if (!loading
					&& hotels.size() < AppResultData.getInstance()
							.getPaginationTotalCount()
					&& totalItemCount - visibleItemCount <= visibleThreshold
							+ firstVisibleItem) {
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
	 * True when the open detail view came from a map info window, false when it came from the
	 * list.
	 */
	static boolean fromMap = false;

	/**
	 * An Hotel List Fragment
	 * 
	 */
	public static class HotelListFragment extends Fragment {

		/**
		 * Static so the activity's static helpers and callbacks can reach the list view, search
		 * box and loader without a fragment reference. onDestroyView nulls most of them.
		 */
		private static ListView mListView = null;
		static View emptyView = null;
		private static EditText editText = null;
		private static RelativeLayout pb_spinner_loader = null;

		/**
		 * Shared adapter. setupListView drops it when the list becomes empty, so the next
		 * non-empty result builds a new one.
		 */
		static HotelResultAdapter hotelResultAdapter = null;

		static View rootView = null;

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
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.ftt_search_results_hotels,
					container, false);

			// The back control inside the list clears the flag that asks the home screen to show
			// an error, then closes the activity.
			View clickBack = rootView.findViewById(R.id.click_back_button);
			clickBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					BIApplication.showErrorOnSearchHome = false;
					context.finish();
				}
			});

			// The loader is looked up in the activity's own layout rather than in this fragment's
			// view, so setContentView must already have run.
			pb_spinner_loader = (RelativeLayout) getActivity().findViewById(
					R.id.pb_spinner_loader);
			editText = (EditText) rootView.findViewById(R.id.text_filter1);

			// Inflated detached and positioned below the search box. setupListView adds it to the
			// list's parent only when a filtered request returns nothing.
			emptyView = LayoutInflater.from(context).inflate(
					R.layout.empty_hotel_filter_view, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.BELOW, R.id.text_filter1);
			emptyView.setLayoutParams(lp);

			/* find list View by Id */
			mListView = (ListView) rootView
					.findViewById(R.id.searchresultlistview);

			// If a previous view left an adapter behind, it is attached again so the rows survive
			// the view being recreated.
			mListView.setAdapter(null);
			mListView.setAdapter(hotelResultAdapter);

			// The new adapter is created here but not set on the list; setupListView sets an
			// adapter once hotels exist.
			if (mListView.getAdapter() == null) {
				appResultData = AppResultData.getInstance();
				hotelResultAdapter = new HotelResultAdapter(context, hotels,
						appResultData);
			}

			mListView.setOnItemClickListener(new onCustomClickListner());
			return rootView;
		}

		/**
		 * Sets up the hotel list view
		 * 
		 * @param resultIsNew
		 *            when false, the hotels of the AppResultData object are
		 *            loaded, ordered by connection priority, and shown; when
		 *            true, the list is cleared and the no-result state is shown
		 */
		public static void setupListView(boolean resultIsNew) {
			// The list is emptied in place, so the adapter holding the same list object sees the
			// new rows.
			hotels.clear();

			if (resultIsNew == false) {

				try {
					// For each loaded hotel, the entries of arrList are scanned and the matching
					// id's index is copied onto the hotel. Hotels missing from arrList keep their
					// previous priority.
					for (AppHotel d : AppResultData.getInstance().getHotels()) { // iterate over hotels from server
						for (HotelPOJO s : arrList) { // sync connection priority
							if (s.getHotels().equalsIgnoreCase(d.id)) {
								d.setPriority(s.getPriority());
							}
						}
					}

					// Sorted by server-list index, so arrival order of batches does not matter. If
					// the /list answer was h7 then h3, and the batch with h3 arrives first, the
					// rows still read h7, h3.
					hotels.addAll(AppResultData.getInstance().getHotels());
					Collections.sort(hotels, new Comparator<AppHotel>() {
						public int compare(AppHotel e1, AppHotel e2) {
							return Integer.valueOf(e1.getPriority()).compareTo(
									e2.getPriority());
						}
					});
				} catch (Exception e) {
				}
			}

			if (hotels.size() > 0) {
				// Three cases follow: no adapter on the list builds and attaches a new one; an
				// attached adapter without a static reference builds a new one; otherwise the
				// existing adapter is updated in place.
				if (mListView.getAdapter() == null) {

					appResultData = AppResultData.getInstance();
					hotelResultAdapter = new HotelResultAdapter(context,
							hotels, appResultData);

					hotelResultAdapter
							.setServerListSize(appResultData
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

					// Finally we have to register Listeners...
					registerListeners();

				} else {

					// The list still has an adapter, but the static reference may have been
					// dropped, for example by the empty branch.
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
							ErrorDialog.GACrashRecord(context, e);
						}

						try {
							((ViewGroup) mListView.getParent())
									.removeView(emptyView);
						} catch (Exception e) {
							ErrorDialog.GACrashRecord(context, e);
						}

						mListView.setAdapter(null);
						mListView.setAdapter(hotelResultAdapter);

						// Finally we have to register Listeners...
						registerListeners();
					} else {
						// Reuses the adapter: setServerListSize(1) then updateHotels refreshes its
						// rows from the shared list.
						hotelResultAdapter.setServerListSize(1);
						hotelResultAdapter.updateHotels();
						// register those listeners which are removed at last
						// stage.
						editText.removeTextChangedListener(textChangeWatcher);
						editText.addTextChangedListener(textChangeWatcher);

						// This function is used for maintain previous state
						// for Hotel List.
						if (editText.length() > 0) {
							// Reapplies the name filter typed earlier, so new rows obey the text
							// already in the box.
							hotelResultAdapter.getFilter().filter(
									editText.getText());
						}
					}
				}

				// Save last search in Preferences.
				BIUtility
						.saveSearch(GlobelPrefGetterSetter
								.getSearchObjChange(HotelResultActivityPhoneChange.context));

			} else {

				// No rows: a recorded filter containing "filter" shows the empty-filter view,
				// removed and added again so the parent holds it once. Other recorded text adds
				// nothing. A null record, meaning no GetNormalHotel call has run yet, lets a
				// remote Optimizely flag decide between closing with a home-screen error and
				// showing the in-place no-result layout.
				if (checkfilters != null) {
					if (checkfilters.contains("filter")) {
						try {
							((ViewGroup) mListView.getParent())
									.removeView(emptyView);
						} catch (Exception e) {
						}
						try {
							((ViewGroup) mListView.getParent())
									.addView(emptyView);
						} catch (Exception e) {
						}
					}
				} else {
					Boolean optimizelyHomeError = Optimizely
							.booleanVariable(
									"ShowErrorMessageOnHomeScreen",
									false).get();
					if (optimizelyHomeError) {
						BIApplication.showErrorOnSearchHome = true;
						context.finish();
					} else {
						try {
							rootView.findViewById(R.id.new_no_result_layout)
									.setVisibility(View.GONE);
						} catch (Exception e) {
							ErrorDialog.GACrashRecord(context, e);
						}

						try {
							rootView.findViewById(R.id.new_no_result_layout)
									.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							ErrorDialog.GACrashRecord(context, e);
						}
						context.findViewById(R.id.subbar).setVisibility(
								View.INVISIBLE);
						context.findViewById(R.id.toggleButton).setVisibility(
								View.INVISIBLE);
					}
				}

				// Dropping the adapter makes the next non-empty result take the first branch and
				// build a fresh one.
				hotelResultAdapter = null;
				mListView.setAdapter(null);
			}

			// The chosen sort is applied again after every rebuild, so rows from new batches
			// follow it too. Scrolling to the top is posted to the list so it runs after the new
			// rows are laid out.
			try {
				Spinner sort = (Spinner) context
						.findViewById(R.id.sort_filter);
				int index = sort.getSelectedItemPosition();

				Log.e("Dotsquares", "index: " + index);

				if (index != 0) {
					sortResultBy(index);

					context.runOnUiThread(new Runnable() {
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
		 * Text Watcher is Used for implement Filter via <code>EditText</code>
		 * on the hotel <code>ListView<code>
		 */
		static TextWatcher textChangeWatcher = new TextWatcher() {

			// A name search removes the loading footer and filters through the adapter's Filter.
			// The text is saved on the results object.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Remove footerView...
				if (mListView.getFooterViewsCount() > 0) {
					try {
						mListView.removeFooterView(pullThreeFooterView);
					} catch (Exception e) {
					}
				}

				hotelResultAdapter.getFilter().filter(s);

				// maintain state for Hotel List Filter.
				appResultData.setFilterableString(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Sends an analytics event after every single edit of the box.
			@Override
			public void afterTextChanged(Editable s) {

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
		 * It is OnClick listner for list item.
		 */
		class onCustomClickListner implements
				AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Pending requests stop before the list is left, but batches still loading are
				// left to answer: a cancelled one never would, and the list would stop loading.
				HotelResultActivityPhoneChange screen = (HotelResultActivityPhoneChange) getActivity();
				if (screen.serviceDetailValue == screen.serviceCallValue) {
					BIApplication.getInstance().cancelPendingRequests("req");
				}

				// The click position counts header views, and the adapter index does not.
				int current = 0;
				try {
					/* subtract header count from selected position */
					current = position - mListView.getHeaderViewsCount();
				} catch (Exception e) {
					e.printStackTrace();
				}

				/* Get the selected item from Adapter for specific position. */
				AppHotel hotel = hotelResultAdapter.getItem(current);

				// The stored recently-viewed hotels are read, any row for this hotel is deleted so
				// it is re-added as newest, and when more than nine remain the id of the last
				// returned entry is passed to deleteHotelAfterTen.
				ArrayList<RecentlyViewPojo> recent_array1 = new ArrayList<RecentlyViewPojo>();
				try {
					BookitDatabase idserver = new BookitDatabase(
							HotelResultActivityPhoneChange.context);
					recent_array1 = idserver.getRecentlyViewHotels();
					idserver.close();
				} catch (Exception e) {
				}

				if (recent_array1.size() > 0) {
					for (int i = 0; i < recent_array1.size(); i++) {
						if (recent_array1.get(i).getHotelId()
								.equalsIgnoreCase(hotel.id)) {
							BookitDatabase delete = new BookitDatabase(
									HotelResultActivityPhoneChange.context);
							delete.deleteHotel(hotel.id);
							delete.close();
							recent_array1.remove(i);
						}
					}
					if (recent_array1.size() > 9) {
						BookitDatabase delete = new BookitDatabase(
								HotelResultActivityPhoneChange.context);
						delete.deleteHotelAfterTen(recent_array1.get(
								(recent_array1.size() - 1)).getHotelId());
						delete.close();
					}
				}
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
				recent.setSearchId(GlobelPrefGetterSetter
						.getSearchId(HotelResultActivityPhoneChange.context));
				recent.setHotelId(hotel.id);
				// Only the first image, if any, is stored for the recently-viewed entry.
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
					BookitDatabase recentDb = new BookitDatabase(
							HotelResultActivityPhoneChange.context);
					recentDb.setRecentlyViewHotels(recent_array);
					recentDb.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				/* Notify Google Analytics of the Selected Hotel. */
				BIApplication
						.getInstance()
						.trackEvent(
								"BookItAnalyticsEventCategoryUserInteraction",
								"BookItAnalyticsEventActionSelectHotelList",
								hotel.name, position);

				// Sends the hotel id as the numeric analytics value. A non-numeric id throws in
				// parseInt, and the catch lets the detail view still open.
				try {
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

				/**
				 * Next we go to the hotel details view for this hotel; the
				 * selected hotel id is stored for that view.
				 */

				GlobelPrefGetterSetter.setHotelIdChange(
						HotelResultActivityPhoneChange.context, hotel.id);

				// The hotel id has to be stored in preferences before the commit below, because
				// HotelNewDetailFragment.onCreate reads the hotel back by that id.
				HotelResultActivityPhoneChange.hotelNameForHeader = hotel.name;
				tvHeader.setText(hotelNameForHeader);
				subbar.setVisibility(View.GONE);
				toggleButton.setVisibility(View.GONE);

				// Create the hotel detail fragment.
				HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();

				// Add the detail fragment to the fragment_container layout
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				// Added over the list with a back-stack entry, so the back button returns to the
				// list unchanged.
				transaction.add(R.id.fragment_container,
						hotelNewDetailFragment, "Hotel Detail");
				transaction.addToBackStack("Hotel Detail");
				transaction.commit();

				fromMap = false;

			}
		}

		/**
		 * Removing first means repeated calls leave exactly one watcher.
		 */
		private static void registerListeners() {
			editText.removeTextChangedListener(textChangeWatcher);
			editText.addTextChangedListener(textChangeWatcher);
		}

		/**
		 * Sorts the hotel list by the selected sort option.
		 * 
		 * @param sortby
		 *            <code>int</code> sort id.
		 */
		public static void sortResultBy(final int sortby) {

			// Does nothing for a null or empty list. Sort's results are assigned back to the
			// shared field.
			if (hotels != null && hotels.size() > 0) {
				switch (sortby) {
				// 1 sorts by lowest price, 2 by the same order reversed so the highest price is
				// first, 3 by star rating and 4 by guest rating.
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

				/* Notify data change to <b>Adapter</b>. */
				if (hotelResultAdapter != null
						&& (sortby >= 1 && sortby <= 4)) {
					// Only codes 1 to 4 refresh the adapter, since no other code changed the list.
					hotelResultAdapter.notifyDataSetChanged();
				}

			}
		}

		/**
		 * Removing the listener is the only thing that stops further page or batch requests from
		 * scrolling.
		 */
		public static void removeScrollListner() {
			mListView.setOnScrollListener(null);
		}

		/**
		 * Clears only the view side: footer, search box, adapter, scroll position and listener.
		 * Callers clear AppResultData themselves where they need to.
		 */
		public static void resetData() {
			if (mListView.getFooterViewsCount() > 0) {
				try {
					mListView.removeFooterView(pullThreeFooterView);
				} catch (Exception e) {
				}
			}
			editText.setVisibility(View.GONE);

			// Detaching the adapter empties the view, which also makes EndlessScrollListener see a
			// smaller count and restart its paging.
			mListView.setAdapter(null);
			mListView.setSelectionAfterHeaderView();
			
			mListView.setOnScrollListener(null);
		}
	}

	/**
	 * Lists the rooms of the hotel whose id is stored in preferences. Picking one stores the room
	 * and rate ids and closes the activity.
	 */
	public static class SelectHotelRoomsFragment extends ListFragment {

		private HotelRoomsAdapter adapter;

		/**
		 * Current index/view position of selected room.
		 */
		private int currentIndex = 0;

		private AppHotel appHotel;

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.activity_hotel_room_selection,
					container, false);

			// The hotel is looked up by the id stored when it was opened, so that id must still be
			// current.
			appHotel = AppResultData.getInstance().getHotelById(
					GlobelPrefGetterSetter.getHotelIdChange(getActivity()));

			adapter = new HotelRoomsAdapter(getActivity(),
					appHotel.getRoomListAsArray(), appHotel.id);

			List<Object> customDimensionObjectList = new ArrayList<Object>();
			customDimensionObjectList.add(GlobelPrefGetterSetter
					.getSearchObjChange(getActivity()));

			BIApplication
					.getInstance()
					.trackScreen(
							"BookItAnalyticsScreenRoomResults",
							customDimensionObjectList);

			setListAdapter(adapter);
			return v;
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			// The room id is stored first, because the rate lookup below reads it back from
			// preferences.
			GlobelPrefGetterSetter.setRoomIdChange(
					HotelResultActivityPhoneChange.context,
					adapter.getItem(position).id);

			AppRate rate = AppResultData.getInstance()
					.getRateFromHotelAndRoomId(
							GlobelPrefGetterSetter
									.getHotelIdChange(HotelResultActivityPhoneChange.context),
							GlobelPrefGetterSetter
									.getRoomIdChange(HotelResultActivityPhoneChange.context));

			// The chosen rate's result id is stored in preferences before the activity closes.
			GlobelPrefGetterSetter.setResultIdChange(
					HotelResultActivityPhoneChange.context, rate.resultId);
			HotelResultActivityPhoneChange.launchPackageSummary();

			currentIndex = position;
		}
	}

	/**
	 * Launch Summary Screen.
	 */
	public static void launchPackageSummary() {

		// Sets two preference flags and finishes the activity through the static context, so it
		// needs the activity to still exist.
		GlobelPrefGetterSetter.setSPECIALCHEK(HotelResultActivityPhoneChange.context,"true");
		GlobelPrefGetterSetter.setHANDLEITINARYORIENTATION(context,"false");
		HotelResultActivityPhoneChange.context.finish();
	}

	/**
	 * Shows hotel markers on a Google map. Marker data and the map are kept in static fields so
	 * the activity's static callbacks can redraw it.
	 */
	public static class MapFragment extends SupportMapFragment {

		private static final String LOG_TAG = "FTTGoogleMaps";

		/**
		 * Set by init, either reused from an earlier fragment or obtained in onMapReady, and
		 * nulled in onDestroyView. Every static method here needs it non-null.
		 */
		private static GoogleMap map;
		/**
		 * Maps each marker to its hotel, for the info window contents and for opening the detail
		 * view on a click.
		 */
		private static HashMap<Marker, AppHotel> markerDTOs;
		public static ImageLoader imageLoader = ImageLoader.getInstance();
		public static DisplayImageOptions options;
		/**
		 * Positions of the current markers. The camera listener counts how many of them are inside
		 * the visible bounds.
		 */
		private static ArrayList<LatLng> points;
		/**
		 * Set by the first map-loaded callback. Until then, camera fitting waits for that
		 * callback.
		 */
		public static boolean isMapLoaded = false;

		static LatLng getCenterCordinates() {
			CameraPosition curCamPos = map.getCameraPosition();
			return curCamPos.target;
		}

		/**
		 * Replaces every marker with markers for the given hotels. Mystery hotels get no marker,
		 * and an empty list leaves the map blank and returns early.
		 */
		public static void updateMap(List<AppHotel> hotels) {

			map.clear();
			points.clear();
			markerDTOs.clear();

			if (hotels.size() == 0) {
				return;
			}

			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			for (AppHotel h : hotels) {
				if (!h.mystery) {
					LatLng point = new LatLng(h.latitude, h.longitude);
					points.add(point);
					builder.include(point);

					Marker marker = map.addMarker(new MarkerOptions()
							.position(point));

					markerDTOs.put(marker, h);

				}
			}

			// The single-hotel check uses the input size, not the marker count: one mystery hotel
			// records the single screen but draws no marker.
			if (hotels.size() == 1) {
				BIApplication.getInstance().trackScreen(
						"BookItAnalyticsScreenHotelMapSingle");
				for (Marker m : markerDTOs.keySet()) {
					m.showInfoWindow();
				}
			} else {
				BIApplication.getInstance().trackScreen(
						"BookItAnalyticsScreenHotelMapMulti");
			}

			map.getUiSettings().setZoomControlsEnabled(false);
			map.setInfoWindowAdapter(MapInfo);

			// adjust zoom if the map has been loaded
			if (isMapLoaded) {
				// One marker centres on it at zoom 12; more than one fits their bounds with
				// padding. The builder holds a point for every marker, so build() is only called
				// with at least two points.
				if (markerDTOs.size() == 1) {
					Marker tmpMarker = markerDTOs.keySet().iterator().next();
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(
							tmpMarker.getPosition(), 12));
				} else if (markerDTOs.size() > 1) {
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(
							builder.build(), 100));
				}
			}

			// adjust zoom when map is loaded
			map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					// After loading, the same fitting runs with smaller padding, and later
					// updateMap calls fit at once because isMapLoaded is now true.
					isMapLoaded = true;

					if (markerDTOs.size() == 1) {
						Marker tmpMarker = markerDTOs.keySet().iterator()
								.next();
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(
								tmpMarker.getPosition(), 12));
					} else if (markerDTOs.size() > 1) {
						map.moveCamera(CameraUpdateFactory.newLatLngBounds(
								builder.build(), 50));
					}
				}
			});

			// The same listeners as in init are registered again, so a redraw from the activity
			// keeps clicks and the area button working.
			if (map != null) {
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						AppHotel hotel = markerDTOs.get(marker);

						GlobelPrefGetterSetter.setHotelIdChange(
								HotelResultActivityPhoneChange.context,
								hotel.id);

						hotelNameForHeader = hotel.name;
						tvHeader.setText(hotelNameForHeader);
						toggleButton.setVisibility(View.GONE);

						// Create the hotel detail fragment.
						HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();

						// Add the detail fragment to the fragment_container
						// layout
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

				// On click of hotel marker
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// Tapping a marker stops any list requests still queued. Returning false
						// keeps the default behaviour of centring and opening the info window.
						BIApplication.getInstance().cancelPendingRequests("req");

						// For Show "InfoWindow" as same position onTouch
						if (marker != null && marker.isInfoWindowShown()) {
							marker.hideInfoWindow();
							marker.showInfoWindow();
						}
						return false;
					}

				});

				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onCameraChange(final CameraPosition position) {

						// Counts the markers inside the visible bounds; zero shows the "hotels in
						// this area" button. For example, panning so that none of 12 markers is
						// visible shows the button.
						LatLngBounds mLatLngBounds = map.getProjection()
								.getVisibleRegion().latLngBounds;

						/*
						 * by default set the itemCount to 0, as no lat-longs
						 * available within current map bounds.
						 */
						int itemCount = 0;

						/**
						 * for each item in the points list.
						 */
						for (int pointCount = 0; pointCount < points.size(); pointCount++) {
							/* if map bounds contains current point. */
							if (mLatLngBounds.contains(points.get(pointCount))) {
								itemCount++;
							}
						}

						/**
						 * If no points are there within current map bounds,
						 * then make the visible area map button.
						 */
						if (itemCount == 0) {
							((Activity) context)
									.findViewById(R.id.show_hotels_in_this_area)
									.setVisibility(View.VISIBLE);
						} else {
							((Activity) context)
									.findViewById(R.id.show_hotels_in_this_area)
									.setVisibility(View.GONE);
						}

					}
				});
			}
		}

		/**
		 * Hotel to show alone when no list is available. updateMap(String) stores it.
		 */
		private String hotelId;

		/**
		 * Returning null from getInfoWindow makes the map draw its default frame around
		 * getInfoContents, as the Maps API defines.
		 */
		private static GoogleMap.InfoWindowAdapter MapInfo = new GoogleMap.InfoWindowAdapter() {
			// Hiding and reshowing a shown window redraws it. Info windows are drawn once as an
			// image, so this is how later content changes appear.
			@Override
			public View getInfoWindow(final Marker marker) {

				// For RESOLVE Map Layout mismatch...
				if (marker != null && marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
					marker.showInfoWindow();
				}
				return null;
			}

			@Override
			public View getInfoContents(final Marker marker) {

				// A new view is inflated for every window draw, and the hotel is looked up from
				// the marker map.
				View v = context.getLayoutInflater().inflate(
						R.layout.ftt_google_maps_info_window, null);

				ImageView oneStar = (ImageView) v
						.findViewById(R.id.gm_star_1);
				ImageView twoStar = (ImageView) v
						.findViewById(R.id.gm_star_2);
				ImageView threeStar = (ImageView) v
						.findViewById(R.id.gm_star_3);
				ImageView fourStar = (ImageView) v
						.findViewById(R.id.gm_star_4);
				ImageView fiveStar = (ImageView) v
						.findViewById(R.id.gm_star_5);

				ImageView[] imageViewStars = { oneStar, twoStar, threeStar,
						fourStar, fiveStar };

				// need to get the hotel that this info window refers to
				AppHotel hotel = markerDTOs.get(marker);

				// get the price
				TextView price = (TextView) v.findViewById(R.id.gm_price);

				if (hotel != null) {

					// The price shown is the rate of the hotel's first room.
					AppRate rate = AppResultData.getInstance()
							.getRateFromHotelAndRoomId(hotel.id,
									hotel.rooms.get(0).id);
					if (rate != null && rate.total != null) {

						DecimalFormat df = new DecimalFormat("#,###");
						Rate.DisplayRate displayRate = rate
								.getDisplayRate(GlobelPrefGetterSetter
										.getPackageTypeChange(context));
						// The price text loses its "$" and "," before parsing. For the package
						// types hfc, hf and hc it is rounded up, and for any other type it is
						// rounded down, then regrouped with "#,###". For example, "$1,234.50"
						// shows as "$1,235" for hfc and as "$1,234" otherwise.
						String s = displayRate.price;
						s = s.replace("$", "");
						s = s.replace(",", "");

						if (GlobelPrefGetterSetter.getPackageTypeChange(
								context).equalsIgnoreCase("hfc")) {
							price.setText("$"
									+ df.format((int) Math.ceil(Double
											.parseDouble(s))));

						} else if (GlobelPrefGetterSetter
								.getPackageTypeChange(context)
								.equalsIgnoreCase("hf")) {
							price.setText("$"
									+ df.format((int) Math.ceil(Double
											.parseDouble(s))));

						} else if (GlobelPrefGetterSetter
								.getPackageTypeChange(context)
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
					ImageView image = (ImageView) v
							.findViewById(R.id.gm_image_view);

					// Once the first image finishes loading, the window is redrawn so the image
					// appears. A hotel with no images redraws at once.
					if (hotel.images != null) {
						// some hotels have no images
						if (hotel.images.size() > 0) {

							// refresh the info window once the image is loaded
							imageLoader.displayImage(hotel.images.get(0).url,
									image, options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(
												final String imageUri,
												final View view,
												final Bitmap loadedImage) {
											super.onLoadingComplete(imageUri,
													view, loadedImage);

											// hack: refresh info window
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

					// The rating is rounded to a whole number of green stars; 3.5 becomes 4.
					for (int i = 0; i < Math.round(hotel.rating); i++) {
						imageViewStars[i]
								.setImageResource(R.drawable.image_star_green_1);
					}

				}
				v.setTag(hotel);

				// For RESOLVE Map Layout mismatch...
				if (marker != null && marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
					marker.showInfoWindow();
				}
				return v;
			}
		};

		/**
		 * Keeps the adapter after onDestroyView nulls MapInfo, so onCreate can restore it for the
		 * next map fragment.
		 */
		private static final GoogleMap.InfoWindowAdapter MAP_INFO_ADAPTER = MapInfo;

		/**
		 * Clears every static map reference, so a new fragment starts without markers or a map and
		 * init waits for a fresh map.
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
			MapInfo = null;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			MapInfo = MAP_INFO_ADAPTER;
			init();
		}

		/**
		 * Two ways in: a static map left by an earlier fragment is reused at once, and otherwise
		 * the map is requested asynchronously. Both register the same listeners, then draw the
		 * outer hotel list if present, all non-mystery cached hotels if no hotel id is set, or
		 * that single hotel.
		 */
		@SuppressWarnings("deprecation")
		private void init() {
			if (map != null) {

				markerDTOs = new HashMap<Marker, AppHotel>();
				points = new ArrayList<LatLng>();
				imageLoader = ImageLoader.getInstance();
				options = ImageLoaderHelper.buildMapDisplayImageOptions();

				if (map != null) {
					map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							AppHotel hotel = markerDTOs.get(marker);

							GlobelPrefGetterSetter.setHotelIdChange(
									HotelResultActivityPhoneChange.context,
									hotel.id);

							hotelNameForHeader = hotel.name;
							tvHeader.setText(hotelNameForHeader);
							toggleButton.setVisibility(View.GONE);

							// Create the hotel detail fragment.
							HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();

							// Add the detail fragment to the fragment_container
							// layout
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

					map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							BIApplication.getInstance().cancelPendingRequests("req");

							// For Show "InfoWindow" as same position onTouch
							if (marker != null && marker.isInfoWindowShown()) {
								marker.hideInfoWindow();
								marker.showInfoWindow();
							}
							return false;
						}
					});

					map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onCameraChange(final CameraPosition position) {
							LatLngBounds mLatLngBounds = map.getProjection()
									.getVisibleRegion().latLngBounds;

							/*
							 * by default set the itemCount to 0, as no
							 * lat-longs available within current map bounds.
							 */
							int itemCount = 0;

							/**
							 * for each item in the points list.
							 */
							for (int pointCount = 0; pointCount < points.size(); pointCount++) {

								/* if map bounds contains current point. */
								if (mLatLngBounds
										.contains(points.get(pointCount))) {
									itemCount++;
								}
							}

							/**
							 * If no points are there within current map bounds,
							 * then make the visible area map button.
							 */
							if (itemCount == 0) {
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
				} else if (TextUtils.isEmpty(hotelId)) {
					updateMap(AppResultData.getInstance()
							.getNoMysteryFilteredHotels());
				} else {
					updateMap(hotelId);
				}
			} else {
				getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						// The deprecated getMap() is read inside onMapReady, where the map is
						// ready; the callback's own parameter is not used.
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

									GlobelPrefGetterSetter
											.setHotelIdChange(
													HotelResultActivityPhoneChange.context,
													hotel.id);

									hotelNameForHeader = hotel.name;
									tvHeader.setText(hotelNameForHeader);
									toggleButton.setVisibility(View.GONE);

									// Create the hotel detail fragment.
									HotelNewDetailFragment hotelNewDetailFragment = new HotelNewDetailFragment();

									// Add the detail fragment to the
									// fragment_container layout
									FragmentTransaction transaction = getActivity()
											.getSupportFragmentManager()
											.beginTransaction();
									transaction.add(R.id.fragment_container,
											hotelNewDetailFragment,
											"Hotel Detail");
									transaction
											.addToBackStack("Hotel Detail");
									transaction.commit();

									fromMap = true;
								}
							});

							map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
								@Override
								public boolean onMarkerClick(Marker marker) {
									BIApplication.getInstance()
											.cancelPendingRequests("req");

									// For Show "InfoWindow" as same position
									// onTouch
									if (marker != null
											&& marker.isInfoWindowShown()) {
										marker.hideInfoWindow();
										marker.showInfoWindow();
									}
									return false;
								}
							});

							map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
								@SuppressWarnings("deprecation")
								@Override
								public void onCameraChange(
										final CameraPosition position) {
									LatLngBounds mLatLngBounds = map
											.getProjection()
											.getVisibleRegion().latLngBounds;

									/*
									 * by default set the itemCount to 0, as no
									 * lat-longs available within current map
									 * bounds.
									 */
									int itemCount = 0;

									/**
									 * for each item in the points list.
									 */
									for (int pointCount = 0; pointCount < points
											.size(); pointCount++) {

										/* if map bounds contains current point. */
										if (mLatLngBounds.contains(points
												.get(pointCount))) {
											itemCount++;
										}
									}

									/**
									 * If no points are there within current map
									 * bounds, then make the visible area map
									 * button.
									 */
									if (itemCount == 0) {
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
						} else if (TextUtils.isEmpty(hotelId)) {
							updateMap(AppResultData.getInstance()
									.getNoMysteryFilteredHotels());
						} else {
							updateMap(hotelId);
						}
					}
				});
			}
		}

		/**
		 * Shows only the hotel with this id. An unknown id leaves the map as it was.
		 */
		public void updateMap(final String hotelId) {
			this.hotelId = hotelId;
			List<AppHotel> h = new ArrayList<AppHotel>(1);
			AppHotel hotel = AppResultData.getInstance().getHotelById(hotelId);
			if (hotel != null) {
				h.add(AppResultData.getInstance().getHotelById(hotelId));
				updateMap(h);
			}
		}

		/**
		 * Add pin to map.
		 */
		public void updateMap(final Hotel h) {
			// Draws one pin for a Hotel, with its own info window that shows the first image and
			// the name.
			map.clear();
			points.clear();
			markerDTOs.clear();

			LatLng point = new LatLng(h.latitude, h.longitude);
			points.add(point);
			Marker marker = map.addMarker(new MarkerOptions().position(point));

			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(final Marker marker) {

					// For RESOLVE Map Layout mismatch...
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
					// The name is cut to its first 15 characters followed by "...".
					tv.setText(h.name.substring(0, 15) + "...");

					imageLoader.displayImage(h.images.get(0).url, image,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(
										final String imageUri,
										final View view,
										final Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);

									// hack: refresh info window
									getInfoWindow(marker);
								}
							});

					return v;
				}
			});

			// Opens at zoom 10 on the pin with its window already shown.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 10));
			marker.showInfoWindow();
			map.getUiSettings().setZoomControlsEnabled(false);
			BIApplication.getInstance().trackScreen(
					"BookItAnalyticsScreenHotelMapSingle");

		}

	}

	/**
	 * Detail view of the hotel whose id is stored in preferences. It renders cached details, or
	 * fetches them with a lookup task first.
	 */
	public static class HotelNewDetailFragment extends Fragment implements
			FTTRestAPI.HotelLookupCallback {

		private static final String LOG_TAG = "HOTEL_DETAILS_FRAGMENT";

		// components
		TextView tv_hotelTitle;
		WebView tv_description;
		ImageView fiveStar, fourStar, threeStar, twoStar, oneStar;
		ImageView iv_hotelImage;
		TextView tv_snipe;
		TextView tv_guest_review_label;
		TextView tv_guest_review_rating;
		TextView tv_price;
		LinearLayout ll_hotel_other_images;
		TextView avg_text, avg_price;

		// images
		DisplayImageOptions diOptions;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		LinearLayout.LayoutParams ll_hotel_other_images_Params;

		// currently selected hotel
		private AppHotel hotel;
		ImageView[] imageViewStars;

		View rootView;
		private ProgressDialog progressDialog;
		HorizontalScrollView scrollCheck;
		FTTRestAPI.LookupHotelByIdTask task;
		String packageType;
		Rate rate;
		TextView viewReview;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			AppResultData ard = AppResultData.getInstance();
			this.hotel = ard.getHotelById(GlobelPrefGetterSetter
					.getHotelIdChange(getActivity()));

			// The price shown comes from the lowest rate of this hotel in the cached results.
			this.rate = ard.getLowPriceForHotel(hotel.id);
			this.packageType = GlobelPrefGetterSetter
					.getPackageTypeChange(getActivity());

			List<Object> customDimensionObjectList = new ArrayList<Object>();
			customDimensionObjectList.add(GlobelPrefGetterSetter
					.getSearchObjChange(getActivity()));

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
			super.onActivityCreated(savedInstanceState);

			// Hotels without details start a lookup whose answer arrives in processResponse.
			// onResume runs after this, sees the running task and shows the dialog.
			if (this.hotel.hasDetails()) {
				loadUIWithHotelDetails();
			} else {
				this.task = new FTTRestAPI.LookupHotelByIdTask(this);
				this.task.execute(new String[] { this.hotel.id });
			}

		}

		/**
		 * Detaching keeps the lookup task from calling this fragment while it is paused, and the
		 * dialog is closed with it.
		 */
		@Override
		public void onPause() {
			super.onPause();

			if (this.task != null) {
				this.task.detach();
			}

			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			// A lookup still running when the fragment resumes is attached again, and its dialog
			// is shown again.
			if (this.task != null && this.task.isRunning) {
				showProgressDialog();
				this.task.attach(this); // re-attach the processResponse receiver
										// from the LookupHotelByIDTask
			}

			// The scroll to the top is posted to the scroll view so it runs after layout, and
			// every resume starts at the top.
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						rootView.findViewById(R.id.scrollcontain).post(
								new Runnable() {
									@Override
									public void run() {
										ScrollView scroll_root = (ScrollView) rootView
												.findViewById(R.id.scrollcontain);
										scroll_root
												.fullScroll(ScrollView.FOCUS_UP);

									}
								});
					}
				});
			} catch (Exception ex) {
			}

		}

		private void setRatingStars(int hotelRating) {
			for (int i = 0; i < hotelRating; i++) {
				imageViewStars[i]
						.setImageResource(R.drawable.image_star_green_1);
			}
		}

		// updates hotel with data from search engine
		public void updateHotelDetails() {

			// get new Hotel
			this.hotel = AppResultData.getInstance().getHotelById(
					GlobelPrefGetterSetter
							.getHotelIdChange(HotelResultActivityPhoneChange.context));

			// Reloads the hotel and its lowest rate through the id in preferences, so the stored
			// id decides which hotel appears.
			this.rate = AppResultData.getInstance().getLowPriceForHotel(
					this.hotel.id);

			if (this.hotel.hasDetails()) { // if this AppHotel object has
											// detailed info
				loadUIWithHotelDetails(); // load the data that was retrieved
											// from search engine
			} else {
				// A new lookup starts only when the previous task has finished, so two lookups
				// never run at once.
				if (!this.task.isRunning) {
					showProgressDialog();
					this.task = new FTTRestAPI.LookupHotelByIdTask(this);
					this.task.execute(new String[] { this.hotel.id });
				}
			}
		}

		/**
		 * Load the search results UI data retrieved from the search engine
		 */
		private void loadUIWithHotelDetails() {

			// The map link is hidden for mystery hotels.
			View mysteryIndicator = getView().findViewById(
					R.id.hotel_details_view_map);
			mysteryIndicator.setVisibility(this.hotel.mystery ? View.GONE
					: View.VISIBLE);
			loadHotelImages();
			setRatingStars(Math.round(this.hotel.rating));
			tv_hotelTitle.setText(this.hotel.name);

			// The description is wrapped by HTMLHelper and loaded as text/html with no base URL.
			tv_description.clearFormData();
			tv_description.loadDataWithBaseURL(null,
					HTMLHelper.wrapHotelHTML(this.hotel.description),
					"text/html", "UTF-8", null);

			tv_snipe.setText(this.hotel.snipe);

			// An empty guest rating shows "No Ratings".
			String guestReview = this.hotel.getGuestRatingAndComment();

			if (!guestReview.isEmpty()) {
				tv_guest_review_rating.setText(guestReview);
			} else {
				tv_guest_review_rating.setText("No Ratings");
			}

			// The rate type label and the promotion text are optional; any failure is recorded and
			// the rest of the view still loads.
			try {
				avg_text.setText(rate.resultsTotalType.toLowerCase());
				TextView tv = (TextView) getActivity().findViewById(
						R.id.hotel_card_promotion2);
				tv.setText(rate.getDisplayRate(packageType).packageMessage);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorDialog.GACrashRecord(getActivity(), e);
			}
			// Price and base lose "$" and "," before parsing. For hfc, hf and hc the price rounds
			// up and the struck-through base is divided by the number of adults and rounded up: a
			// base of "$1,000" with 3 adults shows "$334". For other types both are rounded down
			// without dividing.
			DecimalFormat df = new DecimalFormat("#,###");
			Rate.DisplayRate displayRate = rate.getDisplayRate(packageType);
			String s = displayRate.price;
			s = s.replace("$", "");
			s = s.replace(",", "");

			String s1 = displayRate.base;
			s1 = s1.replace("$", "");
			s1 = s1.replace(",", "");

			if (packageType.equalsIgnoreCase("hfc")) {
				tv_price.setText("$"
						+ df.format((int) Math.ceil(Double.parseDouble(s))));
				avg_price
						.setText("$"
								+ df.format((int) Math.ceil(Double
										.parseDouble(s1)
										/ GlobelPrefGetterSetter
												.getSearchObjChange(
														getActivity())
												.getTotalNumberAdults())));

			} else if (packageType
					.equalsIgnoreCase("hf")) {
				tv_price.setText("$"
						+ df.format((int) Math.ceil(Double.parseDouble(s))));
				avg_price
						.setText("$"
								+ df.format((int) Math.ceil(Double
										.parseDouble(s1)
										/ GlobelPrefGetterSetter
												.getSearchObjChange(
														getActivity())
												.getTotalNumberAdults())));

			} else if (packageType
					.equalsIgnoreCase("hc")) {
				tv_price.setText("$"
						+ df.format((int) Math.ceil(Double.parseDouble(s))));
				avg_price
						.setText("$"
								+ df.format((int) Math.ceil(Double
										.parseDouble(s1)
										/ GlobelPrefGetterSetter
												.getSearchObjChange(
														getActivity())
												.getTotalNumberAdults())));

			} else {
				tv_price.setText("$"
						+ df.format((int) Math.floor(Double.parseDouble(s))));
				avg_price.setText("$"
						+ df.format((int) Math.floor(Double.parseDouble(s1))));

			}
			// The base price is drawn struck through next to the current price.
			avg_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			// Zero reviews hides the link and removes its listener. Otherwise a plural-aware label
			// shows the count and opens the review screen.
			int count = this.hotel.reviewAmount;

			if (count == 0) {
				viewReview.setVisibility(View.GONE);
				viewReview.setOnClickListener(null);
			} else {
				viewReview.setText(getResources().getQuantityString(
						R.plurals.review, count, count));
				viewReview.setOnClickListener(clickListener);
				viewReview.setVisibility(View.VISIBLE);
			}

			android.util.Log.d(LOG_TAG, "ui loaded with data");

			// Every scroll change of the image strip sends one analytics event, and each call of
			// this method adds another listener.
			try {
				scrollCheck.getViewTreeObserver()
						.addOnScrollChangedListener(
								new ViewTreeObserver.OnScrollChangedListener() {

									@Override
									public void onScrollChanged() {
										try {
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
																			.getHotelIdChange(getActivity())))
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

		private void loadHotelImages() {

			android.util.Log.d(LOG_TAG, "in loadHotelImages");

			// clear images left from a previous load
			if (ll_hotel_other_images.getChildCount() > 0) {
				ll_hotel_other_images.removeAllViews();
			}
			// The first image fills the main view and opens the pager at 0. Images 1 to the last
			// become thumbnails that open the pager at their own index, so 4 images give one main
			// image and 3 thumbnails.
			final List<Image> imageList = this.hotel.images;
			final int lastIndex;
			int imagesAdded = 0;

			if (imageList.size() > 0) {

				android.util.Log.d(LOG_TAG,
						String.format("we have %d images to display",
								imageList.size()));

				imageLoader.displayImage(imageList.get(0).url, iv_hotelImage);

				iv_hotelImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						try {
							BIApplication
									.getInstance()
									.getGoogleAnalyticsTracker()
									.send(new HitBuilders.EventBuilder()
											.setCategory("Property Images")
											.setAction("Swipe Hotel Image")
											.setLabel("Hotel Image Swipe")
											.setValue(
													Integer.parseInt(GlobelPrefGetterSetter
															.getHotelIdChange(context)))
											.build());
						} catch (Exception e) {
							e.printStackTrace();
						}
						showImagePager(imageList, 0);
						clickedView.requestFocusFromTouch();
					}
				});

				lastIndex = imageList.size() - 1;

				// imageIndex is captured as a final copy per loop pass, so each thumbnail opens
				// the pager at its own image.
				for (int index = 1; index <= lastIndex; index++) {
					final int imageIndex = index;

					final Image thisImage = imageList.get(index);
					ImageView thisImageView = new ImageView(getActivity());

					ll_hotel_other_images.addView(thisImageView);

					thisImageView.setAdjustViewBounds(true);
					thisImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					thisImageView.setLayoutParams(ll_hotel_other_images_Params);

					thisImageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View clickedView) {
									try {
										BIApplication
												.getInstance()
												.getGoogleAnalyticsTracker()
												.send(new HitBuilders.EventBuilder()
														.setCategory(
																"Property Images")
														.setAction(
																"Select Hotel Image")
														.setLabel(
																"Hotel Image")
														.setValue(
																Integer.parseInt(GlobelPrefGetterSetter
																		.getHotelIdChange(context)))
														.build());
									} catch (Exception e) {
										e.printStackTrace();
									}

									HotelResultActivityPhoneChange.showImagePager(imageList,
											imageIndex);
								}
							});

					// A thumbnail that fails to load is only logged through ImageLoaderHelper.
					imageLoader.displayImage(thisImage.url, thisImageView,
							diOptions, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									ImageLoaderHelper.logFailure(failReason);
								}
							});

					imagesAdded++;
				}

				android.util.Log.d(LOG_TAG, "added " + imagesAdded
						+ " to ll_hotel_other_images layout");
			}
		}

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

			// image-loader
			diOptions = ImageLoaderHelper.buildStandardDisplayImageOptions();
			// Every thumbnail shares these layout parameters with a weight of 1.
			ll_hotel_other_images_Params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

			// Need ref to layout for scrolling logic
			this.scrollCheck = (HorizontalScrollView) v
					.findViewById(R.id.sv_hotel_other_images);

			// images
			oneStar = (ImageView) v.findViewById(R.id.iv_details_star_1);
			twoStar = (ImageView) v.findViewById(R.id.iv_details_star_2);
			threeStar = (ImageView) v.findViewById(R.id.iv_details_star_3);
			fourStar = (ImageView) v.findViewById(R.id.iv_details_star_4);
			fiveStar = (ImageView) v.findViewById(R.id.iv_details_star_5);
			imageViewStars = new ImageView[] { oneStar, twoStar, threeStar,
					fourStar, fiveStar };

			TextView viewMap = (TextView) v
					.findViewById(R.id.hotel_details_view_map);
			viewMap.setOnClickListener(clickListener);

			Button btn_select = (Button) v.findViewById(R.id.button02);
			btn_select.setOnClickListener(clickListener);

			viewReview = (TextView) v.findViewById(R.id.hotel_review_count);
		}

		// button listener
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Select sends analytics and opens the room picker. The map link opens
				// HotelMapDetailActivity for the stored hotel. The review count starts
				// ReviewActivity from the activity with request code 1, so the activity's
				// onActivityResult can open the rooms afterwards.
				switch (view.getId()) {
				case R.id.button02: // select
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
														.getHotelIdChange(getActivity())))
										.build());
					} catch (Exception e) {
						e.printStackTrace();
					}

					onDisplayHotelRoom();

					break;
				case R.id.hotel_details_view_map:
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
														.getHotelIdChange(getActivity())))
										.build());

					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent i = new Intent(getActivity(),
							HotelMapDetailActivity.class);
					i.putExtra("hotelId", GlobelPrefGetterSetter.getHotelIdChange(getActivity()));
					startActivity(i);
					break;
				case R.id.hotel_review_count: // Guest reviews
					Intent review = new Intent(getActivity(),
							ReviewActivity.class);
					review.putExtra("hotelId", GlobelPrefGetterSetter.getHotelIdChange(getActivity()));
					review.putExtra("title", hotel.name);
					getActivity().startActivityForResult(review, 1);

					break;
				}
			}
		};

		@Override
		public void processResponse(Hotel hotelDetails, int statusCode) {

			// Status 200 stores the details in the shared results, reads the hotel back by the
			// stored id and renders it. Any other status only closes the dialog.
			progressDialog.dismiss();

			if (statusCode == 200) {
				// save this hotel detail result into the singleton results
				// object
				AppResultData ard = AppResultData.getInstance();
				ard.updateHotelWithDetails(hotelDetails);

				this.hotel = ard.getHotelById(GlobelPrefGetterSetter
						.getHotelIdChange(getActivity()));

				loadUIWithHotelDetails();
			}
		}

		/**
		 * Show a progress dialog because this may take a few seconds.
		 */
		private void showProgressDialog() {

			// A new dialog replaces the field each time; onPause, processResponse and onError
			// dismiss it.
			this.progressDialog = new ProgressDialog(getActivity());
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.progressDialog
					.setMessage("Retrieving Hotel information ....");
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}

		@Override
		public void onError(final ErrorMessage errorMessage) {

			// After the alert is confirmed, ErrorHelper handles fatal codes; for any other code
			// the activity goes back one screen.
			this.progressDialog.dismiss();
			ErrorDialog.showErrorAlert(getActivity(), errorMessage.message,
					new ErrorDialog.AfterError() {
						@Override
						public void afterError() {
							if (!ErrorHelper
									.processFatalErrors(getActivity(),
											errorMessage.code)) {
								getActivity().onBackPressed();
							}
						}
					});
		}

		/**
		 * Added over the detail view under the tag "Hotel Room". onBackPressed restores the hotel
		 * name from hotelNameForHeader when this is popped.
		 */
		void onDisplayHotelRoom() {
			tvHeader.setText("Rooms");
			// Create the room selection fragment.
			SelectHotelRoomsFragment roomDetailsFragment = new SelectHotelRoomsFragment();

			// Add the room fragment to the fragment_container layout
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, roomDetailsFragment,
					"Hotel Room");
			transaction.addToBackStack("Hotel Room");
			transaction.commit();
		}
	}
}
