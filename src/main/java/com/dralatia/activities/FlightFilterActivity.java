/*
 * Builds a multiple-choice filter screen for a set of flights, with sections for distinct
 * airlines, stop counts, an overnight option and flight classes, all in one merged list. initData
 * gathers the options from the flights in the intent or, failing that, from AppResultData, and
 * populateAdapter lays them out under section headers. restoreCheckedItems must run after the
 * adapters exist: it re-checks choices from a JSON filter string passed in the intent. onClickDone
 * reads the checked positions back into a JSON map keyed by category and returns it as the
 * activity result.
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

/*
 * this class define the actions related to 'result filter' screen at flight
 */
public class FlightFilterActivity extends ListActivity {

    /**
     * Distinct airlines in first-seen order; duplicates are detected by name alone, through
     * Airline.equals.
     */
    private ArrayList<Airline> airlines;
    /**
     * One entry per stop count, from 0 up to the largest number of legs found on any flight.
     */
    private ArrayList<Stops> stopTypes;
    private ArrayList<String> flightClasses;
    /**
     * Always holds exactly one label: "Overnight" if any flight is overnight, otherwise "No
     * Overnight Flights".
     */
    private ArrayList<String> overnights;
    private ArrayList<AppFlight> allFlights;

    FilterItemAdapter<Stops> stopsAdapter;
    FilterItemAdapter<String> flightClassesAdapter;
    FilterItemAdapter<String> overNightsAdapter;
    FilterItemAdapter<Airline> airLinesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        populateAdapter();

