/*
 * Hosts the flight result lists for the outbound leg, the return leg or a round trip, walks the
 * user through choosing flights, then opens FTTPackageSummary. On phones, a segmented toggle
 * switches the current leg and a single fragment container is reused. On two-pane tablets, the
 * result list and the detail pane sit side by side. Fragments report each choice through
 * onFlightSelected, which records the leg id and the flight, then either shows the other leg or,
 * once both legs or a round trip are chosen, stores the result id and moves on. CURRENT_LEG and
 * bookedFlight survive recreation through onSaveInstanceState; selectedLegIds does not.
 */
package com.dralatia.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.data.Flight;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppRate;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.fragments.FlightsOnlyFragment;
import com.dralatia.utilities.BIHUiHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;

public class FlightOnlyActivity extends AbstractTCSearchActivity implements FlightsOnlyFragment.Callbacks{
    private static final String LOG_TAG = "FlightListActivity";
    private int containerId;
    
    FlightsOnlyFragment resultFragment;
   
    /**
     * Indexed by OUTBOUND and RETURN; both ids are passed to every new fragment as arguments.
     */
    String [] selectedLegIds = new String[2];
    
    private final int OUTBOUND = 0;
    private final int RETURN = 1;
    
    /**
     * Holds 0 for outbound, 1 for return, or the literal 2 for round trip.
     */
    private int CURRENT_LEG = OUTBOUND;

    /**
     * Keyed by leg; a missing or null value means that leg has not been chosen yet.
     */
    private HashMap<Integer,Flight> bookedFlight= new HashMap<Integer, Flight>();
    private boolean isMultiPanel;
    
