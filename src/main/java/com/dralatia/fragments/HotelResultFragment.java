/*
 * Shows a hotel search's results as a filterable list, filled from the search service by
 * background tasks. On first creation, LoadBackgroudData fetches the ordered list of hotel ids
 * with their connections. It then starts GetPullHotelDetails tasks that request details in small
 * batches per connection; filtering and paging use GetNormalHotel, which fetches pages of fifty.
 * Each response is merged into the shared AppResultData singleton, and setupListView rebuilds the
 * hotels list from it in server order and then creates or refreshes the adapter or shows an empty
 * state. The doNotAdddata flag gates the detail and page responses: a row click or onPause clears
 * it and cancels tasks, so late results are dropped. The host activity must implement
 * OnHotelSelectedListener and is told of every selection; readiness and filter changes are
 * reported only in two-pane layouts.
 */
package com.dralatia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.HotelMapDetailActivity;
import com.dralatia.adapter.HotelResultAdapter;
import com.dralatia.data.Result;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.modal.FTTRestAPI.FTTHttpResponse;
import com.dralatia.utilities.BIHUiHelper;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.dralatia.utilities.Sort;
import com.google.android.gms.analytics.HitBuilders;
import com.optimizely.Optimizely;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotelResultFragment extends Fragment {

	private static final String LOG_TAG = HotelResultFragment.class.getSimpleName();
	private ListView mListView;
	private HotelResultAdapter hotelResultAdapter;
	View rootView;
	private OnHotelSelectedListener mListener;
	private EditText editText;
	/**
	 * Taken from AppResultData.getInstance() inside setupListView, so it stays null until a load
	 * has produced at least one hotel.
	 */
	private AppResultData appResultData;
	/**
	 * Ordered hotel ids from the list endpoint; each entry's index is its priority, which
	 * setupListView uses to restore the server's order.
	 */
	ArrayList<HotelPOJO> arrList;
	/**
	 * Adapter index of the last clicked row, kept so its tv_select view can be shown again when
	 * another row is clicked in two-pane mode.
	 */
	int lastSelectedIndex = 0;
	private int page;
	/**
	 * Raw query suffix appended to the page URL by GetNormalHotel; page-1 reloads keep it across
	 * resetData.
	 */
	private String filter;
	View emptyView;
	private ProgressDialog progressDialog;

	LoadBackgroudData loadBackgroudData;
	/**
	 * Every batch task started by LoadBackgroudData, kept so a click or onPause can cancel them
	 * all.
	 */
	ArrayList<AsyncTask> serviceList;
	/**
	 * Counts the batches built so far and is handed to each GetPullHotelDetails as its
	 * serviceCount.
	 */
	int progressCount = 0;
    /**
     * True while a load is active. It is set in the onPreExecute of LoadBackgroudData and
     * GetNormalHotel, and cleared by a row click or onPause. Detail and page tasks check it both
     * before requesting and before applying a result.
     */
    boolean doNotAdddata = false;

	GetPullHotelDetails getPullHotelDetails = null;
	/**
	 * True when the host is HotelMapDetailActivity, which makes the click handler report a map
	 * selection instead of a list selection.
	 */
	private boolean listenerIsMap = false;
	/**
	 * Kept so onResume can attach it again after onPause removed it; null until a page-1 load
	 * installs one, and reset to null by resetData and by each detail batch.
	 */
	private EndlessScrollListener endlessScrollListener;

	public static HotelResultFragment newInstance() {
		HotelResultFragment fragment = new HotelResultFragment();
		return fragment;
	}

	/**
	 * Inflates the results layout and wires the back button, filter field, optional fee header and
	 * row clicks. It starts the hotel-id load only when there is no saved state.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.ftt_search_results_hotels, container, false);

		rootView.findViewById(R.id.click_back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Leaving via back clears the flag that setupListView sets before finishing, so
				// the search home shows no error.
				BIApplication.showErrorOnSearchHome = false;
				getActivity().finish();
			}
		});
		
		editText = (EditText) rootView.findViewById(R.id.text_filter1);
		editText.setVisibility(View.VISIBLE);
		// Inflated without a parent; setupListView adds it under the filter field only when a
		// filtered search returns nothing.
		emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_hotel_filter_view, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.text_filter);
		emptyView.setLayoutParams(params);
		mListView = (ListView) rootView.findViewById(R.id.searchresultlistview);
		// The fee header appears only in single-pane layouts when the search includes a flight.
		// Headers shift list positions, which is why the click handler subtracts the header count.
		if (GlobelPrefGetterSetter.getSearchObj(getActivity()).doesIncludeAFlight() == true) {
			if (!getResources().getBoolean(R.bool.has_two_panes)) {

				LayoutInflater inflater22 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View inflatedLayout = inflater22.inflate(R.layout.flight_search_result_fees, null);
				inflatedLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BIHUiHelper.showHideFees(getActivity().getApplicationContext(), v);
					}

				});

				mListView.addHeaderView(inflatedLayout);
			}
		}

		mListView.setAdapter(null);
		// On first creation hotelResultAdapter is still null; for a retained instance, the
		// surviving adapter is attached to the new ListView.
		mListView.setAdapter(hotelResultAdapter);
		mListView.setTextFilterEnabled(true);

		mListView.setOnItemClickListener(new onCustomClickListner());
		// Retaining the instance keeps fields such as the adapter and hotels across configuration
		// changes, so a recreated view can reuse them without reloading.
		setRetainInstance(true);

		// A saved state means the results are already held by the retained instance, so the
		// hotel-id load runs only on a fresh start.
		if(savedInstanceState == null){
			getConnectionWiseHotelListings();
		}
		setRetainInstance(true);
		
		return rootView;
	}

	class onCustomClickListner implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			// Clearing the flag before cancelling makes any task that still reaches onPostExecute
			// skip its result, so the list does not change under the selection.
			doNotAdddata = false;
			clearAsyncTask(loadBackgroudData);
			clearAsyncTask(getNormalHotel);
			if(serviceList!=null){
				for (int i = 0; i < serviceList.size(); i++) {
					clearAsyncTask(serviceList.get(i));
				}				
			}
			int current = 0;
			try {
				// With the fee header present, a click at list position 3 maps to adapter index 2.
				current = position - mListView.getHeaderViewsCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppHotel hotel = hotelResultAdapter.getItem(current);
			if (listenerIsMap) {
				BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction", "BookItAnalyticsEventActionSelectHotelMap", hotel.name, null);
			} else {
				// The list event reports the raw list position, header included, while the map
				// event sends no value.
				BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction", "BookItAnalyticsEventActionSelectHotelList", hotel.name, position);
			}
			mListener.onHotelSelected(hotel);
			// Two-pane layouts never get the fee header, so here the adapter index equals the list
			// position and can be compared with visible positions.
			if (getResources().getBoolean(R.bool.has_two_panes)) {
				hotelResultAdapter.selectedItem = current;
				// The previous row's view exists only while it is on screen, so its tv_select is
				// made visible again only inside the visible range.
				if (lastSelectedIndex >= 0) {
					int start = mListView.getFirstVisiblePosition();
					if ((lastSelectedIndex >= start) && (lastSelectedIndex <= mListView.getLastVisiblePosition())) {
						HotelResultAdapter.ViewHolder holder1 = (HotelResultAdapter.ViewHolder) mListView.getChildAt(lastSelectedIndex - start).getTag();
						holder1.tv_select.setVisibility(View.VISIBLE);
					}
				}

				// The clicked row hides its tv_select view, marking it as the current selection.
				HotelResultAdapter.ViewHolder holder = (HotelResultAdapter.ViewHolder) v.getTag();
				holder.tv_select.setVisibility(View.INVISIBLE);
			}

			lastSelectedIndex = current;
		}

	}
	/**
	 * Lets the host mark a hotel chosen elsewhere. It hides that row's tv_select view if the row
	 * is on screen, records it as the adapter's selection, scrolls to it and checks it.
	 */
	public void updateSelected(AppHotel hotel) {
		int currentPosition = hotelResultAdapter.getIndex(hotel);
		if ((currentPosition >= mListView.getFirstVisiblePosition()) && (currentPosition <= mListView.getLastVisiblePosition())) {
			// getChildAt counts only views on screen, so the position is made relative to the
			// first visible one.
			HotelResultAdapter.ViewHolder holder = (HotelResultAdapter.ViewHolder) mListView.getChildAt(currentPosition - mListView.getFirstVisiblePosition()).getTag();
			holder.tv_select.setVisibility(View.INVISIBLE);
		}
		hotelResultAdapter.selectedItem = currentPosition;
		mListView.smoothScrollToPosition(currentPosition);
		mListView.setItemChecked(currentPosition, true);
	}

	/**
	 * Clears the stored results and reloads page 1 with the new query suffix; GetNormalHotel then
	 * resets the list and installs a fresh scroll listener.
	 */
	public void updateFilterResult(String filter) {
		appResultData.clear(true);
		this.filter = filter;
		fetchData(1);
	}
	
	
	/**
	 * The one list backing the adapter. setupListView clears and refills it in place; the endless
	 * scroll listener compares its size with the server's total.
	 */
	private ArrayList<AppHotel> hotels = new ArrayList<AppHotel>();

	/**
	 * Codes 1 to 4 match the sort spinner's positions; any other value leaves the order untouched
	 * and skips the refresh. Highest price is the lowest-price order reversed.
	 */
	public void sortResultBy(int sort) {

		switch (sort) {
		case 1: // lowest price
			hotels = Sort.ByHotelByLowestPrice(hotels);
			break;
		case 2: // highest price
			hotels = Sort.ByHotelByLowestPrice(hotels);
			Collections.reverse(hotels);
			break;
		case 3: // star rating
			hotels = Sort.ByHotelsByRating(hotels);
			break;
		case 4: // guest rating
			hotels = Sort.ByHotelsByGuestRating(hotels);
			break;
		}
		if (sort >= 1 && sort <= 4) {
			hotelResultAdapter.notifyDataSetChanged();
		}
	}
	
	GetNormalHotel getNormalHotel = null;
	/**
	 * Page 1 shows the progress dialog and replaces the results; higher pages, requested by the
	 * scroll listener, add to them.
	 */
	private void fetchData(int page) {
		Log.e("HotelSearch", "Page"+this.page);
		getNormalHotel = new GetNormalHotel(page);
		getNormalHotel.execute();
	}
	
	/**
	 * Not cancelable, so it stays until a loader dismisses it or onPause does.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Searching Hotels ....");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * The host must implement OnHotelSelectedListener, otherwise attaching fails with a
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnHotelSelectedListener) activity;
			if (activity instanceof HotelMapDetailActivity) {
				listenerIsMap = true;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the fragment does not keep the detached activity.
		mListener = null;
	}

	/**
	 * Callbacks to the host: selection on every click, and readiness and filter changes in
	 * two-pane layouts.
	 */
	public interface OnHotelSelectedListener {
		public void onHotelResultReady();

		public void onHotelSelected(AppHotel hotel);

		public void onHotelFilterChanged(List<AppHotel> numHotels);
	}

	/**
	 * Set from filter in GetNormalHotel; setupListView shows the filtered empty view only when it
	 * contains "filter". Before any page load it is null, so that check fails.
	 */
	String checkfilters;
	
	/**
	 * Each keystroke filters the adapter and stores the text in AppResultData.
	 */
	TextWatcher textChangeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			hotelResultAdapter.getFilter().filter(s);
			appResultData.setFilterableString(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Sends one analytics event after every change to the text, not once per search.
			BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory("Results Filter").setAction("Search by Hotel Name").setLabel("Search").setValue(0L).build());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/**
	 * Registered on every new adapter and fires on each data change, filtering included. In
	 * two-pane mode it clears the checked row and the selection, then sends the visible hotels to
	 * the host.
	 */
	final DataSetObserver filterEventHandler = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			if (getResources().getBoolean(R.bool.has_two_panes)) {
				mListView.setItemChecked(AdapterView.INVALID_POSITION, true);
				hotelResultAdapter.selectedItem = -1;
				mListener.onHotelFilterChanged(hotelResultAdapter.getFilterData());
			}
		}
	};

	/**
	 * Cancels the id load and every batch task, then clears the flag so results arriving later are
	 * ignored. Closes the dialog and detaches the watcher and scroll listener until onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		doNotAdddata = false;
		clearAsyncTask(loadBackgroudData);
		if(serviceList!=null){
			for (int i = 0; i < serviceList.size(); i++) {
				clearAsyncTask(serviceList.get(i));
			}
		}
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
		// The watcher is attached only once an adapter exists, so it is removed under the same
		// condition.
		if (hotelResultAdapter != null) {
			editText.removeTextChangedListener(textChangeWatcher);
		} 
		
		if(mListView != null){
			mListView.setOnScrollListener(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hotelResultAdapter != null) {
			// Removing first keeps one registration, since a TextView accepts the same watcher
			// twice and would then filter twice per keystroke.
			editText.removeTextChangedListener(textChangeWatcher);
			editText.addTextChangedListener(textChangeWatcher);
		}
		if (mListView != null && endlessScrollListener != null) {
			mListView.setOnScrollListener(endlessScrollListener);
		}
	}

	/**
	 * Called each time a new adapter is made; the old adapter's observer is simply left behind
	 * with it.
	 */
	private void registerListeners() {
		hotelResultAdapter.registerDataSetObserver(filterEventHandler);
		editText.removeTextChangedListener(textChangeWatcher);
		editText.addTextChangedListener(textChangeWatcher);
	}
	
	/**
	 * Detaching the adapter makes the next setupListView take its first-time branch and build a
	 * new adapter. Dropping the scroll listener lets page 1 install one whose counters start over.
	 */
	public void resetData(){
		filter = "";
		mListView.setAdapter(null);
		mListView.setSelectionAfterHeaderView();
		mListView.setOnScrollListener(null);
		endlessScrollListener = null;
	}
	
	/**
	 * Rebuilds hotels from AppResultData in the order of arrList, then creates or refreshes the
	 * adapter, or shows an empty state when nothing is left. Runs after every response that is
	 * applied.
	 */
	public void setupListView() {
		hotels.clear();
		try {
			// Each stored hotel whose id matches an entry of arrList takes that entry's index as
			// its priority. Without arrList, as after page-only loads, priorities stay as they
			// were.
			for (AppHotel d : AppResultData.getInstance().getHotels()) {
				if (arrList == null) break;
				for (HotelPOJO s : arrList) {
					if (s.getHotels().equalsIgnoreCase(d.id)) {
						d.setPriority(s.getPriority());
					}
				}
			}
			hotels.addAll(AppResultData.getInstance().getHotels());
			// Ascending priority restores the list endpoint's order; for example, hotels given
			// priorities 2, 0, 1 come out in the order 0, 1, 2.
			Collections.sort(hotels, new Comparator<AppHotel>() {

				@Override
				public int compare(AppHotel lhs, AppHotel rhs) {
					return Integer.valueOf(lhs.getPriority()).compareTo(Integer.valueOf(rhs.getPriority()));
				}
			});
		} catch (Exception e) {
		}
		if (hotels.size() > 0) {

			// A null adapter on the ListView means first use or a resetData, so a new adapter is
			// built over hotels.
			if (mListView.getAdapter() == null) {
				// first time through
				appResultData = AppResultData.getInstance();
				hotelResultAdapter = new HotelResultAdapter(getActivity(), hotels, appResultData);
				hotelResultAdapter.setServerListSize(appResultData.getPaginationTotalCount());
				try {
					rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);
				} catch (Exception e) {
					ErrorDialog.GACrashRecord(getActivity(), e);
				}
				try {
					((ViewGroup) mListView.getParent()).removeView(emptyView);
				} catch (Exception e) {
					ErrorDialog.GACrashRecord(getActivity(), e);
				}
				mListView.setAdapter(null);
				mListView.setAdapter(hotelResultAdapter);
				if (getResources().getBoolean(R.bool.has_two_panes)) {
					mListener.onHotelResultReady();
				}
				registerListeners();
			} else {
				// The ListView has an adapter but the field does not, the state left after an
				// earlier empty result, so a new adapter is built the same way.
				appResultData = AppResultData.getInstance();
				if (hotelResultAdapter == null) {
					hotelResultAdapter = new HotelResultAdapter(getActivity(), hotels, appResultData);
					hotelResultAdapter.setServerListSize(appResultData.getPaginationTotalCount());
					try {
						rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);
					} catch (Exception e) {
						ErrorDialog.GACrashRecord(getActivity(), e);
					}
					try {
						((ViewGroup) mListView.getParent()).removeView(emptyView);
					} catch (Exception e) {
						ErrorDialog.GACrashRecord(getActivity(), e);
					}
					mListView.setAdapter(null);
					mListView.setAdapter(hotelResultAdapter);
					if (getResources().getBoolean(R.bool.has_two_panes)) {
						mListener.onHotelResultReady();
					}
					registerListeners();
				} else {
					// preserve state
					hotelResultAdapter.setServerListSize(appResultData.getPaginationTotalCount());
					// The adapter already wraps hotels; it only needs the new server total and a
					// refresh. The filter text is applied again so new rows are filtered too.
					hotelResultAdapter.updateHotels();
					
					editText.removeTextChangedListener(textChangeWatcher);
					editText.addTextChangedListener(textChangeWatcher);
					if (editText.length() > 0) {
						hotelResultAdapter.getFilter().filter(editText.getText());
					}
				}
			}
			// Stores the current search only when it produced hotels.
			BIUtility.saveSearch(GlobelPrefGetterSetter.getSearchObj(getActivity()));

		} else {
			// A filtered search with no hits shows emptyView. Removing it first avoids the
			// exception addView throws for a view that already has a parent.
			if (checkfilters != null && checkfilters.contains("filter")) {
				// hide
				try {
					((ViewGroup) mListView.getParent()).removeView(emptyView);
				} catch (Exception e) {
					ErrorDialog.GACrashRecord(getActivity(), e);
				}
				// show/add
				try {
					((ViewGroup) mListView.getParent()).addView(emptyView);
				} catch (Exception e) {
					ErrorDialog.GACrashRecord(getActivity(), e);
				}
			} else if (Optimizely.booleanVariable("ShowErrorMessageOnHomeScreen", false).get()) {
				// When the remote boolean flag is on, the activity closes and the search home
				// shows the error instead.
				BIApplication.showErrorOnSearchHome = true;
				getActivity().finish();
			} else {
				try {
					rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.GONE);
				} catch (Exception e) {
					ErrorDialog.GACrashRecord(getActivity(), e);
				}
				try {
					rootView.findViewById(R.id.new_no_result_layout).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					ErrorDialog.GACrashRecord(getActivity(), e);
				}
				// Hides the activity's sub bar and toggle button so no sort or view switch is
				// offered for an empty list.
				getActivity().findViewById(R.id.subbar).setVisibility(View.INVISIBLE);
				getActivity().findViewById(R.id.toggleButton).setVisibility(View.INVISIBLE);
			}
			// Both are cleared so the next non-empty result builds a new adapter.
			hotelResultAdapter = null;
			mListView.setAdapter(null);
		}
		
		// Applies the spinner's current sort to the rebuilt list and scrolls back to the top;
		// position 0 keeps server order. Any failure here is only logged.
		try {
			Spinner sort_filter = (Spinner) getActivity().findViewById(R.id.sort_filter);
			int index = sort_filter.getSelectedItemPosition();
			Log.e("HotelSearch", "index: " + index);
			if (index != 0) {
				sortResultBy(index);
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Posting to the ListView delays the jump to the top until after the list
						// has laid out the new rows.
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

	void getConnectionWiseHotelListings() {
		loadBackgroudData = new LoadBackgroudData();
		loadBackgroudData.execute();
	}

	/**
	 * Fetches the ordered hotel ids with their connections, then starts the detail batches. The
	 * dialog it opens is closed by the first batch with results, or here when there is nothing to
	 * fetch or parsing fails.
	 */
	class LoadBackgroudData extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
			BIUtility.saveMinPrice("1000");
			BIUtility.saveMaxPrice("0");
            // Set before the request so the batch tasks started later find the gate open.
            doNotAdddata = true;
		}

		@Override
		protected String doInBackground(String... params) {

			// Any network failure leaves this empty, so onPostExecute fails to parse it and only
			// closes the dialog.
			String responseString = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet( FTTRestAPI.getBookItURL() + "/api/search/" + GlobelPrefGetterSetter.getSearchId(HotelResultFragment.this.getActivity()) + "/list");

				// The Basic authentication header depends on which base URL is configured.
				if (FTTRestAPI.getBookItURL().equalsIgnoreCase("https://staging.service.example")) {
					httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("YOUR_STAGING_USER", "YOUR_STAGING_PASSWORD"), "UTF-8", false));
				} else {
					httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("YOUR_API_USER", "YOUR_API_PASSWORD"), "UTF-8", false));
				}
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity responseEntity = httpResponse.getEntity();
				responseString = EntityUtils.toString(responseEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				Log.e("HotelSearch", "result: "+result);
				JSONObject jObj = new JSONObject(result);
				if (jObj.has("hotels")) {					
					JSONArray jArrHotels = new JSONArray("" + jObj.get("hotels"));
					arrList = new ArrayList<HotelPOJO>();
					for (int i = 0; i < jArrHotels.length(); i++) {
						JSONObject jObjHotel = jArrHotels.getJSONObject(i);
						HotelPOJO pojo = new HotelPOJO();
						pojo.setConnection("" + jObjHotel.get("connection").toString().trim());
						pojo.setHotels("" + jObjHotel.get("hotel").toString().trim());
						// The position in the server's list becomes the hotel's priority, the key
						// setupListView sorts by.
						pojo.setPriority(i);
						arrList.add(pojo);
					}
					// With no ids there are no batches to start, so the dialog is closed and the
					// empty state shown here.
					if (arrList.isEmpty()) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						setupListView();
					}
					// group the hotels by connection, keeping the order connections first appear in
					Map<String,List<HotelPOJO>> resultmap = new HashMap<String, List<HotelPOJO>>();
					List<HotelPOJO> list = null;
					ArrayList<String> arrName = new ArrayList<String>();
					// Replaced on each load, so onPause cancels only this load's batches.
					serviceList = new ArrayList<AsyncTask>();
					for(HotelPOJO p : arrList) {
						list = resultmap.get(p.getConnection());
						if(list == null) {
							list = new ArrayList<HotelPOJO>();
							resultmap.put(p.getConnection(), list);
							arrName.add(p.getConnection());
						}
						list.add(p);
					}
					// request the details of each connection's hotels in batches of three
					for (int i=0; i<arrName.size(); i++) {
						
						List<HotelPOJO> splittedlist = new ArrayList<HotelPOJO>();
						splittedlist = resultmap.get(arrName.get(i));
						List<String> slist = null;
						// Starting at 3 with no pending list makes the first hotel open a batch
						// without sending anything. The last hotel is always added and forces a
						// send. Five hotels give calls for h0-h2 and h3-h4; with four, h3 joins
						// the pending batch, so one call carries all four.
						int count = 3;
						List<Integer> plist = null;
						for (int j=0; j<splittedlist.size(); j++) {
							if(j == splittedlist.size()-1) {
								if(slist == null){
									slist = new ArrayList<String>();
									plist = new ArrayList<Integer>();
								}
								slist.add(splittedlist.get(j).getHotels());
								plist.add(splittedlist.get(j).getPriority());
								count = 3;
							}
							if(count == 3){
							if(slist!=null){
								String ServiceCallString = TextUtils.join(",", slist);
								// The batch's priorities are summed and given to the task; for
								// priorities 0, 1, 2 this is 3.
								int PriorityCallSum =  ListUtil.sum(plist);;
								TextUtils.join(",", plist);
								progressCount = progressCount + 1;
								// Batches are built even when the gate is closed, but a task is
								// started only while it is open.
								if(doNotAdddata){
									getPullHotelDetails = new GetPullHotelDetails(ServiceCallString, PriorityCallSum, progressCount);
									serviceList.add(getPullHotelDetails);
									getPullHotelDetails.execute();
								}	
							}
							// After a send, or on the first hotel, a new batch starts holding the
							// current hotel. After the final send this leftover batch is never
							// used.
							count = 0;
							slist = new ArrayList<String>();
							slist.add(splittedlist.get(j).getHotels());
							plist = new ArrayList<Integer>();
							plist.add(splittedlist.get(j).getPriority());
							count++;
							}else{
								slist.add(splittedlist.get(j).getHotels());
								plist.add(splittedlist.get(j).getPriority());
								count++;
							}
						}
					}
					
				} else {
					// A reply without hotels goes straight to setupListView, which shows whatever
					// AppResultData already holds or the empty state.
					if(progressDialog!=null){
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog.hide();
						}
					}
					setupListView();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		}

	}
	
	
	
	
	/**
	 * One entry from the list endpoint: the connection id, the hotel id kept under getHotels, and
	 * its position as priority.
	 */
	class HotelPOJO {

		public int getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			this.priority = priority;
		}

		private int priority;

		public String getConnection() {
			return connectionid;
		}

		public void setConnection(String connection) {
			this.connectionid = connection;
		}

		private String connectionid;

		public String getHotels() {
			return hotelsname;
		}

		public void setHotels(String hotels) {
			this.hotelsname = hotels;
		}

		private String hotelsname;

	}
	
	/**
	 * Fetches details for one batch of comma-separated hotel ids and merges them into
	 * AppResultData. Each batch with results rebuilds the list and closes the dialog if it is
	 * still open.
	 */
	class GetPullHotelDetails extends AsyncTask<String, String, FTTHttpResponse> {
		
		String hotelstring;
		int priorityint;
		int serviceCount;

		public GetPullHotelDetails(String hotelstring, int priorityint,int serviceCount) {
			this.hotelstring = hotelstring;
			this.priorityint = priorityint;
			this.serviceCount = serviceCount;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		
		@Override
		protected FTTHttpResponse doInBackground(String... params) {

			FTTHttpResponse fttHttpResponse = null;
			try {
				// A click or onPause may have closed the gate before this task ran, in which case
				// no request is made and null is returned.
				if (doNotAdddata) {
					Log.e("HotelSearch", "hotelstring : "+hotelstring);
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(FTTRestAPI.getBookItURL() + "/api/search/" + GlobelPrefGetterSetter.getSearchId(HotelResultFragment.this.getActivity()) + "?hotels=" + hotelstring);
					if (FTTRestAPI.getBookItURL().equalsIgnoreCase("https://staging.service.example")) {
						httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("YOUR_STAGING_USER", "YOUR_STAGING_PASSWORD"), "UTF-8", false));
					} else {
						httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("YOUR_API_USER", "YOUR_API_PASSWORD"), "UTF-8", false));
					}
					HttpResponse httpResponse = httpClient.execute(httpGet);
					fttHttpResponse = new FTTHttpResponse(httpResponse);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fttHttpResponse;
		}
		
		@Override
		protected void onPostExecute(FTTHttpResponse fttHttpResponse) {
			
				if (doNotAdddata) {
					AppResultData ard = AppResultData.getInstance();
					// A failed request yields null, treated here as an empty result, so the list
					// is not touched.
					ArrayList<Result> resultList = fttHttpResponse != null ? Result.fromJSON(fttHttpResponse.returnedJson, true) : new ArrayList<Result>();
				
				
					if (resultList.size() > 0) {
						ard.refresh(resultList, false);
	
						setupListView();
						// The detail path has no paging, so any scroll listener left from a page
						// load is removed.
						mListView.setOnScrollListener(null);
						endlessScrollListener = null;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog.hide();
						}
					}					
				}			
				
				}
			
	}
	
	
	
	/**
	 * Fetches one page of up to fifty hotels with the current filter suffix. Page 1 replaces the
	 * results and installs the endless scroll listener; later pages add to them.
	 */
	class GetNormalHotel extends AsyncTask<String, String, FTTHttpResponse> {
		
		int serviceCount = 0;

		public GetNormalHotel(int serviceCount) {
			this.serviceCount = serviceCount;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only page 1 blocks the screen; later pages load quietly while the user scrolls.
			if(serviceCount == 1){
				showProgressDialog();
			}
			doNotAdddata = true;
		}
		
		@Override
		protected FTTHttpResponse doInBackground(String... params) {

			FTTHttpResponse fttHttpResponse = null;
			try {
				if (doNotAdddata) {
					Log.e("HotelSearch", " 1 : "+serviceCount);
					HttpClient httpClient = new DefaultHttpClient();
					// Page 0 would omit the page parameter; the filter text is appended as is.
					HttpGet httpGet = new HttpGet( FTTRestAPI.getBookItURL() +"/api/search"+ "/"+GlobelPrefGetterSetter.getSearchId(HotelResultFragment.this.getActivity()) +"/hotels"+ "?hotelLimit=50"+(serviceCount>0 ? "&page="+serviceCount: "")+(filter!=null? filter : ""));
					// Recorded for setupListView, which uses it to pick the empty view for a
					// filtered search.
					checkfilters = ""+filter;
					if (FTTRestAPI.getBookItURL().equalsIgnoreCase("https://staging.service.example")) {
						httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("YOUR_STAGING_USER", "YOUR_STAGING_PASSWORD"), "UTF-8", false));
					} else {
						httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("YOUR_API_USER", "YOUR_API_PASSWORD"), "UTF-8", false));
					}
					HttpResponse httpResponse = httpClient.execute(httpGet);
					fttHttpResponse = new FTTHttpResponse(httpResponse);
					Log.e("HotelSearch", " 2");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fttHttpResponse;
		}
		
		@Override
		protected void onPostExecute(FTTHttpResponse fttHttpResponse) {
			// Clears the list and scroll listener before the new results land, but keeps the
			// filter that resetData would erase.
			if(serviceCount == 1){
				String keptFilter = filter;
				resetData();
				filter = keptFilter;
			}
				if (doNotAdddata) {
					AppResultData ard = AppResultData.getInstance();
					ArrayList<Result> resultList = fttHttpResponse != null ? Result.fromJSON(fttHttpResponse.returnedJson) : new ArrayList<Result>();
				
				
					if (resultList.size() > 0) {
						if(serviceCount == 1){
							// True on page 1 and false on later pages, passed on to
							// AppResultData.refresh.
							ard.refresh(resultList, true);
						}else{
							ard.refresh(resultList, false);
						}
						
	
						setupListView();
						
						// Each page-1 load installs a new listener; its onLoadMore requests the
						// next page through fetchData.
						if(serviceCount == 1){
							mListView.setOnScrollListener(null);
							mListView.setOnScrollListener(endlessScrollListener = new EndlessScrollListener() {
	
								@Override
								public void onLoadMore(int page, int totalItemsCount) {
									fetchData(page);
								}
	
							});
						}
						Log.e("HotelSearch", "Total : "+ard.getPaginationTotalCount());
						Log.e("HotelSearch", "Pages : "+ard.getPaginationPagesCount());
						
					}
					
				// On page 1 the dialog is closed even when the page was empty or the gate was
				// shut.
				if(serviceCount == 1){
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog.hide();
					}
				}
				
				}				
			}
			
	}

	/**
	 * Adds up a list of Integers; a null or empty list gives 0.
	 */
	public static class ListUtil {
		
		public static int sum(List<Integer> list) {
				int sum=0;
				if(list != null && list.size()>=1){
					for(Integer i: list){
						sum=sum+i;
					}
				}
				return sum;
			
			}
	}
	
	/**
	 * Ignores null and tasks already cancelled. cancel(true) may interrupt the request, and a
	 * cancelled AsyncTask calls onCancelled instead of onPostExecute, so its result is never
	 * applied.
	 */
	public void clearAsyncTask(AsyncTask<?, ?, ?> obj) {
		if(obj!=null){
			if(!obj.isCancelled()){
				obj.cancel(true);
			}						
		}		
	}
	
	
