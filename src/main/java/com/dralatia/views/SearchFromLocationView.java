/*
 * Departure-location autocomplete field that puts the preferred airport and the last known nearest
 * airport ahead of any search results. The constructor reads the hotelOnly flag from XML and fills
 * the list at once. assembleLocList rebuilds locList, and updateAdapter copies it into the
 * adapter. Both refreshLocList and reduceAdapterToMinimumContents reset the suggestions to just
 * these defaults.
 */
package com.dralatia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.dralatia.activities.R;
import com.dralatia.data.Location;
import com.dralatia.utilities.BIUtility;

import java.util.List;

public class SearchFromLocationView extends SearchLocationView {
	private static final String LOG_TAG = "SearchFromLocationView";

	boolean hotelOnly;

	public SearchFromLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SearchFromLocationView, 0, 0);
		// Reads the first attribute of the SearchFromLocationView styleable as hotelOnly,
		// defaulting to false.
		hotelOnly = a.getBoolean(0, false);
		a.recycle();

		// always populate with prefered airport
		assembleLocList(null);
		updateAdapter();
	}

	// refreshes the suggested airports
	public void refreshLocList() {
		Log.d(LOG_TAG, "in refreshLocList");
		reduceAdapterToMinimumContents();
	}

	@Override
	protected void assembleLocList(List<Location> locationList) {
		Log.d(LOG_TAG, "in assembleLocList");
		// The list is rebuilt from scratch, so earlier search results are dropped on each call.
		locList.clear();
		Location preferedLoc = BIUtility.getPreferredAirportLocation();
		if (preferedLoc != null) {
			Log.d(LOG_TAG, "have preferred airport, adding to locList");
			if(hotelOnly){
				// For hotel-only searches the display text is cut before the first "(", e.g.
				// "Boston (BOS)" becomes "Boston".
				int index = preferedLoc.display.indexOf("(");
				
				if (index >= 0) {
					preferedLoc.display =  preferedLoc.display.substring(0,index).trim();
				}
			}
			locList.add(preferedLoc);

		}
		Location lastKnownNearest = BIUtility.getLastKnownNearestAirport();
		if (lastKnownNearest != null) {
			Log.d(LOG_TAG, "have lastKnownNearest airport, adding to locList");
			locList.add(lastKnownNearest);
		}
		// Search results always follow the preferred and nearest airports.
		if (locationList != null) {
			locList.addAll(locationList);
		}
		Log.d(LOG_TAG, "locList assembled, # entries = " + locList.size());
	}

	// Keep only the data which should be populated into locList on initial view
	// show
	@Override
	protected void reduceAdapterToMinimumContents() {
		Log.d(LOG_TAG, "in reduceAdapterToMinimumContents");
		assembleLocList(null);
		updateAdapter();
	}

}