        // The intent's filter is applied only on a fresh start; after recreation it is not
        // reapplied.
        if (savedInstanceState == null) {
            String filter = getIntent().getStringExtra("filter");
            restoreCheckedItems(filter);
        }
    }

    /*
     * this method initialize all data
     */
    private void initData() {
        setContentView(R.layout.hotel_filter);
        findViewById(R.id.resetforhotel).setVisibility(View.GONE);

        // Value 2 means round trip, which reads airlines from leg 0; every flight must have the
        // chosen leg, or legs.get throws.
        int CURRENT_LEG = getIntent().getIntExtra("CURRENT_LEG", 0);
        if(CURRENT_LEG == 2) {
            CURRENT_LEG = 0;
        }
        allFlights = (ArrayList<AppFlight>) getIntent().getSerializableExtra("flight");

        if (allFlights == null) {      //Get the flight data from AppResultData Singleton
            allFlights = AppResultData.getInstance().getFightList();
        }

        airlines = new ArrayList<Airline>();
        stopTypes = new ArrayList<Stops>();
        flightClasses = new ArrayList<String>();
        overnights = new ArrayList<String>();

        int maxNumberOfLegs = 0;
        boolean hasOverNightFlights = false;

        // With no flights, airlines and classes stay empty, the overnight label is "No Overnight
        // Flights" and stops holds only a single "Non Stop" entry.
        for (AppFlight flight : allFlights) {
            //Add distinct airline names to the list
            for( FlightLegSegment segment : flight.legs.get(CURRENT_LEG).segments){
                Airline newAirline = new Airline(segment.airlineLogo, segment.getOperatorName());
                // Two operators with the same name but different logos collapse into one entry
                // that keeps the first logo seen.
                if (!airlines.contains(newAirline)) {
                    airlines.add(newAirline);
                }
            }
            //Find the maximum number of legs available for the flights.
            if(flight.legs.size() > maxNumberOfLegs){
                maxNumberOfLegs = flight.legs.size();
            }

            //If at least one flight has an overnight leg, allow filtering
            if (flight.overnight) {
                hasOverNightFlights = true;
            }

            if (!flightClasses.contains(flight.flightClass)) {
                flightClasses.add(flight.flightClass);
            }
        }

        if (hasOverNightFlights) {
            overnights.add("Overnight");
        } else {
            overnights.add("No Overnight Flights");
        }

        // The loop bound is inclusive, so a maximum of 2 legs yields Stops 0, 1 and 2.
        for (int i = 0; i <= maxNumberOfLegs; i++) {
            stopTypes.add(new Stops(i));
        }
    }

    /**
     * Expects the JSON produced by buildFilterString. Each section header takes one list position,
     * so for 3 airlines, 3 stop types and 1 overnight label the layout is: airlines at positions 1
     * to 3, stops at 5 to 7, overnight at 9 and classes from 11. These offsets follow the section
     * order in populateAdapter.
     */
    private void restoreCheckedItems(String input) {
        if (!TextUtils.isEmpty(input)) {
            Type type = new TypeToken<Map<String, List<String>>>() {
            }.getType();
            Map<String, List<String>> checkedItems = new Gson().fromJson(input,
                    type);
            for (Map.Entry<String, List<String>> entry : checkedItems.entrySet()) {
                List<String> items = entry.getValue();
                String category = entry.getKey();

                for (String item : items) {
                    if (category.equals("airlines")) {
                        // Position 0 is the Airlines header.
                        int offset = 1;
                        int size = airLinesAdapter.getCount();
                        for( int i = 0; i < size; i++ ){
                            if( airLinesAdapter.getItem(i).airlineName.equals(item)){
                                getListView().setItemChecked( offset + i, true);
                            }
                        }

                    } else if (category.equals("stops")) {
                        //offset is the starting position of Stops section
                        int offset = airLinesAdapter.getCount()+2;
                        int size = stopsAdapter.getCount();

                        for( int i = 0; i < size; i++ ){
                            // Stop items must be decimal counts; otherwise Integer.valueOf throws
                            // NumberFormatException.
                            if(stopsAdapter.getItem(i).count == Integer.valueOf(item).intValue()){
                                getListView().setItemChecked( offset + i, true);
                            }
                        }
                    } else if (category.equals("flightClass")) {
                        //offset is the starting position of Class section
                        int offset = airLinesAdapter.getCount() + stopsAdapter.getCount() + overNightsAdapter.getCount() + 4;
                        int size = flightClassesAdapter.getCount();

                        for( int i = 0; i < size; i++ ){
                            if(flightClassesAdapter.getItem(i).equals(item)){
                                getListView().setItemChecked( offset + i, true);
                            }
                        }
                    } else if (category.equals("overnight")) {
                        //offset is the starting position of Overnight section
                        int offset = airLinesAdapter.getCount() + stopsAdapter.getCount() + 3;
                        int size = overNightsAdapter.getCount();

                        for( int i = 0; i < size; i++ ){
                            // "true" (in any case) selects the "Overnight" label; any other text
                            // selects "No Overnight Flights".
                            if(overNightsAdapter.getItem(i).equals((Boolean.valueOf(item).booleanValue()?"Overnight":"No Overnight Flights"))){
                                getListView().setItemChecked( offset + i, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the filter as the "filter" extra; an empty string means nothing is checked.
     */
    public void onClickDone(View view) {
        Intent filter = new Intent();
        filter.putExtra("filter", buildFilterString());
        setResult(RESULT_OK, filter);
        finish();
    }

    private String buildFilterString() {
        // The array can also hold positions that were unchecked, so each entry's value is tested
        // below.
        SparseBooleanArray checkIndexes = getListView().getCheckedItemPositions();

        //associate each user's choice with the option name
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();

        List<String> airline = new ArrayList<String>();
        List<String> stops = new ArrayList<String>();
        List<String> fClass = new ArrayList<String>();

        int size = checkIndexes.size();
        for (int i = 0; i < size; i++) {
            if (checkIndexes.valueAt(i)) {
                int index = checkIndexes.keyAt(i);
                Object item = getListView().getItemAtPosition(index);
                if (item instanceof Airline) {
                    airline.add(((Airline)item).airlineName);
                } else if (item instanceof Stops) {
                    int selectedOptionCount = ((Stops) item).count;
                    stops.add(String.valueOf(selectedOptionCount));
                } else if( item instanceof String){
                    String text = (String)item;
                    // Plain strings are either class names or the overnight label; any text that
                    // is not a known class is read as the overnight label.
                    if( flightClasses.contains(text)){
                        fClass.add(text);
                    }
                    else{
                        // The overnight entry goes into the map immediately, so in the
                        // LinkedHashMap's order it comes before airlines, stops and class.
                        boolean value = text.equals("Overnight")?true:false;
                        List<String> overNight = new ArrayList<String>(1);
                        overNight.add(String.valueOf(value));
                        map.put("overnight", overNight);
                    }
                }
            }
        }
        //Only add the option that is selected. If the size is 0, none of the options were selected
        if (airline.size() > 0) {
            map.put("airlines", airline);
        }
        if (stops.size() > 0) {
            map.put("stops", stops);
        }
        if (fClass.size() > 0) {
            map.put("flightClass", fClass);
        }

        // An empty result is treated by restoreCheckedItems as no filter, because it checks with
        // TextUtils.isEmpty.
        if (map.size() > 0)
            return new Gson().toJson(map);
        else
            return "";
    }

    /**
     * This method configures the adapter.
     */
    private void populateAdapter() {
        // The order in which sections and headers are added fixes the list positions that
        // restoreCheckedItems computes; if the order changes, those offsets must change too.
        FlightFilterAdapter adapter = new FlightFilterAdapter();

        adapter.addView( buildSectionHeader("Airlines"));
        airLinesAdapter = new FilterItemAdapter<Airline>( this, android.R.layout.simple_list_item_multiple_choice, airlines);
        adapter.addAdapter(airLinesAdapter);

        adapter.addView( buildSectionHeader( "Stops"));
        stopsAdapter = new FilterItemAdapter<Stops>(this, android.R.layout.simple_list_item_multiple_choice, stopTypes);
        adapter.addAdapter(stopsAdapter);

        adapter.addView( buildSectionHeader("Overnight"));
        overNightsAdapter = new FilterItemAdapter<String>( this, android.R.layout.simple_list_item_multiple_choice, overnights);
        adapter.addAdapter(overNightsAdapter);

        adapter.addView(buildSectionHeader("Class"));
        flightClassesAdapter = new FilterItemAdapter<String>( this, android.R.layout.simple_list_item_multiple_choice, flightClasses);
        adapter.addAdapter(flightClassesAdapter);

        setListAdapter(adapter);
    }

    private TextView buildSectionHeader( String label){
        TextView tv = new TextView(this);
        tv.setText(label);
        tv.setBackgroundColor(getResources().getColor(R.color.DarkGray));
        tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tv.setTextColor(Color.WHITE);
        return tv;
    }

    /**
     * Two airlines count as equal when their names match; the logo is ignored.
     */
    class Airline {
        public String logo;
        public String airlineName;

        public Airline(String logo, String airlineName) {
            this.logo = logo;
            this.airlineName = airlineName;
        }

        @Override
        public String toString() {
            // Returns the name alone.
            return this.airlineName;
        }

        @Override
        public boolean equals(Object o) {
            Airline air = (Airline) o;

            return air.airlineName.equals(this.airlineName);
        }

    }

    /**
     * The label is "Non Stop" for 0; other counts use the plural stop resource, formatted with the
     * count.
     */
    class Stops{
        public int count;

        public Stops(int count) {
            this.count = count;
        }

        @Override
        public String toString(){
            return count == 0 ? "Non Stop" : getResources().getQuantityString(R.plurals.stop, count,count);
        }
    }

    /**
     * This class defines a structure of the adapter.
     */
    class FlightFilterAdapter extends MergeAdapter{

    }
}
