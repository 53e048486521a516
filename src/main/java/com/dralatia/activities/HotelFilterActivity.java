/*
 * Presents a hotel filter screen (star rating, guest rating, price range, amenities, areas) and
 * returns the choice to the caller as a query-string fragment plus a Bundle in the result Intent.
 * Amenities and areas are fetched one after the other: the amenities callback starts the areas
 * request, and the areas callback builds the screen. The static lists cache those results, so a
 * later open with an unchanged search builds the screen at once. One HotelFilterAdapter joins the
 * section views, two FilterItemAdapters showing three items at first, and View More/Less buttons.
 * Checks live in the ListView's choice positions, which later steps map back to items.
 */
package com.dralatia.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.adapter.FilterItemAdapter;
import com.dralatia.adapter.HotelFilterAdapter;
import com.dralatia.data.Amenities;
import com.dralatia.data.Areas;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.Rate;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.BIUtility;
import com.dralatia.utilities.ErrorDialog;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.gartario.widget.MultiSlider;

public class HotelFilterActivity extends ListActivity {
	/**
	 * Used as View ids of the two footer buttons and as the switch cases in their click handler.
	 */
	private static final int BTN_AMENITIES = 2;
	private static final int BTN_AREAS = 5;
	RatingBar starRating;
	SeekBar guestRating;
	TextView guestRatingText;
	TextView lowPrice;
	TextView highPrice;
	MultiSlider priceRating;
	HotelFilterAdapter adapter = null;
	
	FilterItemAdapter<Amenities> amenitiesAdapter;
	FilterItemAdapter<Areas> areasAdapter;
	
	/**
	 * Static, so the fetched lists are shared by every instance and outlive the activity. onCreate
	 * reuses them when the search has not changed.
	 */
	static ArrayList<Amenities> amenitiesList = new ArrayList<Amenities>();
	static ArrayList<Areas> areasList = new ArrayList<Areas>();
	
	/**
	 * Sorts the amenities response, then chains the areas request for the same search id. The
	 * screen is only built once both lists have arrived.
	 */
	FTTRestAPI.GetFilterTask amenitiesTask = new FTTRestAPI.GetFilterTask(new FTTRestAPI.GetFilterCallback() {
		
		@Override
		public void onError(ErrorMessage message) {
			HotelFilterActivity.this.onError(message);
		}
		
		@Override
		public void processResponse(Object param) {
			// A response can arrive after onDestroy. Touching the dialog or views then would act
			// on a finished activity, so it is dropped.
			if(destroyed) {
				return;
			}
			amenitiesList = (ArrayList<Amenities>)param;
			
			Collections.sort(amenitiesList);
			
			String u = GlobelPrefGetterSetter.getSearchId(HotelFilterActivity.this) + "/areas";
			
			areasTask.execute(u,"BookItAnalyticsTimingNameAreasResults");
		}
	});
	
	FTTRestAPI.GetFilterTask areasTask = new FTTRestAPI.GetFilterTask(new FTTRestAPI.GetFilterCallback() {
		
		@Override
		public void onError(ErrorMessage message) {
			HotelFilterActivity.this.onError(message);
		}
		
		@Override
		public void processResponse(Object param) {
			if(destroyed) {
				return;
			}
			// Last step of the fetch chain. It dismisses the dialog, inflates the layout, and
			// fills each section with at most three items (7 areas shows 3, 2 shows both). It then
			// builds the list and clears the search-changed flag so the next open uses the cache.
			areasList = (ArrayList<Areas>)param;
			
			Collections.sort(areasList);
			
			loadingDialog.dismiss();
			setContentView(R.layout.hotel_filter);
			
			amenitiesAdapter.clear();
			areasAdapter.clear();
			
			amenitiesAdapter.addAll(amenitiesList.size() >= 3 ? amenitiesList.subList(0, 3) : amenitiesList);
			areasAdapter.addAll(areasList.size() >= 3 ? areasList.subList(0, 3) : areasList);
			
			populateAdapter();
			GlobelPrefGetterSetter.setSearchChanged(HotelFilterActivity.this,"false");
		}
	});
	
	ProgressDialog loadingDialog;
	
	/**
	 * Set in onDestroy and checked by both fetch callbacks and onError.
	 */
	boolean destroyed = false;
	
