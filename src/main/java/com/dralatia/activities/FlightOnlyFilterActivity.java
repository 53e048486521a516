/*
 * Builds a multi-choice filter screen for flight results and returns the checked choices to the
 * caller as JSON. initData gathers distinct airlines for one leg, a range of stop counts, a single
 * overnight entry and the distinct flight classes. populateAdapter stacks these in one merged
 * list, each under a header view, and restoreCheckedItems re-checks rows from the incoming
 * "filter" extra. onClickDone rebuilds that same JSON shape from the checked rows. The position
 * offsets in restoreCheckedItems depend on the section order and header count in populateAdapter,
 * and initData must run before populateAdapter, which must run before the restore.
 */
package com.dralatia.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.dralatia.adapter.FilterItemAdapter;
import com.dralatia.data.FlightLegSegment;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppResultData;
import com.commonsware.cwac.merge.MergeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * For Flight only search.
 */
public class FlightOnlyFilterActivity extends ListActivity {
    private ArrayList<String> flightClasses;
    private ArrayList<Airline> airlines;
    /**
     * One entry per possible stop count, from 0 up to the largest number of legs seen in any
     * flight.
     */
    private ArrayList<Stops> stopTypes;
    /**
     * Always holds exactly one entry: "Overnight" if any flight is overnight, otherwise "No
     * Overnight Flights".
     */
    private ArrayList<String> overnights;
    private ArrayList<AppFlight> allFlights;
    /**
     * These section adapters are kept so restoreCheckedItems can look up rows and use their counts
     * to work out where each section starts in the merged list.
     */
    FilterItemAdapter<Airline> airLinesAdapter;
    FilterItemAdapter<Stops> stopsAdapter;
    FilterItemAdapter<String> overNightsAdapter;
    FilterItemAdapter<String> flightClassesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        populateAdapter();
        // The incoming filter is applied only on first creation, so a recreated activity does not
        // re-apply it over the list's current checks.
        if (savedInstanceState == null) {
            restoreCheckedItems(getIntent().getStringExtra("filter"));
        }
    }

    private void initData() {
        setContentView(R.layout.hotel_filter);
        // The shared hotel filter layout is reused, and its reset control is hidden.
        findViewById(R.id.resetforhotel).setVisibility(View.GONE);

        // a round trip (2) is filtered on the outbound leg (0)
        int CURRENT_LEG = getIntent().getIntExtra("CURRENT_LEG", 0);
        if (CURRENT_LEG == 2)
            CURRENT_LEG = 0;

        // Flights come from the "flight" extra, or from the shared result list when that extra is
        // absent.
        allFlights = (ArrayList<AppFlight>) getIntent().getSerializableExtra("flight");
        if (allFlights == null) {
            allFlights = AppResultData.getInstance().getFightList();
        }

        airlines = new ArrayList<Airline>();
        stopTypes = new ArrayList<Stops>();
        flightClasses = new ArrayList<String>();
        overnights = new ArrayList<String>();

        int maxNumberOfLegs = 0;
        boolean hasOverNightFlights = false;

        // populated airlines, stops, overnights, flight classes
        for (AppFlight flight : allFlights) {
            // Only segments of the selected leg add airlines. Airline.equals compares names only,
            // so two segments with the same operator name but different logos produce one entry
            // that keeps the first logo.
            for (FlightLegSegment segment : flight.legs.get(CURRENT_LEG).segments) {
                Airline newAirline = new Airline(segment.airlineLogo, segment.getOperatorName());
                if (!airlines.contains(newAirline))
                    airlines.add(newAirline);
            }

            // This counts legs per flight, not segments, and the result sets how many stop options
            // are offered.
            if (flight.legs.size() > maxNumberOfLegs)
                maxNumberOfLegs = flight.legs.size();

            if (flight.overnight)
                hasOverNightFlights = true;

             // Classes are kept distinct, in the order they first appear.
             if (!flightClasses.contains(flight.flightClass))
                flightClasses.add(flight.flightClass);
        }

        if (hasOverNightFlights) {
            overnights.add("Overnight");
        } else {
            overnights.add("No Overnight Flights");
        }

        //hardcode stop types based on the maxNumberOfLegs
        for (int i = 0; i <= maxNumberOfLegs; i++) {
            // The loop bound is inclusive: a maximum of 2 legs yields Stops 0, 1 and 2, which is
            // three rows.
            stopTypes.add(new Stops(i));
        }
    }

    /**
     * The result extra holds an empty string when nothing is checked, and restoreCheckedItems
     * treats that as no filter.
     */
    public void onClickDone(View view) {
        Intent filter = new Intent();
        filter.putExtra("filter", buildFilterString());
        setResult(RESULT_OK, filter);
        finish();
    }

    /**
     * Parses a JSON map from category to a list of values. For each value, it scans that
     * category's adapter and checks the matching row at list position i + offset, where the offset
     * skips the rows of earlier sections and one header per section. For example, with 3 airlines,
     * 3 stop options and 1 overnight entry: airlines start at 1, stops at 3+2=5, the overnight
     * entry is at 3+3+3=9, and classes start at 3+3+1+4=11.
     */
    private void restoreCheckedItems(String input) {
        if (!TextUtils.isEmpty(input)) {
            Type type = new TypeToken<Map<String, List<String>>>(){}.getType();
            Map<String, List<String>> checkedItems = new Gson().fromJson(input, type);

            for (Map.Entry<String, List<String>> entry : checkedItems.entrySet()) {
                List<String> items = entry.getValue();
                String category = entry.getKey();
                for (String item : items) {
                    int offset = 1;
                    int size = 0;

                    if (category.equals("airlines")) {
                        size = airLinesAdapter.getCount();
                        for (int i = 0; i < size; i++) {
                            if (airLinesAdapter.getItem(i).airlineName.equals(item))
                                getListView().setItemChecked(i + offset, true);
                        }
                    } else if (category.equals("stops")) {
                        offset = airLinesAdapter.getCount() + 2;
                        size = stopsAdapter.getCount();
                        for (int i = 0; i < size; i++) {
                            // The stored value is the stop count written as text by
                            // buildFilterString.
                            if (stopsAdapter.getItem(i).count == Integer.valueOf(item))
                                getListView().setItemChecked(i + offset, true);
                        }
                    } else if (category.equals("flightClass")) {
                        offset = airLinesAdapter.getCount() + stopsAdapter.getCount() + overNightsAdapter.getCount() + 4;
                        size = flightClassesAdapter.getCount();
                        for (int i = 0; i < size; i++) {
                            if (flightClassesAdapter.getItem(i).equals(item))
                                getListView().setItemChecked(i + offset, true);
                        }
                    } else if (category.equals("overnight")) {
                        offset = airLinesAdapter.getCount() + stopsAdapter.getCount() + 3;
                        size = overNightsAdapter.getCount();
                        for (int i = 0; i < size; i++) {
                            // The stored "true" or "false" is mapped back to the row label.
                            // Boolean.valueOf accepts "true" in any letter case, and anything else
                            // selects the no-overnight label.
                            if (overNightsAdapter.getItem(i).equals(Boolean.valueOf(item) ? "Overnight" : "No Overnight Flights"))
                                getListView().setItemChecked(i + offset, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads each checked list position, asks the list for the item at that position and sorts it
     * by its type. An Airline adds its name, a Stops adds its count, and a String is a class if
     * flightClasses contains it, otherwise the overnight choice. Empty categories are left out of
     * the map.
     */
    private String buildFilterString() {
        SparseBooleanArray checkIndexes = getListView().getCheckedItemPositions();
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        List<String> airline = new ArrayList<String>();
        List<String> stops = new ArrayList<String>();
        List<String> fClass = new ArrayList<String>();

        int size = checkIndexes.size();
        for (int i = 0; i < size; i++) {
            // The checked-positions array can also hold false entries, so each value is tested.
            if (checkIndexes.valueAt(i)) {
                int index = checkIndexes.keyAt(i);
                Object o = getListView().getItemAtPosition(index);

                if (o instanceof Airline)
                    airline.add(((Airline) o).airlineName);
                else if (o instanceof Stops)
                    stops.add(String.valueOf(((Stops) o).count));
                else if (o instanceof String) {
                    String text = (String) o;
                    // Class membership is tested first, so a class label equal to an overnight
                    // label would be recorded as a class.
                    if (flightClasses.contains(text)) {
                        fClass.add(text);
                    } else {
                        boolean value = text.equals("Overnight");
                        List<String> overnight = new ArrayList<String>(1);
                        overnight.add(String.valueOf(value));
                        // The overnight key is put during the loop while the other keys are added
                        // after it, so in this ordered map it comes first, as in
                        // {"overnight":["true"],"airlines":["A"]}.
                        map.put("overnight", overnight);
                    }
                }
            }
        }
        if (airline.size() > 0)
            map.put("airlines", airline);
        if (stops.size() > 0)
            map.put("stops",stops);
        if (fClass.size() > 0)
            map.put("flightClass", fClass);
        // An empty string means "no filter", matching the TextUtils.isEmpty check in
        // restoreCheckedItems.
        return map.size() > 0 ? new Gson().toJson(map) : "";
    }

    class Stops {
        public int count;

        public Stops (int stopCount) {
            count = stopCount;
        }

        @Override
        public String toString() {
            // Zero stops reads "Non Stop". Other counts come from the plural resource, with the
            // count passed as the format argument.
            return count == 0 ? "Non Stop" : getResources().getQuantityString(R.plurals.stop, count, count);
        }
    }

    class Airline {
        public String logo;
        public String airlineName;
        public Airline (String logo, String name) {
            this.logo = logo;
            this.airlineName = name;
        }

        @Override
        public String toString() {
            return this.airlineName;
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses the airline name alone, and the duplicate check in initData relies on
            // this.
            Airline air = (Airline) o;
            return air.airlineName.equals(this.airlineName);
        }
    }

    /**
     * Adds nothing to MergeAdapter.
     */
    class FlightFilterAdapter extends MergeAdapter {
    }

    /**
     * The section order and the one header view before each section fix the row positions that
     * restoreCheckedItems computes. Reordering sections or adding rows here means changing those
     * offsets too.
     */
    private void populateAdapter() {
        FlightFilterAdapter adapter = new FlightFilterAdapter();

        adapter.addView(buildSectionHeader("Airlines"));
        airLinesAdapter = new FilterItemAdapter<Airline>(
                this,
                android.R.layout.simple_list_item_multiple_choice,
                airlines);
        adapter.addAdapter(airLinesAdapter);

        adapter.addView(buildSectionHeader("Stops"));
        stopsAdapter = new FilterItemAdapter<Stops>(
                this,
                android.R.layout.simple_list_item_multiple_choice,
                stopTypes);
        adapter.addAdapter(stopsAdapter);

        adapter.addView(buildSectionHeader("Overnight"));
        overNightsAdapter = new FilterItemAdapter<String>(
                this,
                android.R.layout.simple_list_item_multiple_choice,
                overnights);
        adapter.addAdapter(overNightsAdapter);

        adapter.addView(buildSectionHeader("Class"));
        flightClassesAdapter = new FilterItemAdapter<String>(
                this,
                android.R.layout.simple_list_item_multiple_choice,
                flightClasses);
        adapter.addAdapter(flightClassesAdapter);

        setListAdapter(adapter);
    }

    /**
     * Creates a plain text header row on a dark gray background with medium white text.
     */
    private TextView buildSectionHeader(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setBackgroundColor(getResources().getColor(R.color.DarkGray));
        tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tv.setTextColor(Color.WHITE);
        return tv;
    }
}
