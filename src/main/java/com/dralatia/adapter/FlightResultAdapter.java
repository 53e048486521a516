/*
 * Lists flight results and filters them on a background thread using a JSON map from filter keys
 * to lists of accepted values. flightList holds the unfiltered flights, and filteredData holds
 * what getCount, getItem and getView show. Each filter run reloads the source from the
 * AppResultData singleton, copies it under mLock, and applies the keys one after another.
 * CURRENT_LEG picks which leg is tested; the value 2 makes the stop filter test legs 0 and 1, and
 * the airline filter test leg 0.
 */
package com.dralatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dralatia.data.FlightLegSegment;
import com.dralatia.data.appResultData.AppFlight;
import com.dralatia.data.appResultData.AppRate;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.views.FlightSearchResultsCell;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlightResultAdapter extends BaseAdapter implements Filterable{

	List<AppFlight> flightList;
	/**
	 * Holds the rows currently displayed; each published filter result replaces it outright.
	 */
	List<AppFlight> filteredData = new ArrayList<AppFlight>();
	
	Context mContext;
	AppResultData appResultData;
	AppFlight flight;
	AppRate rate, oldRate;
	private int CURRENT_LEG = 0;
	ItemFilter flightFilter = new ItemFilter();
	/**
	 * Guards flightList, because performFiltering reads and replaces it off the UI thread while
	 * updateFlight and clear change it on the caller's thread.
	 */
	private final Object mLock = new Object();

	public FlightResultAdapter(Context context, List<AppFlight> flights, int direction, AppRate oldRate) {
		
		mContext = context;
		appResultData = AppResultData.getInstance();
		this.oldRate = oldRate;
		CURRENT_LEG = direction;
		if(flights == null) {
			// With no list given, the flights are taken from the shared result data.
			flightList = appResultData.getFightList();
		}else{
			flightList = flights;
		}
		filteredData.clear();
		filteredData.addAll(flightList);
	}
	
	public List<AppFlight> getFilterData(){
		return filteredData;
	}

	public void updateFlight(List<AppFlight> flights) {
		synchronized (mLock) {
			// The existing list object is cleared and refilled rather than replaced.
			flightList.clear();
			flightList.addAll(flights);
		}
		filteredData.clear();
		filteredData.addAll(flights);
		// The display is reset to all the given flights, which drops any filter applied before.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 		
		flight = filteredData.get(position);
		// The rate is looked up from shared data by the flight's resultId; flight and rate are
		// fields that each bind overwrites.
		rate = appResultData.getRate(flight.resultId);
		
		View vi = null;

		
		// A non-null oldRate selects the renderUI overload that also takes the two false flags and
		// oldRate.
		if (oldRate != null) {
			vi = FlightSearchResultsCell.renderUI(mContext, convertView, flight, rate, CURRENT_LEG, false, false, oldRate);
		} else {
			vi = FlightSearchResultsCell.renderUI(mContext, convertView, flight, rate, CURRENT_LEG);
		}
		return vi;
	}

	public void updateLeg(int direction) {
		CURRENT_LEG = direction;
	}
	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public AppFlight getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the filter changes the rows.
		return position;
	}

	/**
	 * Nothing is notified here, so a bound list view keeps its old rows until the next
	 * notifyDataSetChanged.
	 */
	public void clear() {
		synchronized (mLock) {
			flightList.clear();
		}
		filteredData.clear();
	}
	
	private class ItemFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			List<AppFlight> source;
			synchronized (mLock) {
				// The source is always re-read from the singleton, so flights given only through
				// updateFlight are not the ones filtered here.
				flightList = AppResultData.getInstance().getFightList();
				source = new ArrayList<AppFlight>(flightList);
			}
			FilterResults result = new FilterResults();
	       
	        // An empty constraint restores every flight.
	        if (constraint.length() == 0) {
	            result.count = source.size();
	            result.values = source;
	        } else {
	            
	        	Type type = new TypeToken<Map<String, List<String>>>(){}.getType();
	        	// For example, {"stops":["0","1"],"airlines":["X"]} becomes a map with two keys,
	        	// and each key's list holds the values that pass.
	        	Map<String, List<String>> filter = new Gson().fromJson(constraint.toString(), type);
	           
	            List<AppFlight> resultData = filterResult(source, filter);
				result.values = resultData;
	            result.count =resultData.size();
	        }
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
				
			filteredData = (List<AppFlight>) results.values;
			 // The adapter is notified only when the results carry a non-null list.
			 if(filteredData != null)
				 notifyDataSetChanged();
			
		}
		
		private List<AppFlight> filterResult(List<AppFlight> appFlights, String key, List<String> values){
        	List<AppFlight> filteredData = new ArrayList<AppFlight>(appFlights.size());
        	// For leg 2 the airline filter uses leg 0's segments.
        	int direction = CURRENT_LEG == 2 ? 0 : CURRENT_LEG;
        	
    		for(AppFlight flight : appFlights){

    			// Filter Airlines
    			if(key.equals("airlines")){
    				for(FlightLegSegment segment : flight.legs.get(direction).segments){
    					if(values.contains(segment.getOperatorName())){
    						filteredData.add(flight);
    						// The break stops the loop once one segment's operator matches, so the
    						// flight is added just once.
    						break;
    					}
    				}
    			}
    			
    			// Filter Number Of Stops
    			else if(key.equals("stops")){
    				
    				for(String stop : values){
    					// Stops count as segments minus one; a leg with 3 segments has 2 stops, so
    					// it matches "2".
    					int filterValue = Integer.valueOf(stop);
    					if(CURRENT_LEG == 2){
    						// For leg 2, both legs must have that number of stops.
    						if(filterValue == flight.legs.get(0).segments.size()-1 && 
    								filterValue == flight.legs.get(1).segments.size()-1){
    							filteredData.add(flight);
    						}
    							
    					}else if(filterValue == flight.legs.get(CURRENT_LEG).segments.size()-1){
    						filteredData.add(flight);
    					}
    				}
    			}
    			
    			// Filter Overnight
    			else if(key.equals("overnight")){
    				// Only the first value counts; Boolean.valueOf gives true for "true" in any
    				// case and false for any other text.
    				boolean isOverNight = Boolean.valueOf(values.get(0)); 
    				if(flight.overnight == isOverNight){
    					filteredData.add(flight);
    				}
    			}
    			
    			// Filter Class
    			else if(key.equals("flightClass")){
    				if(values.contains(flight.flightClass)){
    					filteredData.add(flight);
    				}
    			}
    		}
    		// A key matching none of the four branches adds no flights, so the result is empty.
    		return filteredData;
        }
    	
    	/**
    	 * Keys narrow the list one after another, so flights must pass every key, while within one
    	 * key any listed value passes. A null map returns the source unchanged.
    	 */
    	private List<AppFlight> filterResult(List<AppFlight> appFlight, Map<String, List<String>> filters){
    		
    		List<AppFlight> tempFilterData = null;
    		if(filters != null){
    			for(Map.Entry<String, List<String>> entry : filters.entrySet()){
    				if(tempFilterData != null){
    					tempFilterData = filterResult(tempFilterData, entry.getKey(), entry.getValue());
    				}else{
    					tempFilterData = filterResult(appFlight, entry.getKey(), entry.getValue());
    				}
    			}
    		}else{
    			tempFilterData = appFlight;
    		}
    		return tempFilterData;
    	}
	}

	@Override
	public Filter getFilter() {
		return flightFilter;
	}
	
	
}