	/**
	 * Not cancelable, so the user cannot leave the half-built screen while the chained requests
	 * run.
	 */
	void createLoadingDialog(String message){
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Phones are locked to portrait; tablets keep any orientation.
		if(!getResources().getBoolean(R.bool.isTablet))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		String u;
		
		// A changed search always refetches both lists, whatever saved state exists.
		if (GlobelPrefGetterSetter.getSearchChanged(this).equalsIgnoreCase("true")) {
			u = GlobelPrefGetterSetter.getSearchId(this) + "/amenities";
			createLoadingDialog("Loading ...");
			loadingDialog.show();
			
			amenitiesAdapter = new FilterItemAdapter<Amenities>(this,
					android.R.layout.simple_list_item_multiple_choice, amenitiesList);
			
			areasAdapter = new FilterItemAdapter<Areas>(this,
					android.R.layout.simple_list_item_single_choice, areasList);
			
			amenitiesTask.execute(u,"BookItAnalyticsTimingNameAreasResults");
		}
		else{
			// With no saved instance state this is a fresh open. The starting Intent's "filter"
			// extra (the bundle built by getSavedFilterChoice(false)) carries the previous checks.
			if(savedInstanceState == null || savedInstanceState.getBundle("filter") == null){
				u = GlobelPrefGetterSetter.getSearchId(this) + "/amenities";
				
				// Both cached lists must be non-empty; if either is empty, both are fetched again.
				if(amenitiesList.size() > 0 && areasList.size() > 0) {
					setContentView(R.layout.hotel_filter);
					
					amenitiesAdapter = new FilterItemAdapter<Amenities>(this,
							android.R.layout.simple_list_item_multiple_choice, new ArrayList <Amenities>());
					amenitiesAdapter.addAll(amenitiesList.size() >= 3 ? amenitiesList.subList(0, 3) : amenitiesList);
					
					areasAdapter = new FilterItemAdapter<Areas>(this,
							android.R.layout.simple_list_item_single_choice, new ArrayList <Areas>());
					areasAdapter.addAll(areasList.size() >= 3 ? areasList.subList(0, 3) : areasList);
					
					// The extra may be absent. restorePreviouslySelectedFilter then only builds
					// the list.
					restorePreviouslySelectedFilter(getIntent().getBundleExtra("filter"));
					
					// Skips the fetch below because the cache already served the screen.
					return;
				}
				
				createLoadingDialog("Loading ...");
				loadingDialog.show();
				
				amenitiesAdapter = new FilterItemAdapter<Amenities>(this,
						android.R.layout.simple_list_item_multiple_choice, amenitiesList);
				
				areasAdapter = new FilterItemAdapter<Areas>(this,
						android.R.layout.simple_list_item_single_choice, areasList);
				
				amenitiesTask.execute(u,"BookItAnalyticsTimingNameAreasResults");
			} else {
				// Recreation after onSaveInstanceState: the layout and sections are rebuilt from
				// the saved bundle without any request.
				setContentView(R.layout.hotel_filter);
				
				restoreActivity(savedInstanceState.getBundle("filter"));
			}
		}
	}
	
	/**
	 * Builds the list, restores widget values, then re-checks the items the caller handed back. A
	 * checked item outside the three shown is appended to its adapter first, so it has a row to
	 * check. Rows are matched by toString(), not by identity.
	 */
	private void restorePreviouslySelectedFilter(final Bundle savedResponse) {
		populateAdapter();
		
		if(savedResponse != null) {
			restoreWidgetsValue(savedResponse);
			
			ListView lv = getListView();
			
			List<String> checkedItems = new ArrayList<String>();
			
			if(savedResponse.containsKey("checkedAmenities")) {
				List<Amenities> checkedAmenities = savedResponse.getParcelableArrayList("checkedAmenities");
				for(Amenities a : checkedAmenities) {
					checkedItems.add(a.toString());
					if(!amenitiesAdapter.getValues().contains(a)) {
						amenitiesAdapter.add(a);
					}
				}
			}
			
			if(savedResponse.containsKey("checkedAreas")) {
				List<Areas> checkedAreas = savedResponse.getParcelableArrayList("checkedAreas");
				
				for(Areas a : checkedAreas) {
					checkedItems.add(a.toString());
					if(!areasAdapter.getValues().contains(a)) {
						areasAdapter.add(a);
					}
				}
			}
			
			int size = lv.getCount();
			
			// Starts at 2 because position 0 is the ratings header view and 1 is the "Amenities"
			// section header.
			for(int count = 2 ; count < size ; count++) {
				if(checkedItems.contains(lv.getItemAtPosition(count).toString())) {
					lv.setItemChecked(count, true);
				}
			}
		}
	}
	
