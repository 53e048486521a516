/*
 * Shows flight search results for one leg in a list, keeping only flights that contain the chosen
 * outbound or return leg, and lets the user sort them with a spinner or filter them through a
 * separate filter screen. On a fresh creation with no saved state, a fragment that is not on the
 * return leg starts a background GetResultsBySearchIdTask. The task fetches either one earlier
 * result (when resultId is set) or the stored search, and its reply reaches processResponse or
 * onError. The task is detached in onPause and attached again in onAttach and onResume, while the
 * retained instance keeps the adapter, leg ids and task across activity recreation. Picking a
 * flight goes to the host through Callbacks, except on the return leg in two-pane mode, where the
 * flight is shown inline with a book button.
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
import com.dralatia.activities.FlightOnlyFilterActivity;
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

/**
 * GetResultsBySearchIdTask calls back into this fragment through processResponse and onError, so
 * the task must hold the instance that is currently attached.
 */
public class FlightsOnlyFragment extends ListFragment implements
        FTTRestAPI.GetResultsBySearchIdCallback {

    public static final String LOG_TAG = "FLIGHT_FRAGMENT";
    /**
     * Leg ids chosen so far. When either is non-empty, getFlightsThatIncludeSelectedLegs keeps
     * only flights with a leg whose id equals one of them. showAllFlight clears both in
     * previous-result mode, and clear resets only the outbound id.
     */
    private String OUTBOUNDID;
    private String RETURNID;
    /**
     * Set only by newInstance(String). A non-null value makes onCreate fetch a single result
     * through updatePreviousResult, and makes getAllArguments read the "rate" argument.
     */
    private String resultId; // this is to update search results for an old search. VERY HACK-ISH!
    /**
     * Passed unchanged to every FlightResultAdapter and to FlightSearchResultsCell.renderUI, so
     * every list row and the selected card render with it.
     */
    AppRate oldRate; // for old search results as well
    ListView resultsListView;
    ProgressDialog loadingDialog;
    /**
     * Survives configuration changes because the instance is retained. onResume and onAttach check
     * isRunning to decide whether to reattach the task and show the dialog again.
     */
    FTTRestAPI.GetResultsBySearchIdTask task;

    FlightResultAdapter listViewAdapter;
    /**
     * Written to the saved state in onSaveInstanceState and read back in onViewCreated.
     * setupListView then uses it to show the card for currentIndex again.
     */
    private boolean displaySelectedFlight = false;
    LinearLayout flightLayout;
    View selectedFlightView;
    TextView direction;
    TextView date;
    TextView headerText;
    View headerView;
    private Callbacks mCallbacks = null; //implemented by the host activity
    int CURRENT_LEG = -1; // -1 for no leg, 0 for outbound, 1 for return
    private Spinner sortSpinner;
    /**
     * Adapter index of the last tapped row, which is the list position minus the header count. The
     * book button and setupListView both read it later instead of keeping the flight itself.
     */
    private int currentIndex = 0;
    /**
     * Set to true only in onCreate when there is no saved state. setupListView clears a
     * previous-result adapter on a non-return leg only while this is still false.
     */
    private boolean onRestore;
    View rootView;

    /**
     * Filter string returned by the filter screen. While it is non-empty,
     * getFlightsThatIncludeSelectedLegs reads the adapter's filtered data instead of the whole
     * AppResultData flight list.
     */
    String filterIntent;

    public static FlightsOnlyFragment newInstance(){
        FlightsOnlyFragment f = new FlightsOnlyFragment();
        return f;
    }

    /**
     * resultId goes into a field, not the arguments Bundle. getAllArguments still calls
     * getArguments().containsKey, so the caller must set an arguments Bundle before the fragment
     * is created.
     */
    public static FlightsOnlyFragment newInstance(String resultId) {
        FlightsOnlyFragment f = new FlightsOnlyFragment();
        f.resultId = resultId;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, the adapter, leg ids and running task stay on this object
        // when the activity is recreated, and onCreate is not called again.
        setRetainInstance(true);
        // The dialog must exist before updatePreviousResult or updateSearch call show on it
        // further down.
        setLoadingDialog();
        // This runs before the branch below because that branch tests CURRENT_LEG, and the rate
        // argument is read only once resultId has been set.
        getAllArguments();

        // Only a fresh creation can trigger a fetch. A return-leg fragment (CURRENT_LEG 1) never
        // fetches and always builds its adapter from data already in memory.
        if (savedInstanceState == null) {
            onRestore = true;
            // if there is a resultId, then the only thing to know now is if this is an
            // outbound or inbound leg
            if (resultId != null) {
                // if it is the outbound, then make a server call and set the flight cells.
                // only make calls to the server when needed to keep up the snappiness
                if (CURRENT_LEG != 1) {
                    // The early return leaves listViewAdapter null. processResponse builds it once
                    // the reply arrives, and onResume builds it if no task is running.
                    updatePreviousResult();
                    return;
                }
            }// setting up a new search.
            else {
                if (GlobelPrefGetterSetter.getSearchId(getActivity()) != null) {
                    //the search id is not empty. this may mean the fragment was removed mid-search
                    if (CURRENT_LEG != 1) {
                        // A stored search id with no resultId means the search results are
                        // requested again from the server.
                        updateSearch();
                        return;
                    }
                }
            }
        }
        // Reached by the return leg, by a restored state, or when no search id is stored. In these
        // cases the adapter is built directly from the flights already held in AppResultData.
        listViewAdapter = new FlightResultAdapter(getActivity(),
                getFlightsThatIncludeSelectedLegs(), CURRENT_LEG,
                oldRate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The old dialog is tied to the previous activity, so a new one is built for the current
        // context before being shown. The task is then attached again so its reply reaches this
        // instance.
        if (task != null && task.isRunning) {
            setLoadingDialog();
            loadingDialog.show();
            task.attach(this);
        } else if (listViewAdapter == null) {
            List<AppFlight> tmpFlight = getFlightsThatIncludeSelectedLegs();
            if (tmpFlight != null) {
                listViewAdapter = new FlightResultAdapter(getActivity(),
                        tmpFlight, CURRENT_LEG, oldRate);
                getListView().setAdapter(listViewAdapter);
            } else {
                getActivity().finish();
            }
        } else if (CURRENT_LEG == 1){
            setEmptyView();
        }
    }



    /**
     * Keys missing from the arguments leave the defaults in place: null ids and CURRENT_LEG -1.
     */
    private void getAllArguments() {
        Bundle extra = getArguments();
        if (extra.containsKey("OUTBOUNDID")) {
            OUTBOUNDID = extra.getString("OUTBOUNDID");
        }

        if (extra.containsKey("RETURNID")) {
            RETURNID = extra.getString("RETURNID");
        }

        if(resultId != null){
            oldRate = (AppRate) extra.getSerializable("rate");
        }
        if (extra.containsKey("CURRENT_LEG")) {
            CURRENT_LEG = extra.getInt("CURRENT_LEG");

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the flag for whether the selected-flight card was showing comes back from the
        // Bundle. Everything else survives through the retained instance.
        if (savedInstanceState != null) {
            displaySelectedFlight = savedInstanceState.getBoolean("selectedFlight");
        }

            //set up buttons
            TextView filter = (TextView) view.findViewById(R.id.text_filter);
            filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The filter screen gets the leg, the already narrowed flights when a leg is
                    // chosen, and the previous filter string. Its answer comes back to
                    // onActivityResult with request code 0.
                    Intent filter = new Intent(getActivity(), FlightOnlyFilterActivity.class);
                    filter.putExtra("CURRENT_LEG",CURRENT_LEG);
                    if(hasChosenAnyFlight()){
                        filter.putExtra("flight",getFlightsThatIncludeSelectedLegs());
                    }
                    filter.putExtra("filter",filterIntent);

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
        // Spinner positions 0 to 3 map directly to the cases in sortResultBy: price, departure,
        // arrival and duration.
        sortSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                sortResultBy(position);

            }



            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(LOG_TAG,"Nothing selected");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // References to the layout's views are kept in fields so later calls can switch between
        // the list and the selected-flight card.
        rootView = inflater.inflate(R.layout.ftt_search_results_flight, container, false);
        flightLayout = (LinearLayout) rootView.findViewById(R.id.selected_flight);
        selectedFlightView = rootView.findViewById(R.id.full);
        headerView = rootView.findViewById(R.id.selected_flight_header);
        // headerText is the same view as showAllFlight. displaySelectedFlight changes its text for
        // the return leg.
        headerText = (TextView) rootView.findViewById(R.id.showAllFlight);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListView();
    }

    /**
     * Runs in onActivityCreated, after the view exists. The header is added before setAdapter,
     * because older Android versions require a ListView header to be added before the adapter is
     * set.
     */
    private void setupListView() {
        resultsListView = getListView();
        if ((resultId != null) && (CURRENT_LEG != 1) && !onRestore) {
            listViewAdapter.clear();
        }
        setHeaderView();
        resultsListView.setAdapter(listViewAdapter);
        // Shows the same selected flight again after recreation, using the retained currentIndex.
        if (displaySelectedFlight) {
            displaySelectedFlight(listViewAdapter.getItem(currentIndex));
        }
    }

    /**
     * The local headerView shadows the field. direction and date point into this inflated list
     * header, while displaySelectedFlight writes into the header inside the layout, which is held
     * by the field.
     */
    private void setHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(
                R.layout.flight_result_header_two_pane, null);
        direction = (TextView) headerView.findViewById(R.id.flight_direction);
        date = (TextView) headerView.findViewById(R.id.flight_date);
        updateHeaderView();
        resultsListView.addHeaderView(headerView);
    }

    /**
     * Sorts by price and moves the spinner to the matching entry so the two agree.
     */
    private void defaultSort() {
        sortResultBy(0);
        sortSpinner.setSelection(0);
    }


    /**
     * Host entry point once leg choices change. It stores the new ids, narrows the flights again,
     * resets the sort to price, and then shows the filter bar and the empty views.
     */
    public void updateParams(String outbound, String inbound, String newResult) {
        OUTBOUNDID = outbound;
        RETURNID = inbound;
        resultId = newResult;
        listViewAdapter.updateFlight(getFlightsThatIncludeSelectedLegs());
        defaultSort(); //make sure cheapest is selected
        // R.id.empty is shown only when no flight is left. For example, with a count of 0 it is
        // VISIBLE, and with any other count it is GONE.
        getView().findViewById(R.id.empty).setVisibility(listViewAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);
        getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    }

    /**
     * Changes the leg on the existing adapter without a server call. If no adapter exists yet, the
     * host activity is finished instead.
     */
    public void updateView(int leg) {
        if(listViewAdapter == null){
            getActivity().finish();
        }else {

            // update current leg
            CURRENT_LEG = leg;
            listViewAdapter.updateLeg(leg);
            listViewAdapter.notifyDataSetChanged();
            updateHeaderView();
        }
    }

    /**
     * Leg 0 shows the departure date, leg 1 shows "Return" and the return date, and any other leg
     * hides the direction and shows the range "from - to". Single-pane layouts also hide the
     * direction and the layout header's divider.
     */
    private void updateHeaderView() {


        Search s = GlobelPrefGetterSetter.getSearchObj(getActivity());
        if (s != null) {
            if (CURRENT_LEG == 0) {
                date.setText(BIUtility.getFlightFormatDate(s.fromDate));
            } else if (CURRENT_LEG == 1) {
                direction.setText("Return");
                date.setText(BIUtility.getFlightFormatDate(s.toDate));
            } else {
                direction.setVisibility(View.GONE);
                date.setText(BIUtility.getFlightFormatDate(s.fromDate)
                        + " - "
                        + BIUtility.getFlightFormatDate(s.toDate));
            }
            if (!getResources().getBoolean(R.bool.has_two_panes)) {
                direction.setVisibility(View.GONE);
                // This headerView is the field, meaning the header in the layout, not the list
                // header inflated in setHeaderView.
                headerView.findViewById(R.id.header_divider).setVisibility(View.GONE);
            }
        }
        // Any exception thrown by screen tracking is printed and swallowed, so a tracking failure
        // does not stop the header update. s may be null here and is still added.
        try {
            List<Object> customDimensionObjectList = new ArrayList<Object>();
            customDimensionObjectList.add(s);
            BIApplication.getInstance().trackScreen(
                    "BookItAnalyticsScreenFlightResults",
                    customDimensionObjectList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoadingDialog() {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage("Searching Flight");
        loadingDialog.setCancelable(false);
    }

    /**
     * Requests "<searchId>/flights" using the stored search id. The second execute argument is the
     * label string sent with the request.
     */
    public void updateSearch() {
        loadingDialog.show();

        String param = GlobelPrefGetterSetter.getSearchId(getActivity())
                + "/flights";
        task = new FTTRestAPI.GetResultsBySearchIdTask(this);
        task.execute(param, "BookItAnalyticsTimingNameFlightResults");
    }

    /**
     * The map keys match the :searchId and :resultId placeholders in the template given to
     * FTTRestAPI.buildURL, and the built endpoint is then handed to the task.
     */
    public void updatePreviousResult() {
        loadingDialog.show();

        String endpoint = ":searchId/flights/:resultId";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("resultId", resultId);
        params.put("searchId", GlobelPrefGetterSetter.getSearchId(getActivity()));
        endpoint = FTTRestAPI.buildURL(endpoint, params);

        task = new FTTRestAPI.GetResultsBySearchIdTask(this);
        task.execute(endpoint, "BookItAnalyticsTimingNamePackageResults");
    }

    /**
     * Hides the list and shows the card for the flight. This needs a stored search object, because
     * s is dereferenced with no null check. The return leg also hides the empty text, relabels the
     * header and shows a book button.
     */
    public void displaySelectedFlight(AppFlight flight) {
        displaySelectedFlight = true;
        resultsListView.setVisibility(View.GONE);
        selectedFlightView.setVisibility(View.VISIBLE);
        renderSelectedFlight(flight);
        Search s = GlobelPrefGetterSetter.getSearchObj(getActivity());
        TextView tv = (TextView) headerView.findViewById(R.id.flight_date);
        tv.setText(BIUtility.getFlightFormatDate(s.fromDate));
        TextView headerDirection = (TextView) headerView.findViewById(R.id.flight_direction);
        headerDirection.setText(CURRENT_LEG == 0 ? "Outbound" : "Return");
        if (CURRENT_LEG == 1) {
            //Custom Header
            getActivity().findViewById(R.id.text_empty).setVisibility(View.GONE);
            tv.setText(BIUtility.getFlightFormatDate(s.toDate));
            headerText.setText("Show All Return Flights");
            // Custom bookit button
            Button b = (Button) selectedFlightView.findViewById(R.id.btn_bookit);
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button sends the adapter item at currentIndex when it is tapped, not the
                    // flight passed to displaySelectedFlight.
                    mCallbacks.onFlightSelected(listViewAdapter.getItem(currentIndex),CURRENT_LEG);
                }
            });
        }
    }

    /**
     * Replaces the card's contents with one rendered cell. Any leg other than 0 is rendered with
     * index 1 and as not outbound, and the rate is looked up by the flight's resultId.
     */
    private void renderSelectedFlight(AppFlight flight) {
        flightLayout.removeAllViewsInLayout();
        AppRate rate =  AppResultData.getInstance().getRate(flight.resultId);

        View resultsCell = FlightSearchResultsCell.renderUI(getActivity(), null, flight, rate,
                CURRENT_LEG == 0 ? 0 : 1, CURRENT_LEG == 0, true, oldRate);
        flightLayout.addView(resultsCell);
    }

    /**
     * On the outbound leg the host is told to reselect. The view then switches back to the list.
     * In previous-result mode both ids are cleared, but the adapter is not rebuilt here.
     */
    public void showAllFlight() {
        if(CURRENT_LEG == 0){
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
     * empty listview for reseting
     */
    public void clear() {
        // Hides every result view and drops the filter and the outbound id. RETURNID is kept.
        selectedFlightView.setVisibility(View.GONE);
        resultsListView.setVisibility(View.GONE);
        getView().findViewById(R.id.filter_layout).setVisibility(View.GONE);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        filterIntent = null;
        OUTBOUNDID = null;
    }

    /**
     * Each case sorts the currently narrowed flights and installs a new adapter. A value outside 0
     * to 3 changes nothing. When a filter string is set, the flights come from the old adapter's
     * filtered data before that adapter is replaced.
     */
    public void sortResultBy(int sort) {


        switch (sort) {
            case 0:
                List<AppFlight> selectedFlights = Sort.FlightByPrice(getFlightsThatIncludeSelectedLegs(), CURRENT_LEG);

                listViewAdapter = new FlightResultAdapter(getActivity(),
                selectedFlights, CURRENT_LEG, oldRate);
                getListView().setAdapter(listViewAdapter);
                break;

            case 1:
                List<AppFlight> list1 = Sort.FlightByDeparture(getFlightsThatIncludeSelectedLegs(),CURRENT_LEG);


                listViewAdapter = new FlightResultAdapter(getActivity(),
                list1, CURRENT_LEG, oldRate);
                getListView().setAdapter(listViewAdapter);
                break;
            case 2:
                List<AppFlight> list2 = Sort.FlightByArrival(getFlightsThatIncludeSelectedLegs(),CURRENT_LEG);
                listViewAdapter = new FlightResultAdapter(getActivity(),
                        list2, CURRENT_LEG, oldRate);
                getListView().setAdapter(listViewAdapter);
                break;
            case 3:
                List<AppFlight> list3 = Sort.FlightByDuration(getFlightsThatIncludeSelectedLegs(),CURRENT_LEG);
                listViewAdapter = new FlightResultAdapter(getActivity(),
                        list3, CURRENT_LEG, oldRate);
                getListView().setAdapter(listViewAdapter);
                break;

        }
    }


    @Override
    public void processResponse(int statusCode, ErrorMessage errorMessage) {
        Log.d(LOG_TAG, "entering processResponse");
        if (statusCode == 200) {
            if(listViewAdapter == null){
                listViewAdapter = new FlightResultAdapter(getActivity(),
                        getFlightsThatIncludeSelectedLegs(), CURRENT_LEG, oldRate);
            } else{
                listViewAdapter.updateFlight(getFlightsThatIncludeSelectedLegs());
            }
            setEmptyView();

            getListView().setAdapter(listViewAdapter);
            sortResultBy(0);
        } else {
            ErrorDialog.showErrorAlert(this.getActivity(),errorMessage.message);
        }

        loadingDialog.dismiss();
    }

    private void setEmptyView() {
        getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    // every flight counts as chosen while no leg has been selected
    private boolean hasChosenLeg(Flight f) {
        boolean result = true;
        if (hasChosenAnyFlight()) {
            result = false;
            List<Flight.FlightLeg> legs = f.legs;
            for (int j = 0; j < legs.size(); j++) {
                Flight.FlightLeg leg = legs.get(j);
                if (leg.id.equals(OUTBOUNDID) || leg.id.equals(RETURNID)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True as soon as either leg id is non-empty. Null and "" both count as not chosen.
     */
    private boolean hasChosenAnyFlight(){
        return !TextUtils.isEmpty(OUTBOUNDID) ||  !TextUtils.isEmpty(RETURNID);
}

    /**
     * Always returns a new list, never the source list itself, so callers can sort or store it
     * without touching AppResultData or the adapter's data.
     */
    private ArrayList<AppFlight> getFlightsThatIncludeSelectedLegs() {
        ArrayList<AppFlight> selectedFlights = new ArrayList<AppFlight>();
        List<AppFlight> allFlightList;
        if(!TextUtils.isEmpty(filterIntent)){
             allFlightList= listViewAdapter.getFilterData();
        }else {
            allFlightList = AppResultData.getInstance().getFightList();
        }

        for (AppFlight f : allFlightList) {
            if (hasChosenLeg(f)) {
                selectedFlights.add(f);
            }
        }
        return selectedFlights;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if ((activity instanceof Callbacks)) {
            if (task != null && task.isRunning) {
                task.attach(this);
            }
            mCallbacks = (Callbacks) activity;
        } else {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        if (position > 0) {
            currentIndex = position - listView.getHeaderViewsCount();
            AppFlight flight = listViewAdapter.getItem(currentIndex);
            if (getResources().getBoolean(R.bool.has_two_panes) && CURRENT_LEG == 1) {
                displaySelectedFlight(flight);
            } else {
                mCallbacks.onFlightSelected(flight, CURRENT_LEG);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (task != null) {
            task.detach();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("selectedFlight", displaySelectedFlight);
    }

    /**
     * Must be implemented by the host activity, as onAttach enforces. onFlightSelected receives
     * the leg index the flight was chosen on.
     */
    public interface Callbacks {
        public void onFlightSelected(AppFlight flight, int leg);

        public void onReselectOutbound();
    }

    @Override
    public void onError(final ErrorMessage errorMessage) {
        ErrorDialog.showErrorAlert(this.getActivity(),errorMessage.message, new ErrorDialog.AfterError(){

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
        if(resultCode == Activity.RESULT_OK && data != null){
            filterIntent = data.getStringExtra("filter");
            if(TextUtils.isEmpty(filterIntent)){
                listViewAdapter.updateFlight(getFlightsThatIncludeSelectedLegs());
            }else {
                // The filter starts from every flight, so its result is narrowed to the chosen legs again.
                listViewAdapter.getFilter().filter(filterIntent, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        listViewAdapter.updateFlight(getFlightsThatIncludeSelectedLegs());
                    }
                });
            }



        }
    }


}