    /**
     * While true, the first phone fragment is not added to the back stack; it becomes false after
     * recreation.
     */
    boolean isFirstTime=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_result_layout);
        
        /** making sure if we have 2 screen width on tablet */
        isMultiPanel = getResources().getBoolean( R.bool.has_two_panes);
        /** define the working fragment ID */
        if( isMultiPanel) {
            // The tablet's first list goes into the result pane; onStart then points containerId
            // at the detail pane for later fragments.
            containerId = R.id.fragment_flight_result;
        }
        else{
            containerId = R.id.fragment_container;
        }
        setupUI();

        if (savedInstanceState != null) {
        	isFirstTime=false;
            CURRENT_LEG = savedInstanceState.getInt("CURRENT_LEG");
            bookedFlight.put(OUTBOUND,(Flight)savedInstanceState.getSerializable("OUTBOUNDID"));
            bookedFlight.put(RETURN,(Flight)savedInstanceState.getSerializable("RETURNID"));
        }
        else{
            CURRENT_LEG= OUTBOUND;
            if( isMultiPanel) {
                // Phones show nothing here, because onStart calls showFlightResult on every start.
                showFlightResult();
            }
        }
    }

    private void setupUI() {
        View moreInfo = findViewById( R.id.moreInfo);
        moreInfo.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                BIHUiHelper.showHideFees(getApplicationContext(), v);
            }
        });

        /** create toggle into single panel */
        if( !isMultiPanel ) {
            SegmentedGroup toggle = (SegmentedGroup) findViewById( R.id.hotelResultToggle);
            toggle.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch( group.getCheckedRadioButtonId() ){
                        case R.id.roundtrip:
                            // Round trip has no named constant and uses 2 throughout.
                            CURRENT_LEG = 2;
                            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction",
                                    "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelRoundTrip", null);
                            break;
                        case R.id.outbound:
                            CURRENT_LEG = OUTBOUND;
                            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction",
                                    "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelOutbound", null);
                            break;
                        case R.id.inbound:
                            CURRENT_LEG = RETURN;
                            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction",
                                    "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelReturn", null);
                            break; 
                    }
                    // Runs on every toggle change, including the programmatic setChecked in
                    // processFlightOnPhone, which is how the phone moves to the other leg.
                    showFlightResult();
                }
            });
        }
    }

    /*
     * 'onClick' method handle all related actions for 'show/hide'
     * in flight detail views
     */
    public void onShowHideFees(View view) {
        BIHUiHelper.showHideFees(getApplicationContext(), view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if( isMultiPanel) {
            // From here on, new tablet fragments (the return list) replace the detail pane.
            containerId = R.id.fragment_flight_detail;
        }
        else {
            showFlightResult();
        }

    }

    private void showFlightResult(){
        // Each leg gets its own tag, so an existing fragment for that leg is found and reused
        // instead of created.
        String  TAG = null;
        switch (CURRENT_LEG) {
            case OUTBOUND:
                TAG =  "OUTBOUND_FLIGHT";
                break;
            case RETURN:
                TAG =  "RETURN_FLIGHT";
                break;
            case 2:
                TAG = "ROUND_TRIP";
                break;
        }
        FlightsOnlyFragment rFragment = (FlightsOnlyFragment) getFragmentManager().findFragmentByTag(TAG);
        if( rFragment == null) {
            /* the Fragment is determined after the intent called.
            * So we extract the payload and pass it to the Fragment
             */
            if (TextUtils.isEmpty(GlobelPrefGetterSetter.getResultId(this)))
                rFragment = FlightsOnlyFragment.newInstance();
            else
                rFragment = FlightsOnlyFragment.newInstance(GlobelPrefGetterSetter.getResultId(this));
            Bundle args = new Bundle();
            /* define the current leg */
            args.putInt( "CURRENT_LEG", CURRENT_LEG);
            args.putString("OUTBOUNDID",selectedLegIds[OUTBOUND]);
            args.putString("RETURNID",selectedLegIds[RETURN]);
            // The rate extra is set on this intent only for a round trip, in onFlightSelected.
            args.putSerializable("rate", getIntent().getSerializableExtra("rate"));
            rFragment.setArguments( args);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace( containerId, rFragment , TAG);
            // The first phone fragment and all tablet fragments stay off the back stack.
            if( !isMultiPanel && !isFirstTime){
                transaction.addToBackStack(TAG);
            }
            transaction.commit();
        }
        else{
            // The tablet pushes both current leg ids into the existing fragment; the phone only
            // switches which leg it shows.
            if( isMultiPanel){
                //Update the view immediately.
                rFragment.updateParams(selectedLegIds[OUTBOUND], selectedLegIds[RETURN], GlobelPrefGetterSetter.getResultId(this));
            }
            else{
                rFragment.updateView(CURRENT_LEG);
            }
        }
    }

    @Override
    public void onFlightSelected(AppFlight flight, int leg) {
        //*Get the rate related to the flight selected.
        AppRate rate = AppResultData.getInstance().getRate(flight.resultId);
        if (leg == 2) {
            CURRENT_LEG = 2;
        } else if (leg == OUTBOUND) {
            CURRENT_LEG = OUTBOUND;

            if (isMultiPanel) {
                View evt = findViewById(R.id.text_empty);
                evt.setVisibility(View.GONE);
            }

        } else {
            //The flight has been selected via 'Return FlightList'
            CURRENT_LEG = RETURN;

            if (isMultiPanel) {
                View evt = findViewById(R.id.text_empty);
                evt.setVisibility(View.GONE);
            }
        }

        if (CURRENT_LEG != 2) {

            // For example, choosing an outbound flight stores flight.legs.get(0).id in
            // selectedLegIds[0].
            selectedLegIds[CURRENT_LEG] = flight.legs.get(CURRENT_LEG).id;

            bookedFlight.put(CURRENT_LEG, flight);

            if (isMultiPanel) {
                processFlightOnTablet(flight);
            } else {
                processFlightOnPhone(flight);
            }

        } else {//Round trip selection, where the rate is proceeded based on the round trip.
            // nextActivity copies every extra of this intent, so the rate travels to the summary
            // screen.
            getIntent().putExtra("rate", rate);

            finishFlightSelection(flight);
        }

    }

    /**
     * The outbound leg is checked first, so choosing a return flight before any outbound sends the
     * user back to the outbound list. When only the return leg is missing, the chosen outbound is
     * shown large and the return list opens in the detail pane. When both legs are booked, the
     * flow finishes.
     */
    private void processFlightOnTablet( AppFlight flight){

        if (bookedFlight.get(OUTBOUND) == null) {
            CURRENT_LEG = OUTBOUND;
            showFlightResult();
            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction",
                    "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelOutbound", null);
        } else if( bookedFlight.get( RETURN) == null) {
            /**
             * This block will be used to process return flight
             */
            CURRENT_LEG = RETURN;
            /** show in large view */
            FlightsOnlyFragment fragment = (FlightsOnlyFragment) getFragmentManager().findFragmentByTag("OUTBOUND_FLIGHT");
            // Assumes the outbound fragment exists under its tag, as created when the tablet
            // starts.
            fragment.displaySelectedFlight(flight);
            showFlightResult();
            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction",
                    "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelReturn", null);

        } else {
            finishFlightSelection(flight);
        }
    }

    /**
     * Checking the other leg's radio button fires the toggle listener, which shows that leg's
     * list; once both legs are booked, the flow finishes.
     */
    private void processFlightOnPhone(AppFlight flight){
        switch (CURRENT_LEG) {
            case OUTBOUND:
                if (bookedFlight.get(RETURN) == null) {
                    RadioButton rb = (RadioButton) findViewById(R.id.inbound);
                    rb.setChecked(true);
                } else {
                    finishFlightSelection(flight);
                }
                break;
            case RETURN:
                if (bookedFlight.get(OUTBOUND) == null) {
                    RadioButton rb = (RadioButton) findViewById(R.id.outbound);
                    rb.setChecked(true);
                } else {
                    finishFlightSelection(flight);
                }
                break;
        }
    }

    /**
     * The result id is kept in preferences and the flight in this intent, so both reach the next
     * screen.
     */
    private void finishFlightSelection(AppFlight flight ){
        GlobelPrefGetterSetter.setResultId(this, flight.resultId);
        getIntent().putExtra("flight", flight);
        getIntent().putExtra("flightId", flight.id);
        nextActivity();
    }
    
    /**
     * Empties the return list and shows the empty-state text, then forgets both choices.
     */
    @Override
    public void onReselectOutbound() {
        FlightsOnlyFragment fragment = (FlightsOnlyFragment) getFragmentManager().findFragmentByTag("RETURN_FLIGHT");
        if(   fragment!=null ){
            fragment.clear();
            View evt = findViewById(R.id.text_empty);
            evt.setVisibility(View.VISIBLE);
        }
        resetSelection();
    }
    
    private void resetSelection(){
        bookedFlight.clear();
        selectedLegIds[OUTBOUND] = "";
        selectedLegIds[RETURN] = "";
    }

    /**
     * Starts the summary with all of this intent's extras, sets both preference flags to "false",
     * and finishes this activity.
     */
    private void nextActivity(){

        Intent intent = new Intent();
        intent.putExtras( getIntent());
        GlobelPrefGetterSetter.setSPECIALCHEK(this, "false");
        GlobelPrefGetterSetter.setHANDLEITINARYORIENTATION(this, "false");
        intent.setClass(getApplicationContext(), FTTPackageSummary.class );
        startActivity( intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState);
        outState.putInt("CURRENT_LEG", CURRENT_LEG);
        // onCreate reads these flights back under the same keys.
        outState.putSerializable("OUTBOUNDID",  bookedFlight.get(OUTBOUND));
        outState.putSerializable("RETURNID",  bookedFlight.get(RETURN));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity on a phone clears any earlier choices; on both layouts one
        // back stack entry is popped.
        if( !isMultiPanel ) {
        	resetSelection();
        }
        getFragmentManager().popBackStack();
    }
}