	/**
	 * Each key is optional and applied only when present.
	 */
	private void restoreWidgetsValue(Bundle onRestore) {
		//Widgets
		if(onRestore.containsKey("starRating")) {
		  starRating.setRating(onRestore.getInt("starRating"));
		}
		if(onRestore.containsKey("guestRating")) {
		  guestRating.setProgress(onRestore.getInt("guestRating"));
		}
		if(onRestore.containsKey("lowPrice")) {
			if(onRestore.containsKey("lowPriceText")){
				// A saved "Any" is mapped to the current sentinel floor(min)-1 rather than the
				// stored int, so it still reads as "Any" if the price bounds changed. Example: min
				// 79.5 gives 78, which is below 79.
				if(onRestore.getString("lowPriceText").equalsIgnoreCase("Any")){
					String lowprice = BIUtility.getMinPrice();
					if(lowprice != null)
					{
						priceRating.getThumb(0).setValue((int) Math.floor(Double.parseDouble(lowprice)) - 1);
					}else{
						priceRating.getThumb(0).setValue(onRestore.getInt("lowPrice"));
					}
				}else{
					priceRating.getThumb(0).setValue(onRestore.getInt("lowPrice"));
				}
			}else{
				priceRating.getThumb(0).setValue(onRestore.getInt("lowPrice"));
			}
		}
		if(onRestore.containsKey("highPrice")) {
			if(onRestore.containsKey("highPriceText")){
				// Same idea for the upper end. Max 312.2 gives ceil 313 + 1 = 314, which is above
				// 313, so the label shows "Any".
				if(onRestore.getString("highPriceText").equalsIgnoreCase("Any")){
					String highprice = BIUtility.getMaxPrice();
					if(highprice != null)
					{
						priceRating.getThumb(1).setValue((int) Math.ceil(Double.parseDouble(highprice)) + 1);
					}else{
						priceRating.getThumb(1).setValue(onRestore.getInt("highPrice"));
					}
				}else{
					Log.e("FilterLog", "1highPrice : " + onRestore.getInt("highPrice"));
					priceRating.getThumb(1).setValue(onRestore.getInt("highPrice"));
				}
			}else{
				priceRating.getThumb(1).setValue(onRestore.getInt("highPrice"));
			}
		}
	}
	
	/**
	 * Refills the static caches only when they are empty, as after the process was recreated. The
	 * adapters take the saved full section contents, which may be expanded past three. Then the
	 * list, widgets and footer labels are restored in that order, so the labels match the
	 * contents.
	 */
	private void restoreActivity(Bundle onRestore) {

		if(amenitiesList.isEmpty() && onRestore.containsKey("amenitiesList")) {
			amenitiesList = onRestore.getParcelableArrayList("amenitiesList");
		}
		if(areasList.isEmpty() && onRestore.containsKey("areasList")) {
			areasList = onRestore.getParcelableArrayList("areasList");
		}
		if(onRestore.containsKey("amenities")) {
			ArrayList<Amenities> tmpList = onRestore.getParcelableArrayList("amenities");
			amenitiesAdapter = new FilterItemAdapter<Amenities>(this, android.R.layout.simple_list_item_multiple_choice,
					tmpList);
		}
		if(onRestore.containsKey("areas")) {
			ArrayList<Areas> tmpAreas = onRestore.getParcelableArrayList("areas");
			areasAdapter = new FilterItemAdapter<Areas>(this, android.R.layout.simple_list_item_single_choice, tmpAreas);
		}
		
		populateAdapter();
		
		restoreWidgetsValue(onRestore);
		
		if(onRestore.containsKey("btnAmenities")) {
			// These sections are the same keys used in getSavedFilterChoice. Change them
			// together.
			Button bAmenities = (Button)getListView().getItemAtPosition(adapter.getPositionForSection(HotelFilterAdapter.BTN_AMENITIES));
			bAmenities.setText(onRestore.getString("btnAmenities"));
		}
		if(onRestore.containsKey("btnAreas")) {
			Button bAreas = (Button)getListView().getItemAtPosition(adapter.getPositionForSection(HotelFilterAdapter.BTN_AREAS));
			bAreas.setText(onRestore.getString("btnAreas"));
		}
	}
	
