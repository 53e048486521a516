/*
 * Shows locations as text rows built by Location.displayListFromLocationList, while keeping the
 * Location list alongside so each row view carries, in a LocationHolder tag, the id of the
 * location at the same position. addAll keeps both lists in step by replacing them together.
 */
package com.dralatia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dralatia.data.Location;

import java.util.Collection;
import java.util.List;

public class LocationAdapter extends ArrayAdapter {
	List<Location> locationList;

	public LocationAdapter(Context context, int resource, List<Location> objects) {
		super(context, resource, Location.displayListFromLocationList(objects));
		locationList = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		LocationHolder holder = (LocationHolder) view.getTag();
		if (holder == null) {
			holder = new LocationHolder();
			view.setTag(holder);
		}
		try {
			// Sets the id only when position lies inside locationList; the catch logs any failure
			// instead of breaking the row.
			if (locationList != null && locationList.size() > 0 && position < locationList.size()) {
				holder.id = locationList.get(position).id;
			}
		} catch (Throwable ex) {
			Log.e("LocationAdapter", "populate holder", ex);
		}
		return view;
	}
	
	@Override
	public void addAll(Collection collection) {
		// The collection must be a List of Location. It replaces locationList, and its display
		// strings replace the adapter's entries.
		locationList = (List<Location>) collection;
		super.clear();
		super.addAll(Location.displayListFromLocationList(locationList));
	}
	
	public static class LocationHolder {
		public String id;
	}

}
