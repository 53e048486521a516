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
import com.dralatia.fragments.FlightsListFragment;
import com.dralatia.utilities.BIHUiHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;

/**
 * A class is used to show flight results.
 * It holds the {@link FlightsListFragment} and used both in tablet and
 * mobile.
 *
 */

public class FlightsListActivity extends AbstractTCSearchActivity
                        implements FlightsListFragment.Callbacks{

	private static final String LOG_TAG = "FlightListActivity";

    /**
     * Legs are 0 outbound and 1 return. The literal 2 stands for round trip throughout.
     */
    private final int OUTBOUND = 0;
    private final int RETURN = 1;
	private int CURRENT_LEG = OUTBOUND;

	private boolean isMultiPanel;
	private int containerId;

	/**
	 * Indexed by leg, 0 or 1.
	 */
	String []  selectedLegIds = new String[2];
	FlightsListFragment resultFragment;
	private HashMap<Integer, Flight> bookedFlight = new HashMap<Integer, Flight>();


    /**
     * The first fragment shown on a phone is not put on the back stack.
     */
    boolean isFirstTime = true;

    /**
     * Set when the next screen is started, so onRestart can tell a return from it apart.
     */
    private boolean startedNextScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_result_layout);

		isMultiPanel = getResources().getBoolean(R.bool.has_two_panes);
		containerId = isMultiPanel ? R.id.fragment_flight_result
									: R.id.fragment_container;

		setupUI();

		if (savedInstanceState != null) {
            isFirstTime = false;
			CURRENT_LEG = savedInstanceState.getInt("CURRENT_LEG");
			// Either entry may be null if that leg was not yet chosen.
			bookedFlight.put(0, (Flight) savedInstanceState.getSerializable("OUTBOUNDID"));
			bookedFlight.put(1, (Flight) savedInstanceState.getSerializable("RETURNID"));

		} else {
			CURRENT_LEG = OUTBOUND;
			// On a phone, onStart shows the result, so it is only needed here for the tablet.
			if (isMultiPanel) {
				showFlightResult();
			}
		}
	}

	/**
	 * Setup UI and need registration for click listenre
	 */
	private void setupUI() {
		View moreInfo = findViewById(R.id.moreInfo);
		moreInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BIHUiHelper.showHideFees(getApplicationContext(), v);
			}
		});

		if(!isMultiPanel) {
			SegmentedGroup toggle = (SegmentedGroup) findViewById(R.id.hotelResultToggle);
			toggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					 switch (group.getCheckedRadioButtonId()) {
	                    case R.id.outbound:
	                        CURRENT_LEG = OUTBOUND;
	                        BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction" , "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelOutbound", null);
	                        break;
	                    case R.id.inbound:
	                        CURRENT_LEG = RETURN;
	                        BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction" , "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelReturn", null);
	                        break;
	                    case R.id.roundtrip:
	                        CURRENT_LEG = 2;
	                        BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction" , "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelRoundTrip", null);
	                        break;
	                    }
					// Runs for every toggle change, including setChecked calls from
					// processFlightOnPhone.
					showFlightResult();
				}
			});
		}
	}

	public void onShowHideFees(View view) {
		BIHUiHelper.showHideFees(getApplicationContext(), view);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isMultiPanel) {
			// The first list goes into fragment_flight_result from onCreate, which runs before
			// this. Later fragments on a tablet are placed in the detail pane.
			containerId = R.id.fragment_flight_detail;
		} else {
			showFlightResult();
		}
	}

	/**
	 * This method will create a {@link FlightsListFragment} object if
	 * it is not added in fragment manager, otherwise reuse it and update
	 * view or reload data based on current leg.
	 */
	private void showFlightResult() {
		// Each leg has its own fragment tag, so an already added fragment is reused and not
		// recreated.
		String TAG = null;
		switch(CURRENT_LEG) {
			case OUTBOUND:
				TAG = "OUTBOUND_FLIGHT";
				break;
			case RETURN:
				TAG = "RETURN_FLIGHT";
				break;
			case 2:
				TAG = "ROUND_TRIP";
				break;
		}

		FlightsListFragment rFragment = (FlightsListFragment) getFragmentManager().findFragmentByTag(TAG);
		if (rFragment == null) {
			// Without a previous result id, the fragment is created with no id.
			if (TextUtils.isEmpty(GlobelPrefGetterSetter.getPreviousResultId(this))) {
				rFragment = FlightsListFragment.newInstance();
			} else {
				rFragment = FlightsListFragment.newInstance(GlobelPrefGetterSetter.getPreviousResultId(this));
			}

			Bundle b = new Bundle();
			b.putInt("CURRENT_LEG", CURRENT_LEG);
			b.putString("OUTBOUNDID", selectedLegIds[0]);
			b.putString("RETURNID", selectedLegIds[1]);
            b.putSerializable("rate", getIntent().getSerializableExtra("rate"));

            rFragment.setArguments(b);

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(containerId, rFragment, TAG);
			// From the second fragment on, a phone puts each one on the back stack so Back returns
			// to the previous leg.
			if (!isMultiPanel && !isFirstTime) {
				transaction.addToBackStack(TAG);
			}

			transaction.commit();

		} else {
            if (isMultiPanel) {
			    rFragment.updateParams(selectedLegIds[0], selectedLegIds[1],
				       GlobelPrefGetterSetter.getPreviousResultId(this));
            }
            else {
                rFragment.updateView(CURRENT_LEG);
            }
		}
	}

	/**
	 * Stores the selected leg and continues with the other leg, or finishes
	 * the selection when a round trip or both legs are chosen.
	 *
	 * @param flight
	 * @param leg
	 */
	@Override
	public void onFlightSelected(AppFlight flight, int leg) {
        // rate is only used in the round-trip branch.
        AppRate rate = AppResultData.getInstance().getRate(flight.resultId);
		if (leg == 2) {
			CURRENT_LEG = 2;
		} else if (leg == OUTBOUND) {
			CURRENT_LEG = OUTBOUND;
			if (isMultiPanel) {
				findViewById(R.id.text_empty).setVisibility(View.GONE);		// hiding select
			}
		} else {
			CURRENT_LEG = RETURN;
			if (isMultiPanel) {
				findViewById(R.id.text_empty).setVisibility(View.GONE);		// hiding select
			}
		}

		if (CURRENT_LEG != 2) {
			// The leg number is used both as an array index and as an index into flight.legs.
			selectedLegIds[CURRENT_LEG] = flight.legs.get(CURRENT_LEG).id;
			bookedFlight.put(CURRENT_LEG, flight); // needed by onSaveInstanceState to get back previous setup

			if (isMultiPanel) {
				processFlightOnTablet(flight);
			} else {
				processFlightOnPhone(flight);
			}
		} else {
            // Put into this intent so that nextActivity copies it along with the other extras.
            getIntent().putExtra("rate", rate);
			finishFlightSelection(flight);
		}
	}

	/**
	 * Process flight on tablet based on current leg, after save flight details,
	 * if both inbound and outbound flights are booked, finish the selection,
	 * otherwise show the leg that is still missing.
	 *
	 * @param flight
	 */
	private void processFlightOnTablet(AppFlight flight) {
		// check if outbound flight is selected or not
		if (bookedFlight.get(OUTBOUND) == null) {
			CURRENT_LEG = OUTBOUND;
            showFlightResult();
            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction" , "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelOutbound", null);

        } else if (bookedFlight.get(RETURN) == null) {
            CURRENT_LEG = RETURN;

			// Display outbound flight, but not take away from activity
			FlightsListFragment f = (FlightsListFragment) getFragmentManager().findFragmentByTag("OUTBOUND_FLIGHT");
			f.displaySelectedFlight(flight);

			showFlightResult();
            BIApplication.getInstance().trackEvent("BookItAnalyticsEventCategoryUserInteraction" , "BookItAnalyticsEventActionFlightLegChoice", "BookItAnalyticsEventLabelReturn", null);

        } else {
			// Both outbound and inbound flights are selected, continue result
            finishFlightSelection(flight);
		}
	}

	/**
	 * Process flight on phone based on current leg, after save flight details,
	 * if both inbound and outbound flights are booked, finish the selection,
	 * otherwise switch to the leg that is still missing.
	 *
	 * @param flight
	 */
	private void processFlightOnPhone(AppFlight flight) {
		switch(CURRENT_LEG) {
			case OUTBOUND:
				if (bookedFlight.get(RETURN) == null) {
					RadioButton rb = (RadioButton) findViewById(R.id.inbound);
					// setChecked fires the toggle listener, which switches CURRENT_LEG and shows
					// that leg's list.
					rb.setChecked(true);

				} else
					finishFlightSelection(flight);
				break;

			case RETURN:
				if (bookedFlight.get(OUTBOUND) == null) {
					RadioButton rb = (RadioButton) findViewById(R.id.outbound);
					rb.setChecked(true);

				} else
					finishFlightSelection(flight);
				break;

		}
	}

	/**
	 * finish flight selection actions
	 */
	private void finishFlightSelection(AppFlight flight) {
		GlobelPrefGetterSetter.setResultIdChange(this, flight.resultId);
		getIntent().putExtra("flight", flight);
		getIntent().putExtra("flightId", flight.id);

        nextActivity();
    }

	/**
	 * User want to reselect outbound, reset all required white flight
	 * return back to outbound view
	 */
	@Override
	public void onReselectOutbound() {
		FlightsListFragment f = (FlightsListFragment) getFragmentManager().findFragmentByTag("RETURN_FLIGHT");
		if (f != null) {
			f.clear();
			findViewById(R.id.text_empty).setVisibility(View.VISIBLE);
		}

		resetSelection();
	}

    /**
     * Reset the flight selection and go back into original.
     */
    private void resetSelection() {
        bookedFlight.clear();
        // Set to empty strings, not null, and these are passed on to fragments as is.
        selectedLegIds[0] = "";
        selectedLegIds[1] = "";
    }

	/**
	 * To process the next activity within the flow.
     */
	private void nextActivity(){

		Intent i = new Intent();
		// Carries every extra of this intent, including flight, flightId and rate.
		i.putExtras(getIntent());
        GlobelPrefGetterSetter.setSPECIALCHEK(this, "true");
        GlobelPrefGetterSetter.setHANDLEITINARYORIENTATION(this, "false");
        i.setClass(getApplicationContext(), FTTPackageSummary.class);
        startedNextScreen = true;
        startActivity(i);
        finish();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("CURRENT_LEG", CURRENT_LEG);
        // The keys say ID but hold the booked Flight objects that onCreate reads back.
        outState.putSerializable("OUTBOUNDID", bookedFlight.get(0));
        outState.putSerializable("RETURNID", bookedFlight.get(1));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!startedNextScreen) {
            return;
        }
        startedNextScreen = false;
        if (!isMultiPanel) {
            // Coming back from the next screen on a phone starts the selection over and pops one
            // back stack entry.
            resetSelection();
        }

        getFragmentManager().popBackStack();
    }
}
