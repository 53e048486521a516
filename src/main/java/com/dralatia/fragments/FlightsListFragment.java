/*
 * Shows flight search results for one leg (CURRENT_LEG) as a list, narrowed to flights that
 * contain the chosen outbound or return leg id, with filtering, sorting and a panel for a single
 * selected flight. On first creation it starts an FTTRestAPI task that fetches results by search
 * id or by one result id, and processResponse builds or refreshes the FlightResultAdapter from the
 * flights held in AppResultData. The fragment is retained, so a task still running can be
 * reattached in onAttach and onResume after it was detached in onPause. The host activity must
 * implement Callbacks: row clicks go to onFlightSelected, except for the return leg in two-pane
 * layouts, where the flight is shown inline. Filters come back from FlightFilterActivity and go
 * through the adapter's Filter, and choosing a sort position 0 to 3 replaces the adapter with a
 * sorted one.
 */
package com.dralatia.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.activities.FlightFilterActivity;
import com.dralatia.adapter.FlightResultAdapter;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.Flight;
import com.dralatia.data.Search;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppRate;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.helpers.ErrorHelper;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.dralatia.utilities.Sort;
import com.dralatia.views.FlightSearchResultsCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlightsListFragment extends ListFragment implements FTTRestAPI.GetResultsBySearchIdCallback {
	public static final String LOG_TAG = "FLIGHT_FRAGMENT";
	/**
	 * Set in onAttach and cleared in onDetach, so it is null whenever the fragment has no host.
	 */
	private Callbacks mCallbacks = null;
	/************ Argument Section**/
	private String OUTBOUNDID;
	private String RETURNID;
	/**
	 * Set only through newInstance(String), not from arguments; when present, onCreate fetches
	 * that single result and oldRate is read from the "rate" argument.
	 */
	private String resultId;
	/**
	 * Stays -1 when the argument is missing; 0 and 1 are shown as outbound and return, and any
	 * other value gets a date-range header.
	 */
	int CURRENT_LEG = -1;
	AppRate oldRate;
	/************/
	ListView resultsListView;
	FlightResultAdapter listViewAdapter;
	ProgressDialog loadingDialog;
	LinearLayout flightLayout;
	View rootView;
	/**
	 * True only when onCreate ran with no saved state; setupListView empties the adapter only when
	 * this is false.
	 */
	private boolean onRestore;
	/**
	 * Filter string returned by FlightFilterActivity; when non-empty, flights are taken from the
	 * adapter's filtered data instead of AppResultData.
	 */
	String filterIntent;
	View selectedFlightView;
	/**
	 * Adapter index of the last clicked row, already corrected for header rows; used to redisplay
	 * the flight and by the book button.
	 */
	private int currentIndex = 0;
	private boolean displaySelectedFlight = false;

	/*** table view section**/
	TextView date;
	TextView direction;
	View headerView;
	TextView headerText;
	private Spinner sortSpinner;

	public static FlightsListFragment newInstance() {
		FlightsListFragment fragment = new FlightsListFragment();
		return fragment;
	}

	/**
	 * The result id goes into a field rather than the arguments, so it survives only through the
	 * retained instance; callers still have to set an arguments Bundle, because getAllArguments
	 * reads it without a null check.
	 */
	public static FlightsListFragment newInstance(String resultId) {
		FlightsListFragment fragment = new FlightsListFragment();
		fragment.resultId = resultId;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps fields and the running task across configuration changes, so onAttach and onResume
		// can hand the task to the new activity.
		setRetainInstance(true);
		// The dialog must exist before the fetch below, because updateSearch and
		// updatePreviousResult show it at once.
		setLoadingDialog();
		getAllArguments();

		// On first creation, outside the return leg, a fetch starts and the method returns with no
		// adapter; processResponse creates it. The return leg reuses flights already held in
		// AppResultData.
		if (savedInstanceState == null) {
			onRestore = true;
			if(resultId!=null){
				if(CURRENT_LEG!= 1){
					updatePreviousResult();
				return;
				}
			}else if (GlobelPrefGetterSetter.getSearchIdChange(getActivity()) != null) {
				if (CURRENT_LEG != 1) {
					updateSearch();
					return;
				}
			}
		}
		listViewAdapter = new FlightResultAdapter(getActivity(), getFlightsThatIncludeSelectedLegs(), CURRENT_LEG,oldRate);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A task still running after recreation gets a new dialog bound to the new activity, and
		// its callbacks are pointed back at this fragment.
		if (task != null && task.isRunning) {
			setLoadingDialog();
			loadingDialog.show();
			task.attach(this);
		} else if (listViewAdapter == null) {
			List<AppFlight> tmpFlight = getFlightsThatIncludeSelectedLegs();
			if (tmpFlight != null) {
				listViewAdapter = new FlightResultAdapter(getActivity(), tmpFlight, CURRENT_LEG,oldRate);
				getListView().setAdapter(listViewAdapter);
			} else {
				// Can't restore activity
				getActivity().finish();
			}
		} else if (CURRENT_LEG == 1) {
			setEmptyView();
		}
	}

	private void getAllArguments() {
		Bundle extra = getArguments();
		// Each key is optional, and a missing key leaves the field unchanged, so CURRENT_LEG stays
		// -1.
		if (extra.containsKey("OUTBOUNDID")) {
			OUTBOUNDID = extra.getString("OUTBOUNDID");
		}
		if (extra.containsKey("RETURNID")) {
			RETURNID = extra.getString("RETURNID");
		}
		if(resultId!=null){
			oldRate=(AppRate) extra.getSerializable("rate");
		}
		if (extra.containsKey("CURRENT_LEG")) {
			CURRENT_LEG = extra.getInt("CURRENT_LEG");
		}

	}
	
	/**
	 * View Section
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			displaySelectedFlight = savedInstanceState.getBoolean("selectedFlight", displaySelectedFlight);
		}
		TextView filter = (TextView) view.findViewById(R.id.text_filter);
		filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent filter = new Intent(getActivity(), FlightFilterActivity.class);
				filter.putExtra("CURRENT_LEG", CURRENT_LEG);

				// The filter screen gets the narrowed flight list only when a leg is chosen;
				// otherwise it gets just the leg and the previous filter string.
				if (hasChosenAnyFlight()) {
					filter.putExtra("flight", getFlightsThatIncludeSelectedLegs());
				}
				filter.putExtra("filter", filterIntent);
				// Request code 0 is not checked in onActivityResult.
				startActivityForResult(filter, 0);
			}

		});
		TextView showAllFlight = (TextView) view.findViewById(R.id.showAllFlight);
		showAllFlight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAllFlight();
			}
		});
		sortSpinner = (Spinner) view.findViewById(R.id.sort_filter);
		// Spinner positions 0 to 3 map to price, departure, arrival and duration in sortResultBy;
		// any other position is ignored.
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				sortResultBy(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				Log.d(LOG_TAG, "Nothing selected");
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ftt_search_results_flight, container, false);
		flightLayout = (LinearLayout) rootView.findViewById(R.id.selected_flight);
		selectedFlightView = rootView.findViewById(R.id.full);
		headerView = rootView.findViewById(R.id.selected_flight_header);
		headerText = (TextView) rootView.findViewById(R.id.showAllFlight);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupListView();
	}
	/** End of View **/
	
	/** setup Table View as a part of Views **/
	private void setupListView() {
		resultsListView = getListView();
		// With a result id, outside the return leg, and when onCreate ran with saved state, the
		// adapter built in onCreate is emptied before it is attached.
		if (resultId != null && CURRENT_LEG != 1 && !onRestore) {
			listViewAdapter.clear();
		}

		// The header is added before setAdapter, because on older Android versions ListView
		// rejects header views added after an adapter is set.
		setHeaderView();
		resultsListView.setAdapter(listViewAdapter);
		// The flag and currentIndex are not saved in the bundle and rely on the retained
		// instance.
		if (displaySelectedFlight)
			displaySelectedFlight(listViewAdapter.getItem(currentIndex));
	}

	/********
	 * End of Table View Section
	 ***/
	
	private void setHeaderView() {
		// This local headerView shadows the field of the same name; the field, taken from the root
		// layout, is what updateHeaderView and displaySelectedFlight use for the divider and
		// direction.
		View headerView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.flight_result_header_two_pane, null );  
		direction = (TextView) headerView.findViewById(R.id.flight_direction);
		date = (TextView) headerView.findViewById(R.id.flight_date);
		updateHeaderView();
		resultsListView.addHeaderView(headerView);
	}

	private void defaultSort() {
		sortResultBy(0);
		sortSpinner.setSelection(0);
	}

	/*** View Resync section ***/
	
	public void updateParams(String outbound, String inbound, String newResult) {
		OUTBOUNDID = outbound;
		RETURNID = inbound;
		resultId = newResult;
		listViewAdapter.updateFlight(getFlightsThatIncludeSelectedLegs());
		defaultSort();
		// defaultSort has just replaced the adapter, so the count here is that of the newly sorted
		// list; the empty marker shows only when no flight matches.
		getView().findViewById(R.id.empty).setVisibility(listViewAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);
		getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	}

	/**
	 * Called when the host switches legs; without an adapter nothing can be shown, so the activity
	 * is finished instead.
	 */
	public void updateView(int leg) {
		if (listViewAdapter == null)
			getActivity().finish();
		else {
			CURRENT_LEG = leg;
			listViewAdapter.updateLeg(leg);
			// updateLeg alone does not redraw the rows; the notify call does.
			listViewAdapter.notifyDataSetChanged();
			updateHeaderView();
		}
	}

	/**
	 * Leg 0 shows the departure date and leg 1 shows "Return" with the return date; any other leg
	 * hides the direction and shows "from - to". Single-pane layouts also hide the direction and
	 * the divider. Without a saved Search nothing is set.
	 */
	private void updateHeaderView() {
		Search search = GlobelPrefGetterSetter.getSearchObjChange(getActivity());
		if (search != null) {
			if (CURRENT_LEG == 0) {
				date.setText(BIUtility.getFlightFormatDate(search.fromDate));
			} else if (CURRENT_LEG == 1) {
				direction.setText("Return");
				date.setText(BIUtility.getFlightFormatDate(search.toDate));
			} else {
				direction.setVisibility(View.GONE);
				date.setText(BIUtility.getFlightFormatDate(search.fromDate) + " - " + BIUtility.getFlightFormatDate(search.toDate));
			}
			if(!getResources().getBoolean(R.bool.has_two_panes)){
				direction.setVisibility(View.GONE);
				headerView.findViewById(R.id.header_divider).setVisibility(View.GONE);
			}
		}
		
		// Tracking failures are caught and only printed, so analytics cannot break the header;
		// search may be null here and is still passed on.
		try {
			List<Object> customDimensionObjectList = new ArrayList<Object>();
			customDimensionObjectList.add(search);
			BIApplication.getInstance().trackScreen("BookItAnalyticsScreenFlightResults", customDimensionObjectList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* end of View Synch section */
	private void setLoadingDialog() {
		// A new dialog each call binds it to the current activity; onResume calls this again after
		// recreation for that reason.
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("Searching Flight");
		// Cannot be cancelled by the user; it is closed in processResponse or in onPause.
		loadingDialog.setCancelable(false);

	}

	/*** start of FTTRESTAPI section **/
	FTTRestAPI.GetResultsBySearchIdTask task;
	
	public void updateSearch() {
		loadingDialog.show();
		// Path is the saved search id followed by "/flights"; the second execute argument is the
		// analytics timing name.
		String param = GlobelPrefGetterSetter.getSearchIdChange(getActivity()) + "/flights";
		task = new FTTRestAPI.GetResultsBySearchIdTask(this);
		task.execute(new String[] { param,"BookItAnalyticsTimingNameFlightResults" });
	}

	public void updatePreviousResult() {
		loadingDialog.show();
		// The ":searchId" and ":resultId" placeholders are filled by buildURL from the map entries
		// with the same keys.
		String sampleURL = ":searchId/flights/:resultId";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("resultId", resultId);
		params.put("searchId", GlobelPrefGetterSetter.getSearchIdChange(getActivity()));
		sampleURL = FTTRestAPI.buildURL(sampleURL, params);
		task = new FTTRestAPI.GetResultsBySearchIdTask(this);
		task.execute(new String[] { sampleURL,"BookItAnalyticsTimingNamePackageResults" });
	}

	@Override
	public void processResponse(int statusCode, ErrorMessage errorMessage) {
		Log.d(LOG_TAG, "entering processResponse");
		// Only status 200 counts as success; any other status shows errorMessage.message, and the
		// dialog is dismissed in both cases.
		if (statusCode == 200) {
			if (listViewAdapter == null) {

				listViewAdapter = new FlightResultAdapter(getActivity(), getFlightsThatIncludeSelectedLegs(), CURRENT_LEG,oldRate);
			} else {
				listViewAdapter.updateFlight(getFlightsThatIncludeSelectedLegs());
			}
			setEmptyView();
			getListView().setAdapter(listViewAdapter);
			// This replaces the adapter just attached with a new price-sorted one built from the
			// same narrowed list.
			sortResultBy(0);
		} else {
			// Error
			ErrorDialog.showErrorAlert(getActivity(), errorMessage.message);
		}
		loadingDialog.dismiss();
	}

	/**
	 * end of FTTRESTAPI section
	 * 
	 ***********************/
	
	private void setEmptyView() {
		getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
	}

	/**
	 * With no leg chosen, every flight passes. Otherwise a flight passes when any of its leg ids
	 * equals OUTBOUNDID or RETURNID; for example, with OUTBOUNDID "A", legs "B" and "A" pass at
	 * the second leg. Leg ids must not be null.
	 */
	private boolean hasChosenLeg(Flight flight) {
		if (hasChosenAnyFlight()) {
			List<Flight.FlightLeg> legs = flight.legs;
			for (int i = 0; i < legs.size(); i++) {
				Flight.FlightLeg leg = legs.get(i);
				if (leg.id.equals(OUTBOUNDID) || leg.id.equals(RETURNID)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private boolean hasChosenAnyFlight() {
		// False only when both ids are null or empty.
		return !(TextUtils.isEmpty(OUTBOUNDID) && TextUtils.isEmpty(RETURNID));
	}

	/**
	 * Always returns a new list, possibly empty. When a filter string is set, listViewAdapter must
	 * already exist, since its filtered data is the source.
	 */
	private ArrayList<AppFlight> getFlightsThatIncludeSelectedLegs() {
		ArrayList<AppFlight> selectedFlights = new ArrayList<AppFlight>();
		final List<AppFlight> allFlightList;
		if (!TextUtils.isEmpty(filterIntent)) {
			
			allFlightList=listViewAdapter.getFilterData();
		}
		else
			allFlightList=AppResultData.getInstance().getFightList();
		
		for (AppFlight flight : allFlightList) {
			if (hasChosenLeg(flight))
				selectedFlights.add(flight);
		}
		return selectedFlights;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at once if the host cannot receive flight selections.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		if (task != null && task.isRunning)
			task.attach(this);
		mCallbacks = (Callbacks) activity;
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// Position 0 is the header row added in setHeaderView and is ignored; with one header,
		// position 3 maps to adapter item 2.
		if (position > 0) {
			currentIndex = position - listView.getHeaderViewsCount();
			AppFlight flight = listViewAdapter.getItem(currentIndex);
			// In two-pane layouts the return leg shows the flight inline with a book button; every
			// other case hands the flight to the host.
			if(getResources().getBoolean(R.bool.has_two_panes) && CURRENT_LEG==1){
				displaySelectedFlight(flight);
			}else
				mCallbacks.onFlightSelected(flight, CURRENT_LEG);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detached so the task does not call back into a paused fragment; onResume or onAttach
		// reattach it while it is running.
		if (task != null) {
			task.detach();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	@Override
	public void onError(final ErrorMessage errorMessage) {
		// After the user closes the alert, ErrorHelper handles fatal codes; if it does not, the
		// screen goes back.
		ErrorDialog.showErrorAlert(getActivity(), errorMessage.message,new ErrorDialog.AfterError() {

			@Override
			public void afterError() {
				if (!ErrorHelper.processFatalErrors(getActivity(), errorMessage.code)) {
					getActivity().onBackPressed();
				}
			}
		});

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result with data is applied, whatever the request code.
		if (resultCode == Activity.RESULT_OK && data != null) {
			filterIntent = data.getStringExtra("filter");
			// An empty filter drops back to the narrowed list taken from all flights.
			if(TextUtils.isEmpty(filterIntent)){
				listViewAdapter.updateFlight(getFlightsThatIncludeSelectedLegs());
			}
			else
				// The filter starts from every flight, so its result is narrowed to the chosen legs again.
				listViewAdapter.getFilter().filter(filterIntent, new Filter.FilterListener() {
					@Override
					public void onFilterComplete(int count) {
						listViewAdapter.updateFlight(getFlightsThatIncludeSelectedLegs());
					}
				});
		}
	}

	/*** Interface Section ***/
	public interface Callbacks {
		public void onFlightSelected(AppFlight flight, int currentleg);
		public void onReselectOutbound();
	}

	/**** End of Interface *****/

	/*** Filter and Sort Section *******/
	public void sortResultBy(int sort) {
		switch (sort) {
		case 0:
			final List<AppFlight> selectedFlights = Sort.FlightByPrice(getFlightsThatIncludeSelectedLegs(), CURRENT_LEG);
			listViewAdapter = new FlightResultAdapter(getActivity(), selectedFlights, CURRENT_LEG,oldRate);
			getListView().setAdapter(listViewAdapter);
			break;
		case 1:
			final List<AppFlight> selectedFlights2 = Sort.FlightByDeparture(getFlightsThatIncludeSelectedLegs(), CURRENT_LEG);
			listViewAdapter = new FlightResultAdapter(getActivity(), selectedFlights2, CURRENT_LEG,oldRate);
			getListView().setAdapter(listViewAdapter);
			break;
		case 2:
			final List<AppFlight> selectedFlights3 = Sort.FlightByArrival(getFlightsThatIncludeSelectedLegs(), CURRENT_LEG);
			listViewAdapter = new FlightResultAdapter(getActivity(), selectedFlights3, CURRENT_LEG,oldRate);
			getListView().setAdapter(listViewAdapter);
			break;
		case 3:
			final List<AppFlight> selectedFlights4 = Sort.FlightByDuration(getFlightsThatIncludeSelectedLegs(), CURRENT_LEG);
			listViewAdapter = new FlightResultAdapter(getActivity(), selectedFlights4, CURRENT_LEG,oldRate);
			getListView().setAdapter(listViewAdapter);
			break;
		default:
			break;
		}
	}
	
	/******* Selected Flight Section *********/

	public void displaySelectedFlight(AppFlight flight) {
		displaySelectedFlight = true;
		resultsListView.setVisibility(View.GONE);
		selectedFlightView.setVisibility(View.VISIBLE);
		renderSelectedFlight(flight);
		Search search = GlobelPrefGetterSetter.getSearchObjChange(getActivity());
		
		TextView date = (TextView) headerView.findViewById(R.id.flight_date);

		date.setText(BIUtility.getFlightFormatDate(search.fromDate));
		
		TextView headerDirection = (TextView) headerView.findViewById(R.id.flight_direction);
		headerDirection.setText(CURRENT_LEG == 0 ? "Outbound" : "Return");
		if (CURRENT_LEG == 1) {
			getActivity().findViewById(R.id.text_empty).setVisibility(View.GONE);
			date.setText(BIUtility.getFlightFormatDate(search.toDate));
			headerText.setText("Show All Return Flights");
			Button bookItButton = (Button) selectedFlightView.findViewById(R.id.btn_bookit);
			bookItButton.setVisibility(View.VISIBLE);
			bookItButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reports the row at currentIndex, meaning the last row clicked, not the
					// flight passed to this method.
					mCallbacks.onFlightSelected(listViewAdapter.getItem(currentIndex),CURRENT_LEG);
					
				}
			});
		}

	}

	private void renderSelectedFlight(AppFlight flight) {
		// Old content is removed so the panel holds only one flight; the rate is looked up in
		// AppResultData by the flight's resultId.
		flightLayout.removeAllViewsInLayout();
		AppRate rate=AppResultData.getInstance().getRate(flight.resultId);
		// Leg 0 is rendered as outbound and every other leg as return.
		View resultsCell = FlightSearchResultsCell.renderUI(getActivity(), null, flight, rate,CURRENT_LEG == 0 ? 0 : 1, CURRENT_LEG == 0, true,oldRate);
		flightLayout.addView(resultsCell);
	}

	/**
	 * For the outbound leg the host is asked to reselect. The list is not reloaded here; cleared
	 * leg ids take effect at the next narrowing, such as a sort, filter or updateParams.
	 */
	public void showAllFlight() {
		if (CURRENT_LEG == 0){
			mCallbacks.onReselectOutbound();
		}
		displaySelectedFlight = false;
		resultsListView.setVisibility(View.VISIBLE);
		getView().findViewById(R.id.empty).setVisibility(View.GONE);
		selectedFlightView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(resultId)) {
			OUTBOUNDID = null;
			RETURNID = null;

		}
	}

	/**
	 * Hides the list, panel, filter bar and empty marker, and drops the filter and outbound id;
	 * RETURNID and resultId are kept.
	 */
	public void clear() {
		selectedFlightView.setVisibility(View.GONE);
		resultsListView.setVisibility(View.GONE);
		getView().findViewById(R.id.filter_layout).setVisibility(View.GONE);
		getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
		filterIntent = null;
		OUTBOUNDID = null;
	}
	/****** End of Selected Flight Section**/

}