	/**
	 * Plain coloured label placed above each section.
	 */
	private TextView buildSectionHeader(String sectionName) {
		TextView section = new TextView(this);
		section.setText(sectionName);
		
		section.setBackgroundColor(getResources().getColor(R.color.DarkGray));
		section.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		section.setTextColor(Color.WHITE);
		
		return section;
	}
	
	/**
	 * The footer button's text doubles as its state. onClick compares it to pick the direction,
	 * and the label is saved and restored with the instance state.
	 */
	static final String VIEW_MORE = "View More...";
	static final String VIEW_LESS = "View Less...";
	/**
	 * The id passed in picks which section the button toggles. It is set after the listener
	 * because it is only read when a click arrives.
	 */
	private Button buildFooterView(final String text, int id) {
		
		final Button result = new Button(this);
		result.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		result.setTextColor(getResources().getColor(R.color.BookIt_green));
		result.setText(text);
		result.setGravity(Gravity.LEFT);
		
		result.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case BTN_AMENITIES:
				{
					int offsetSectionPosition = adapter.getPositionForSection(HotelFilterAdapter.AMENITIES_LIST);
					if(result.getText().equals(VIEW_MORE)) {
						BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
								.setCategory("Results Filter")
								.setAction("Hotel Amenities: View More") 
								.setLabel("Show More Filters").setValue(0).build());
						// Expanding swaps in the full source list while keeping checks. The label
						// flips first, so the next click collapses.
						result.setText(VIEW_LESS);
						viewMoreCheckedItems(getListView().getCheckedItemPositions(),
								amenitiesAdapter, amenitiesList, offsetSectionPosition + 1);
					} else {
						result.setText(VIEW_MORE);
						viewLessCheckedItems(getListView().getCheckedItemPositions(),
								amenitiesAdapter, amenitiesList, offsetSectionPosition);
					}
					break;
				}
				case BTN_AREAS:
				{
					int offsetSectionPosition = adapter.getPositionForSection(HotelFilterAdapter.AREAS_LIST);
					if(result.getText().equals(VIEW_MORE)) {
						BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
								.setCategory("Results Filter")
								.setAction("Hotel Areas: View More") 
								.setLabel("Show More Filters").setValue(0).build());
						result.setText(VIEW_LESS);
						viewMoreCheckedItems(getListView().getCheckedItemPositions(),
								areasAdapter, areasList, offsetSectionPosition);
					} else {
						result.setText(VIEW_MORE);
						viewLessCheckedItems(getListView().getCheckedItemPositions(),
								areasAdapter, areasList, offsetSectionPosition + 1);
					}
					break;
				}
				}
			}
		});
		result.setId(id);
		return result;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Object obj = getListView().getItemAtPosition(position);
		
		Log.e("FilterLog", "Object: " + (obj == null ? null : obj.getClass()));
		
		if(obj instanceof Areas) {
			Log.e("FilterLog", "View: " + v.getClass());
			if(v instanceof CheckedTextView) {
				Log.e("FilterLog", "Check: " + ((CheckedTextView) v).isChecked());
				if(((CheckedTextView) v).isChecked()) {
					//Uncheck other items
					
					ArrayList<Areas> areaListLocal = new ArrayList<Areas>();
					// Copies the adapter's current items, so reloading it in applySingleSelect
					// keeps the same rows.
					for(int i = 0; i < areasAdapter.getCount(); i++){
						areaListLocal.add(areasAdapter.getItem(i));
					}     
					
					applySingleSelect(getListView().getCheckedItemPositions(), areasAdapter, areaListLocal);
					
					getListView().setItemChecked(position, true);
					// Any failure while building or sending the analytics event is swallowed, so a
					// click never fails because of tracking.
					try
					{
						BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
								.setCategory("Results Filter")
								.setAction("Hotel Areas") 
								.setLabel("Areas").setValue(Long.valueOf(((Areas) getListView().getItemAtPosition(position)).getID())).build());
					}
					catch (Exception e)
					{
					}
				} else {
					getListView().setItemChecked(position, false);
				}
			}
		}else if(obj instanceof Amenities){
			if(v instanceof CheckedTextView) {
				try
				{
					BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
							.setCategory("Results Filter")
							.setAction("Hotel Amenities") 
							.setLabel("Amenities").setValue(Long.valueOf(((Amenities) obj).getCode())).build());
				}
				catch (Exception e)
				{
				}
			}
		}
		
		// Any list click means the screen no longer matches a plain reset.
		reset = false;
	}
	
	/**
	 * Keeps only checked Amenities, clears all choices, reloads arrayAdapter from sourceList, then
	 * re-checks the kept objects by their position in the combined adapter. The net effect is to
	 * uncheck every area.
	 */
	private void applySingleSelect(SparseBooleanArray checked, ArrayAdapter arrayAdapter, List sourceList) {
		
		List checkedItems = new ArrayList();
		
		int s = checked.size();
		for(int i=0;i<s;i++) {
			// The array can hold false entries for rows that were unchecked, so each value is
			// tested.
			if(checked.valueAt(i)) {
				int key = checked.keyAt(i);
				Object obj = getListView().getItemAtPosition(key);
				if(obj instanceof Amenities) {
					checkedItems.add(obj);
				}
			}
		}
		getListView().clearChoices();
		
		arrayAdapter.clear();
		arrayAdapter.addAll(sourceList);
		arrayAdapter.notifyDataSetChanged();
		
		s = checkedItems.size();
		for(int i=0;i<s;i++) {
			int index=adapter.getPosition(checkedItems.get(i));
			getListView().setItemChecked(index,true);
		}
		
	}
	
	/**
	 * Captures the checked objects before the adapter grows. Adding items shifts positions, so
	 * checks are restored by object, not by index.
	 */
	private void viewMoreCheckedItems(SparseBooleanArray checked, ArrayAdapter arrayAdapter, List sourceList, int offset) {
		
		List checkedItems = new ArrayList();
		
		int s = checked.size();
		for(int i=0;i<s;i++) {
			if(checked.valueAt(i)) {
				int key = checked.keyAt(i);
				Object obj = getListView().getItemAtPosition(key);
				if(obj instanceof Areas || obj instanceof Amenities) {
					checkedItems.add(obj);
				}
			}
		}
		getListView().clearChoices();
		
		arrayAdapter.clear();
		arrayAdapter.addAll(sourceList);
		arrayAdapter.notifyDataSetChanged();
		
		s = checkedItems.size();
		for(int i=0;i<s;i++) {
			int index=adapter.getPosition(checkedItems.get(i));
			getListView().setItemChecked(index,true);
		}
		
	}
	
	/**
	 * Collapses a section to its first three items plus any checked item beyond them, so a checked
	 * choice never disappears. An item counts when its index from the offset is 3 or more.
	 * Example: key 9, offset 4 gives index 5, which is appended.
	 */
	private void viewLessCheckedItems(SparseBooleanArray checked, ArrayAdapter arrayAdapter, List sourceList, int offset) {
		
		List checkedItems = new ArrayList();
		
		List currentCheckedList = new ArrayList();
		
		int s = checked.size();
		for(int i=0;i<s;i++) {
			if(checked.valueAt(i)) {
				int key = checked.keyAt(i);
				checkedItems.add(getListView().getItemAtPosition(key));
				
				int check = checked.keyAt(i) - offset;
				
				if(check > 2 && check < sourceList.size())
				{
					currentCheckedList.add(sourceList.get(check));
				}
			}
		}
		
		
		arrayAdapter.clear();
		arrayAdapter.addAll(sourceList.size() >= 3 ? sourceList.subList(0, 3) : sourceList);
		
		arrayAdapter.addAll(currentCheckedList);
		arrayAdapter.notifyDataSetChanged();
		// Choices are cleared only after the adapter changes, then re-applied from the captured
		// objects. Checks in the other section are restored too.
		getListView().clearChoices();
		
		s = checkedItems.size();
		for(int i=0;i<s;i++) {
			int index=adapter.getPosition(checkedItems.get(i));
			getListView().setItemChecked(index,true);
		}
		
	}
	
	/**
	 * The order of addView/addAdapter calls fixes the section numbers read through
	 * getPositionForSection. The ratings widgets are a ListView header, not part of this adapter.
	 */
	private void populateAdapter() {
		adapter = new HotelFilterAdapter();
		
		getListView().addHeaderView(buildFilterRatings());
		
		//Amenities
		adapter.addView(buildSectionHeader("Amenities"));
		adapter.addAdapter(amenitiesAdapter);
		adapter.addView(buildFooterView(VIEW_MORE, BTN_AMENITIES));
		
		//Areas
		adapter.addView(buildSectionHeader("Areas"));
		adapter.addAdapter(areasAdapter);
		adapter.addView(buildFooterView(VIEW_MORE, BTN_AREAS));
		
		setListAdapter(adapter);
	}
	
	/**
	 * Inflates the rating and price widgets and assigns their fields. This must run before
	 * restoreWidgetsValue, buildFilterString or getSavedFilterChoice read them.
	 */
	private View buildFilterRatings() {
		View filterRatings = LayoutInflater.from(this).inflate(R.layout.hotel_filter_subitems, null);
		
		TextView starRatingText = (TextView)filterRatings.findViewById(R.id.star_rating_text);
		
		starRating = (RatingBar)filterRatings.findViewById(R.id.star_rating);
		starRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
						.setCategory("Results Filter")
						.setAction("Filter by Star Rating") 
						.setLabel("Star Rating").setValue((long) rating).build());

				
				// 5 stars has no suffix, 0 clears the text, and 1–4 add "or higher" (on its own
				// line on tablets).
				int r = (int)rating;
				
				if (r == 5) {
					starRatingText.setText(getResources().getQuantityString(R.plurals.star, r, r, ""));
				} else if (r == 0) {
					starRatingText.setText("");
				} else {
					if(!getResources().getBoolean(R.bool.isTablet))
					starRatingText.setText(getResources().getQuantityString(R.plurals.star, r, r, " or higher"));
					else
						starRatingText.setText(getResources().getQuantityString(R.plurals.star, r, r, "\n or higher"));
				}
				
				reset = false;
			}
		});
		
		guestRatingText = (TextView)filterRatings.findViewById(R.id.guest_rating_text);
		guestRating = (SeekBar)filterRatings.findViewById(R.id.guest_rating);
		guestRating.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
						.setCategory("Results Filter")
						.setAction("Filter by Guest Rating") 
						.setLabel("Guest Rating").setValue(progress).build());

				
				// The label shows half the progress. Progress 20 reads "10.0", and 7 reads "3.5"
				// plus "or higher".
				if (progress == 20) {
					guestRatingText.setText(String.valueOf(progress * 0.5));
				} else if(progress == 0){
					guestRatingText.setText("Any");
				}
				else{
					guestRatingText.setText(String.valueOf(progress * 0.5) + "\n or higher");
				}
				reset = false;
			}
		});
		
		lowPrice = (TextView)filterRatings.findViewById(R.id.price_low_text);
		highPrice = (TextView)filterRatings.findViewById(R.id.price_high_text);
		
		priceRating = (MultiSlider)filterRatings.findViewById(R.id.range_slider);
		
		final String lowprice = BIUtility.getMinPrice();
		final String highprice = BIUtility.getMaxPrice();
		
		// The slider range is widened by one past floor(min) and ceil(max), so the end positions
		// mean "Any". Example: 79.5..312.2 gives 78..314. Without both bounds, the layout's range
		// is kept.
		if(lowprice!=null && highprice!=null){
			priceRating.setMin((int) Math.floor(Double.parseDouble(lowprice)) - 1);
			priceRating.setMax((int) Math.ceil(Double.parseDouble(highprice)) + 1);
		}
		priceRating.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
			@Override
			public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb,
									   int thumbIndex, int thumbValue) {

				BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
						.setCategory("Results Filter")
						.setAction("Price Range")			
						.setLabel("Price").setValue(0).build());
				
				// Thumb 0 drives the low label and thumb 1 the high label. buildFilterString later
				// parses these labels back.
				if (thumbIndex == 0) {
						if(lowprice != null && thumbValue < (int) Math.floor(Double.parseDouble(lowprice)))
						{
							lowPrice.setText("Any");
						}else{
				   			lowPrice.setText("$ " + thumbValue);
						}
			   		} else {
			   			if(highprice != null && thumbValue > (int) Math.ceil(Double.parseDouble(highprice))){
			   				highPrice.setText("Any");
			   			}else{
			   				highPrice.setText("$ " + thumbValue);
			   			}
				   	}
			   	reset = false;
			   }
		});
		
		return filterRatings;
	}
	
	/**
	 * Ignored after destroy. Otherwise it closes the dialog, shows the message and leaves the
	 * screen, since there is nothing to filter.
	 */
	public void onError(ErrorMessage err) {
		if(destroyed) {
			return;
		}
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		ErrorDialog.showErrorAlert(this, err.message);
		finish();
	}
	
	/**
	 * True only after onClickReset. Any later widget change or list click sets it false again.
	 * onBackPressed reads it.
	 */
	boolean reset = false;
	
	/**
	 * Returns both the query fragment and the checked-item bundle whose keys
	 * restorePreviouslySelectedFilter reads on the next open.
	 */
	public void onClickDone(View v) {

		try
		{
			BIApplication.getInstance().getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Results Filter")
					.setAction("Filter: Done") 
					.setLabel("Apply").setValue(0).build());
		}
		catch (Exception e)
		{
		}

		
		
		Intent result = new Intent();
		result.putExtra("filter", buildFilterString());
		result.putExtra("savedFilter", getSavedFilterChoice(false));
		
		// The result code is RESULT_CANCELED, so the caller must read the extras without relying
		// on it.
		setResult(RESULT_CANCELED,result);
		finish();
	}
	
	/**
	 * Moves both price thumbs to the "Any" sentinels. reset is set last because the setters above
	 * can fire listeners that clear it.
	 */
	public void onClickReset(View v) {
		starRating.setRating(0);
		guestRating.setProgress(0);
		
		final String lowprice = BIUtility.getMinPrice();
		final String highprice = BIUtility.getMaxPrice();
		
		if(lowprice!=null && highprice!=null){
			priceRating.getThumb(0).setValue((int) Math.floor(Double.parseDouble(lowprice)) - 1);
			priceRating.getThumb(1).setValue((int) Math.ceil(Double.parseDouble(highprice)) + 1);
		}
		
		getListView().clearChoices();
		
		reset = true;
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back after a reset returns the cleared filter like Done. Otherwise the screen closes
		// without setting a result.
		if(reset) {
			Intent result = new Intent();
			result.putExtra("filter", buildFilterString());
			result.putExtra("savedFilter", getSavedFilterChoice(false));
		
			setResult(RESULT_CANCELED,result);
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * Same steps as applySingleSelect: only checked Amenities survive the reload of arrayAdapter.
	 */
	private void clearAllCheck(SparseBooleanArray checked, ArrayAdapter arrayAdapter, List sourceList) {
		
		List checkedItems = new ArrayList();
		
		int s = checked.size();
		for(int i=0;i<s;i++) {
			if(checked.valueAt(i)) {
				int key = checked.keyAt(i);
				Object obj = getListView().getItemAtPosition(key);
				if(obj instanceof Amenities) {
					checkedItems.add(obj);
				}
			}
		}
		getListView().clearChoices();
		
		arrayAdapter.clear();
		arrayAdapter.addAll(sourceList);
		arrayAdapter.notifyDataSetChanged();
		
		s = checkedItems.size();
		for(int i=0;i<s;i++) {
			int index=adapter.getPosition(checkedItems.get(i));
			getListView().setItemChecked(index,true);
		}
		
	}
	
	/**
	 * Clears only the star rating; the other widgets and checks are untouched.
	 */
	public void onClickClear(View v) {
		starRating.setRating(0);
	}
	
	/**
	 * Builds "&filter[name]=value" pairs. Star rating is added when above zero, and guest rating
	 * when its label is not "Any", sent as progress × 0.25 (progress 14 sends 3.5).
	 */
	private String buildFilterString() {

		StringBuilder result = new StringBuilder();
		if(starRating.getRating() > 0){
			result.append("&filter[starRating]=" + starRating.getRating());}
			if(!guestRatingText.getText().equals("Any")) {
				result.append("&filter[guestRating]=" + (guestRating.getProgress() * 0.25));
			}

		final String lowprice = BIUtility.getMinPrice();
		final String highprice = BIUtility.getMaxPrice();

		// Price is sent only when at least one end is not "Any". An "Any" end is replaced by the
		// result bounds. Example: low "$ 100" with max 312.2 gives "&filter[price]=100,313".
		if (!lowPrice.getText().equals("Any") || !highPrice.getText().equals("Any"))
		{
			if (!lowPrice.getText().equals("Any")) {
				result.append("&filter[price]=" + lowPrice.getText().toString().replace(Rate.currencySymbol,"").trim());
			}
			else if(lowprice != null){
				result.append("&filter[price]=" + String.valueOf((int) Math.floor(Double.parseDouble(lowprice))).trim());
			}
			if (!highPrice.getText().equals("Any")) {
				result.append("," + highPrice.getText().toString().replace(Rate.currencySymbol,"").trim());
			}
			else if(highprice != null){
				result.append("," + String.valueOf((int) Math.ceil(Double.parseDouble(highprice))).trim());
			}
		}
		// Amenity codes and area ids come from the checked rows and are joined with commas into
		// their own parameters.
		SparseBooleanArray checkIndexes = getListView().getCheckedItemPositions();
		List amenities = new ArrayList();
		List areas = new ArrayList();
		
		for(int i=0,size = checkIndexes.size();i<size;i++) {
			if(checkIndexes.valueAt(i)) {
				Object obj = getListView().getItemAtPosition(checkIndexes.keyAt(i));
				if(obj instanceof Amenities) {
					amenities.add(((Amenities) obj).code);
				} else if (obj instanceof Areas) {
					areas.add(((Areas) obj).id);
				}
			}
		}
		
		if(amenities.size() > 0) {
			result.append(String.format( "&filter[amenities]=%s", TextUtils.join(",", amenities)));
		}
		if(areas.size() > 0) {
			result.append(String.format( "&filter[areas]=%s", TextUtils.join(",", areas)));
		}
		
		return result.toString();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// adapter is null while the lists are still loading. Nothing is saved then, so recreation
		// takes the cache-or-fetch path in onCreate.
		if(adapter == null) {
			return;
		}
		
		// The saved state keeps full section contents, fetched lists and button labels so a
		// rebuilt screen matches the one left behind.
		Bundle b = getSavedFilterChoice(true);
		b.putBoolean("onRestore", true);
		b.putParcelableArrayList("amenitiesList", amenitiesList);
		b.putParcelableArrayList("areasList", areasList);
		outState.putBundle("filter", b);
	}
	
	/**
	 * Widget values are always stored. With onRestore true, it stores the full section contents
	 * and footer labels for recreation. Otherwise it stores only the checked amenities and areas,
	 * for the result Intent.
	 */
	private Bundle getSavedFilterChoice(boolean onRestore) {
		Bundle b = new Bundle();
		//Widgets
		b.putInt("starRating", (int) starRating.getRating());
		b.putInt("guestRating", guestRating.getProgress());
		b.putInt("lowPrice", priceRating.getThumb(0).getValue());
		b.putInt("highPrice", priceRating.getThumb(1).getValue());

		b.putString("lowPriceText",lowPrice.getText().toString());
		b.putString("highPriceText",highPrice.getText().toString());
		Log.e("FilterLog","lowPrice : " + lowPrice.getText().toString());
		Log.e("FilterLog","highPrice : " + highPrice.getText().toString());
		if(onRestore) {
			b.putParcelableArrayList("amenities", amenitiesAdapter.getValues());
			b.putString("btnAmenities", ((Button)getListView().getItemAtPosition(adapter.getPositionForSection(HotelFilterAdapter.BTN_AMENITIES))).getText().toString());
			b.putParcelableArrayList("areas", areasAdapter.getValues());
			b.putString("btnAreas", ((Button)getListView().getItemAtPosition(adapter.getPositionForSection(HotelFilterAdapter.BTN_AREAS))).getText().toString());
		} else {
			ListView lv = getListView();
			
			SparseBooleanArray checked = getListView().getCheckedItemPositions();
			
			ArrayList<Amenities> checkedAmenities = new ArrayList<Amenities>();
			ArrayList<Areas> checkedAreas = new ArrayList<Areas>();
			
			for(int i=0,size = checked.size() ; i<size ; i++) {
				if(checked.valueAt(i)) {
					Object checkedItemAtPosition = lv.getItemAtPosition(checked.keyAt(i));
					
					if(checkedItemAtPosition instanceof Amenities) {
						checkedAmenities.add((Amenities)checkedItemAtPosition);
					}else if(checkedItemAtPosition instanceof Areas) {
						checkedAreas.add((Areas)checkedItemAtPosition);
					}
				}
			}
			b.putParcelableArrayList("checkedAmenities", checkedAmenities);
			b.putParcelableArrayList("checkedAreas", checkedAreas);
		}
		
		return b;
	}
}
