package com.dralatia.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.Location;
import com.dralatia.helpers.FieldHelper;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

public class AirportSpinner extends LinearLayout implements FTTRestAPI.GetAllLocationsCallback {
    Spinner spn_preferredAirport;
    TextView preferredAirportField;
    /**
     * The adapter and the lists are static, so every AirportSpinner shares them. processResponse
     * notifies the shared adapter.
     */
    static ArrayAdapter<String> airportsAdapter;
    // cached values
    static List<Location> locationList = new ArrayList<Location>();
    static List<String> airports = new ArrayList<String>();
    private static String LOG_TAG = "Airport Spinner";
    Context mContext;
    Location preferredAirportLocation = null;
    /**
     * Static gate that lets only one fetch start across all instances; onError sets it back to
     * true.
     */
    static boolean firstTime = true;

    public AirportSpinner(Context context) {
        super(context);
        mContext = context;
        setupUI();
    }

    public AirportSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupUI();
    }

    public String getAirportCode() {
        return FieldHelper.parseAirportCode(preferredAirportField.getText().toString().trim());
    }

    public Location getPreferredLocation() {
        return preferredAirportLocation;
    }

    /**
     * Selects the first adapter item that contains airportName as a substring, e.g. "JFK" matches
     * the first entry whose text includes it. setSelection fires onItemSelected, which also
     * updates preferredAirportLocation. Does nothing until the shared adapter exists.
     */
    public void setValue(String airportName) {
        if ((preferredAirportField == null) || (airportsAdapter == null))
            return;

        int count = airportsAdapter.getCount();
        int selectedIndex = -1;
        String selectedItem = "";
        if (!TextUtils.isEmpty(airportName)) {
            for (int index = 0; index < count; index++)
            {
                if (airportsAdapter.getItem(index).contains(airportName))
                {
                    selectedIndex = index;
                    selectedItem = airportsAdapter.getItem(index);
                    break;
                }
            }
        }
        // if airport name has not been passed, or cannot be found,
        // leave appropriate value selected in the spinner.
        if (selectedIndex != -1) {
            spn_preferredAirport.setSelection(selectedIndex, true);
        } else {
            spn_preferredAirport.setSelected(false);
        }

        // if airport name has not been passed, or cannot be found,
        // clear the text view.

        preferredAirportField.setText(selectedItem);
    }

    private void setupUI() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.airport_spinner, this, true);

        if (view != null) {

            // The task is created for every instance but executed only while firstTime is set, so
            // only that instance receives processResponse or onError.
            FTTRestAPI.GetAllLocationsTask task = new FTTRestAPI.GetAllLocationsTask(this);
            // Spinner element
            spn_preferredAirport = (Spinner) view.findViewById(R.id.spn_register_preferred_airport);
            preferredAirportField = (TextView) view.findViewById(R.id.register_preferred_airport);

            // Locations are fetched only by the first spinner in the process, or again after a failed
            // fetch. Later spinners reuse the cached static lists.
            if (firstTime) {
                task.execute();
                firstTime=false;
            }


            // Built once over the static airports list; later instances attach this same adapter.
            if (airportsAdapter == null) {
                airportsAdapter = new ArrayAdapter<String>(mContext.getApplicationContext(), android.R.layout.simple_spinner_item, airports);
            }

            // attaching data adapter to spinner
            spn_preferredAirport.setAdapter(airportsAdapter);


            spn_preferredAirport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                    Log.d(LOG_TAG, String.format("onItemSelected, position = %d", position));
                    if (position > 0) {
                        preferredAirportField.setText(parent.getSelectedItem().toString());
                        preferredAirportLocation = locationList.get(position - 1); // adjust for dummy "<none>" item at index 0
                    } else {
                        preferredAirportField.setText("");
                        preferredAirportLocation = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // set listener on the containing LinearLayout
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the layout opens the spinner's dropdown.
                    spn_preferredAirport.performClick();
                }
            });

        }
    }

    /**
     * Runs on the instance that started the fetch: the adapter change reaches every spinner, but
     * only this instance's text field is cleared. An empty response leaves the cached lists
     * untouched.
     */
    @Override
    public void processResponse(int responseCode, ErrorMessage errMsg, List<Location> response) {
        Log.d(LOG_TAG, String.format("GetAllLocations returned %d locations", response.size()));
        if (!response.isEmpty()) {
            Log.d(LOG_TAG, "first airport returned is " + response.get(0));
            airports.clear();
            locationList.clear();
            airports.add("<none>");
            airports.addAll(Location.airportListFromLocationList(response));
            locationList.addAll(response);
            airportsAdapter.notifyDataSetChanged();
            setSelected(false);
            preferredAirportField.setText("");
        }

    }

    @Override
    public void onError(ErrorMessage errMsg) {
        Log.w(LOG_TAG, "onError: " + errMsg.toString());
        firstTime = true;
        // mContext must be an Activity here, or the cast throws.
        ErrorDialog.showErrorAlert((Activity) mContext, errMsg.message);
    }
}