/**
 * Asks for the next page when the user scrolls within visibleThreshold rows of the end, while
 * fewer hotels are held than the server's total. loading stays true from a request until the row
 * count grows.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        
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
            startingPageIndex = startPage;
            this.currentPage = startPage;
   }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                // If the total item count has shrunk, assume the
                // list is invalidated and should be reset back to initial state
                if (totalItemCount < previousTotalItemCount) {
                        // A shrinking list means the data was replaced, so paging restarts from
                        // startingPageIndex; with no rows it waits for the first load.
                        this.currentPage = this.startingPageIndex;
                        this.previousTotalItemCount = totalItemCount;
                        if (totalItemCount == 0) { this.loading = true; }
                        
                }
                // If it’s still loading, we check to see if the dataset count has
                // changed, if so we conclude it has finished loading and update the current page
                // number and total item count.
                if (loading && (totalItemCount > previousTotalItemCount)) {
                        // Example: the first call with 50 rows clears loading, stores 50 and moves
                        // currentPage to 1.
                        loading = false;
                        previousTotalItemCount = totalItemCount;
                        currentPage++;
                }

                // If it isn’t currently loading, we check to see if we have breached
                // the visibleThreshold and need to reload more data.
                // If we do need to reload some more data, we execute onLoadMore to fetch the data.
                                 
                if (!loading && 
                		hotels.size()< AppResultData.getInstance().getPaginationTotalCount()
                		&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)  ) {
                        // With 50 rows, 8 visible and the default threshold of 5, this fires once
                        // the first visible row reaches 37, asking for page 2. It fires only while
                        // hotels holds fewer than the server's total.
                        onLoadMore(currentPage + 1, totalItemCount);
                        loading = true;
                    
                    
            }
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Don’t take any action on changed
        }
        
        /**
         * Called with the page to fetch and the row count at that moment; the listener created in
         * GetNormalHotel passes the page to fetchData.
         */
        public abstract void onLoadMore(int page, int totalItemsCount);
   
}
}
