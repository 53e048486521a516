/*
 * Android list screen where the user sets hotel search filters: a star rating bar, a guest rating
 * seek bar, a two-thumb price slider, multiple-choice amenities and single-choice areas. On create
 * it takes one of three paths: it fetches amenities and then areas through two chained tasks (the
 * amenities callback starts the areas task, and the areas callback builds the screen); it reuses
 * the static lists cached by an earlier fetch; or it rebuilds from saved instance state. One
 * composite adapter stacks the rating widgets, section headers, the two item adapters and View
 * More/View Less buttons. Done (or Back after Reset) returns a "&filter[...]=" query fragment plus
 * a bundle of choices, and the destroyed flag keeps late callbacks away from a finished screen.
 */
package com.dralatia.activities;

import android.app.Activity;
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

public class HotelFilterActivityChange extends ListActivity {

	/**
	 * Used both as the view ids of the two footer buttons and as the case labels in their shared
	 * click listener, so each button can tell which section it toggles.
	 */
	private static final int BTN_AMENITIES = 2, BTN_AREAS = 5;
	/**
	 * The footer button's current label is the toggle state: VIEW_MORE means the section shows at
	 * most three items, and VIEW_LESS means it shows the full list.
	 */
	static final String VIEW_MORE = "View More...", VIEW_LESS = "View Less...";
	HotelFilterAdapter adapter = null;
	SeekBar guestRating;
	TextView guestRatingText;
	ProgressDialog loadingDialog;

	RatingBar starRating;

	TextView lowPrice, highPrice;

	MultiSlider priceRating;

	/**
	 * Static, so fetched amenities outlive this activity; a later open with the search-changed
	 * flag not "true" reuses them and skips the network.
	 */
	static ArrayList<Amenities> amenitiesList = new ArrayList<Amenities>();

	FilterItemAdapter<Amenities> amenitiesAdapter;

	static ArrayList<Areas> areasList = new ArrayList<Areas>();

	FilterItemAdapter<Areas> areasAdapter;

	/**
	 * First step of the fetch chain: on success it sorts the amenities and requests the areas for
	 * the same search id, so the screen is only built once both lists are in.
	 */
	FTTRestAPI.GetFilterTask amenitiesTask = new FTTRestAPI.GetFilterTask(
			new FTTRestAPI.GetFilterCallback() {

				@Override
				public void onError(ErrorMessage errorMessage) {
					HotelFilterActivityChange.this.onError(errorMessage);
				}

				@Override
				public void processResponse(Object result) {
					// Skips all work when the activity was destroyed while the request was
					// running, because the views and dialog are gone.
					if (destroyed) {
						return;
					}
					amenitiesList = (ArrayList<Amenities>) result;
					Collections.sort(amenitiesList);
					String uri = GlobelPrefGetterSetter.getSearchIdChange(HotelFilterActivityChange.this)
							+ "/areas";

					areasTask.execute(uri, "BookItAnalyticsTimingNameAreasResults");
				}
			});

	/**
	 * Second step of the fetch chain; it only runs from the amenities callback, so amenitiesList
	 * is already set when it builds the screen.
	 */
	FTTRestAPI.GetFilterTask areasTask = new FTTRestAPI.GetFilterTask(
			new FTTRestAPI.GetFilterCallback() {

				@Override
				public void onError(ErrorMessage errorMessage) {
					HotelFilterActivityChange.this.onError(errorMessage);
				}

				@Override
				public void processResponse(Object result) {
					if (destroyed) {
						return;
					}
					areasList = (ArrayList<Areas>) result;
					Collections.sort(areasList);
					loadingDialog.dismiss();

					// The layout is only set now; until then the user sees just the loading
					// dialog.
					setContentView(R.layout.hotel_filter);

					amenitiesAdapter.clear();
					areasAdapter.clear();

					// The collapsed view shows the first three items; for example 10 sorted
					// amenities show items 0 to 2 until View More is pressed.
					amenitiesAdapter.addAll(amenitiesList.size() >= 3 ? amenitiesList.subList(0, 3)
							: amenitiesList);

					areasAdapter.addAll(areasList.size() >= 3 ? areasList.subList(0, 3) : areasList);

					populateAdapter();

					// Clearing the flag makes later opens for the same search take the cached-list
					// path in onCreate.
					GlobelPrefGetterSetter.setSearchChangedChange(HotelFilterActivityChange.this, "false");

				}
			});
	boolean reset = false;

	boolean destroyed = false;

	void createLoadingDialog(String msg) {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(msg);
		loadingDialog.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Non-tablet devices are locked to portrait, so rotation recreation there only comes from
		// other configuration changes.
		super.onCreate(savedInstanceState);

		if (!getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A "true" flag means the search changed, so the cached static lists are stale and both
		// lists are fetched again.
		if (GlobelPrefGetterSetter.getSearchChangedChange(this).equalsIgnoreCase("true")) {

			String uri = GlobelPrefGetterSetter.getSearchIdChange(this) + "/amenities";

			createLoadingDialog("Loading ...");
			loadingDialog.show();

			// The adapters are built before the task runs because the areas callback clears and
			// refills them, then passes them to populateAdapter.
			amenitiesAdapter = new FilterItemAdapter<Amenities>(this,
					android.R.layout.simple_list_item_multiple_choice, amenitiesList);

			areasAdapter = new FilterItemAdapter<Areas>(this,
					android.R.layout.simple_list_item_single_choice, areasList);

			amenitiesTask.execute(uri, "BookItAnalyticsTimingNameAreasResults");

		}

		else if (savedInstanceState == null || !savedInstanceState.containsKey("filter")) {
			String uri = GlobelPrefGetterSetter.getSearchIdChange(this) + "/amenities";

			if (amenitiesList.size() > 0 && areasList.size() > 0) {
				setContentView(R.layout.hotel_filter);

				amenitiesAdapter = new FilterItemAdapter<Amenities>(this,
						android.R.layout.simple_list_item_multiple_choice, new ArrayList<Amenities>());
				amenitiesAdapter.addAll(amenitiesList.size() >= 3 ? amenitiesList.subList(0, 3)
						: amenitiesList);

				areasAdapter = new FilterItemAdapter<Areas>(this,
						android.R.layout.simple_list_item_single_choice, new ArrayList<Areas>());
				areasAdapter.addAll(areasList.size() >= 3 ? areasList.subList(0, 3) : areasList);

				// Restores the choices the caller passed in the "filter" extra; the keys read
				// there are the ones getSavedFilterChoice(false) writes.
				restorePreviouslySelectedFilter(getIntent().getBundleExtra("filter"));

			} else {
				createLoadingDialog("Loading ...");
				loadingDialog.show();

				amenitiesAdapter = new FilterItemAdapter<Amenities>(this,
						android.R.layout.simple_list_item_multiple_choice, amenitiesList);
				areasAdapter = new FilterItemAdapter<Areas>(this,
						android.R.layout.simple_list_item_single_choice, areasList);

				amenitiesTask.execute(uri, "BookItAnalyticsTimingNameAreasResults");
			}
		} else {
			// Recreation after a configuration change: the saved bundle holds the visible items
			// and button labels, so no fetch is needed.
			setContentView(R.layout.hotel_filter);
			restoreActivity(savedInstanceState.getBundle("filter"));
		}
	}

	/**
	 * populateAdapter runs first because it inflates the rating widgets; restoreWidgetsValue would
	 * find null fields without it. Checked items that lie beyond the first three are appended to
	 * their adapter so they are visible before being checked. Items are then matched by their
	 * toString text against each list position from 2 onward.
	 */
	private void restorePreviouslySelectedFilter(Bundle savedInstanceState) {
		populateAdapter();
		if (savedInstanceState != null) {
			restoreWidgetsValue(savedInstanceState);
			ListView list = getListView();
			List<String> checkedAmenities = new ArrayList<String>();

			if (savedInstanceState.containsKey("checkedAmenities")) {
				List<Amenities> a = savedInstanceState.getParcelableArrayList("checkedAmenities");
				for (Amenities item : a) {
					checkedAmenities.add(item.toString());
					if (!amenitiesAdapter.getValues().contains(item)) {
						amenitiesAdapter.add(item);
					}
				}
			}

			if (savedInstanceState.containsKey("checkedAreas")) {
				List<Areas> a = savedInstanceState.getParcelableArrayList("checkedAreas");
				for (Areas item : a) {
					checkedAmenities.add(item.toString());
					if (!areasAdapter.getValues().contains(item)) {
						areasAdapter.add(item);
					}
				}
			}

			final int itemCount = list.getCount();
			for (int i = 2; i < itemCount; i++) {
				if (checkedAmenities.contains(list.getItemAtPosition(i).toString())) {
					list.setItemChecked(i, true);
				}
			}
		}
	}

	/**
	 * Restores each widget only when its key is present. For a price saved as "Any", the thumb
	 * goes back to the current bound instead of the saved number. For example, a current min price
	 * of "49.5" gives floor 49 minus 1, which is 48. That value is still below 49, so the label
	 * keeps showing "Any" even when the price bounds have changed.
	 */
	private void restoreWidgetsValue(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("starRating")) {
			starRating.setRating(savedInstanceState.getInt("starRating"));
		}
		if (savedInstanceState.containsKey("guestRating")) {
			guestRating.setProgress(savedInstanceState.getInt("guestRating"));
		}
		if (savedInstanceState.containsKey("lowPrice")) {
			if (savedInstanceState.containsKey("lowPriceText")) {
				if (savedInstanceState.getString("lowPriceText").equalsIgnoreCase("Any")) {
					String minPrice = BIUtility.getMinPrice();
					int minPriceApplicable;
					if (minPrice != null) {
						minPriceApplicable = (int) Math.floor(Double.parseDouble(minPrice));
						minPriceApplicable = minPriceApplicable - 1;
						priceRating.getThumb(0).setValue(minPriceApplicable);
					} else {
						priceRating.getThumb(0).setValue(savedInstanceState.getInt("lowPrice"));
					}
				} else {
					priceRating.getThumb(0).setValue(savedInstanceState.getInt("lowPrice"));
				}
			} else {
				priceRating.getThumb(0).setValue(savedInstanceState.getInt("lowPrice"));
			}
		}
		if (savedInstanceState.containsKey("highPrice")) {
			if (savedInstanceState.containsKey("highPriceText")) {
				if (savedInstanceState.getString("highPriceText").equalsIgnoreCase("Any")) {

					String maxPrice = BIUtility.getMaxPrice();

					int maxPriceApplicable;
					if (maxPrice != null) {
						// Mirror of the low side: for example max "210.2" gives ceil 211 plus 1,
						// which is 212. That is above 211, so the label shows "Any".
						maxPriceApplicable = (int) Math.ceil(Double.parseDouble(maxPrice));
						maxPriceApplicable = maxPriceApplicable + 1;
						priceRating.getThumb(1).setValue(maxPriceApplicable);
					} else {
						priceRating.getThumb(1).setValue(savedInstanceState.getInt("highPrice"));
					}
				} else {
					Log.e("Acmesoft", "1highPrice : " + savedInstanceState.getInt("highPrice"));
					priceRating.getThumb(1).setValue(savedInstanceState.getInt("highPrice"));
				}
			} else {
				priceRating.getThumb(1).setValue(savedInstanceState.getInt("highPrice"));
			}
		}
	}

	/**
	 * The static lists are only refilled from the bundle when empty, as after the process was
	 * restarted. The adapters get exactly the items that were visible, whether expanded or
	 * collapsed. The footer labels are then restored so the View More/Less toggle matches what is
	 * shown.
	 */
	private void restoreActivity(Bundle savedInstanceState) {

		if (amenitiesList.isEmpty() && savedInstanceState.containsKey("amenitiesList")) {
			amenitiesList = savedInstanceState.getParcelableArrayList("amenitiesList");
		}
		if (areasList.isEmpty() && savedInstanceState.containsKey("areasList")) {
			areasList = savedInstanceState.getParcelableArrayList("areasList");
		}
		if (savedInstanceState.containsKey("amenities")) {
			ArrayList<Amenities> tmpList = savedInstanceState.getParcelableArrayList("amenities");
			amenitiesAdapter = new FilterItemAdapter<Amenities>(this,
					android.R.layout.simple_list_item_multiple_choice, tmpList);
		}

		if (savedInstanceState.containsKey("areas")) {
			ArrayList<Areas> tmpAreas = savedInstanceState.getParcelableArrayList("areas");
			areasAdapter = new FilterItemAdapter<Areas>(this,
					android.R.layout.simple_list_item_single_choice, tmpAreas);
		}

		populateAdapter();

		restoreWidgetsValue(savedInstanceState);

		// Reads the footer Button back out of the composite adapter by its section position and
		// puts back the saved label.
		if (savedInstanceState.containsKey("btnAmenities")) {
			((Button) getListView().getItemAtPosition(adapter.getPositionForSection(HotelFilterAdapter.BTN_AMENITIES)))
					.setText(savedInstanceState.getString("btnAmenities"));

		}

		if (savedInstanceState.containsKey("btnAreas")) {
			((Button) getListView().getItemAtPosition(adapter.getPositionForSection(HotelFilterAdapter.BTN_AREAS)))
					.setText(savedInstanceState.getString("btnAreas"));

		}
	}

	private TextView buildSectionHeader(String label) {
		TextView result = new TextView(this);

		result.setText(label);
		result.setBackgroundColor(getResources().getColor(R.color.DarkGray));

		result.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		result.setTextColor(Color.WHITE);
		return (result);
	}

	/**
	 * The button id set at the end selects the branch in the click listener. The button's own text
	 * decides whether the section expands or collapses, and the text is flipped before the list is
	 * rebuilt.
	 */
	private Button buildFooterView(String label, int id) {
		final Button result = new Button(this);

		result.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		result.setTextColor(getResources().getColor(R.color.BookIt_green));
		result.setText(label);
		result.setGravity(Gravity.LEFT);

		result.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int offset = 0;
				switch (view.getId()) {
				case BTN_AMENITIES:
					offset = adapter.getPositionForSection(HotelFilterAdapter.AMENITIES_LIST);
					// Expanding: the section is refilled with the full list, and checked items are
					// re-checked at their new positions.
					if (result.getText().equals(VIEW_MORE)) {

						// Send an analytics event.
						BIApplication.getInstance().getGoogleAnalyticsTracker()
								.send(new HitBuilders.EventBuilder().setCategory("Results Filter")
										.setAction("Hotel Amenities: View More").setLabel("Show More Filters")
										.setValue(0).build());

						result.setText(VIEW_LESS);
						viewMoreCheckedItems(getListView().getCheckedItemPositions(), amenitiesAdapter,
								amenitiesList, offset + 1);

					} else {
						// Collapsing: keeps the first three items plus any checked items beyond
						// them, so a user's choice never disappears from view.
						result.setText(VIEW_MORE);
						viewLessCheckedItems(getListView().getCheckedItemPositions(), amenitiesAdapter,
								amenitiesList, offset);
					}
					break;
				case BTN_AREAS:
					offset = adapter.getPositionForSection(HotelFilterAdapter.AREAS_LIST);
					if (result.getText().equals(VIEW_MORE)) {

						// Send an analytics event.
						BIApplication.getInstance().getGoogleAnalyticsTracker()
								.send(new HitBuilders.EventBuilder().setCategory("Results Filter")
										.setAction("Hotel Areas: View More").setLabel("Show More Filters")
										.setValue(0).build());
						result.setText(VIEW_LESS);
						viewMoreCheckedItems(getListView().getCheckedItemPositions(), areasAdapter,
								areasList, offset);
					} else {
						result.setText(VIEW_MORE);
						viewLessCheckedItems(getListView().getCheckedItemPositions(), areasAdapter,
								areasList, offset + 1);
					}
					break;
				}
			}
		});

		result.setId(id);
		return (result);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Object obj = getListView().getItemAtPosition(position);
		Log.e("Acmesoft", "Object: " + (obj == null ? null : obj.getClass()));

		if (obj instanceof Areas) {

			Log.e("Acmesoft", "View: " + v.getClass());

			if (v instanceof CheckedTextView) {

				Log.e("Acmesoft", "Check: " + ((CheckedTextView) v).isChecked());

				// Areas are single choice: when a row becomes checked, applySingleSelect clears
				// all choices and keeps only the checked amenities, and then the tapped area alone
				// is checked again.
				if (((CheckedTextView) v).isChecked()) {

					ArrayList<Areas> areaListLocal = new ArrayList<Areas>();

					for (int i = 0; i < areasAdapter.getCount(); i++) {
						areaListLocal.add(areasAdapter.getItem(i));
					}

					applySingleSelect(getListView().getCheckedItemPositions(), areasAdapter, areaListLocal);

					getListView().setItemChecked(position, true);

					// Any exception while building or sending the analytics event is ignored, so a
					// failure there does not interrupt the selection.
					try {
						// Send an analytics event.
						BIApplication.getInstance().getGoogleAnalyticsTracker()
								.send(new HitBuilders.EventBuilder().setCategory("Results Filter")
										.setAction("Hotel Areas").setLabel("Areas")
										.setValue(Long.valueOf(((Areas) getListView().getItemAtPosition(position))
												.getID()))
										.build());
					} catch (Exception e) {

					}

				} else {
					getListView().setItemChecked(position, false);
				}
			}
		} else if (obj instanceof Amenities) {
			if (v instanceof CheckedTextView) {

				try {
					// Send an analytics event.
					BIApplication.getInstance().getGoogleAnalyticsTracker()
							.send(new HitBuilders.EventBuilder().setCategory("Results Filter")
									.setAction("Hotel Amenities").setLabel("Amenities")
									.setValue(Long.valueOf(((Amenities) obj).getCode())).build());
				} catch (Exception e) {}
			}
		}

		// Any change by the user cancels the pending reset, so Back then finishes without a
		// result.
		reset = false;

	}

	/**
	 * Collects checked Amenities before clearChoices wipes every check in the list. It then
	 * refills the given sub-adapter with the list and re-checks those amenities at their positions
	 * in the composite adapter. Areas checks are dropped, which is how the caller keeps areas
	 * single choice.
	 */
	private void applySingleSelect(SparseBooleanArray checkedItems, ArrayAdapter adapter, List list) {
		List checkedAreas = new ArrayList();

		int i = 0;
		final int itemCount = checkedItems.size();
		int pos;
		for (i = 0; i < itemCount; i++) {
			if (checkedItems.valueAt(i)) {
				pos = checkedItems.keyAt(i);
				Object o = getListView().getItemAtPosition(pos);
				if (o instanceof Amenities) {
					checkedAreas.add(o);
				}
			}
		}

		getListView().clearChoices();
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();

		int newPosition = 0;
		for (i = 0; i < checkedAreas.size(); i++) {
			// this.adapter is the composite list adapter; the parameter named adapter shadows the
			// field and is only the section's sub-adapter.
			newPosition = this.adapter.getPosition(checkedAreas.get(i));
			getListView().setItemChecked(newPosition, true);
		}
	}

	/**
	 * Checked items are captured as objects before the refill, because refilling shifts list
	 * positions; they are then re-checked by looking up each object's new position.
	 */
	private void viewMoreCheckedItems(SparseBooleanArray checkedItems, ArrayAdapter adapter, List list,
			int offset) {
		List checkedAreas = new ArrayList();

		int i = 0;
		final int itemCount = checkedItems.size();
		int pos;
		for (i = 0; i < itemCount; i++) {
			if (checkedItems.valueAt(i)) {
				pos = checkedItems.keyAt(i);
				Object o = getListView().getItemAtPosition(pos);
				if (o instanceof Areas || o instanceof Amenities) {
					checkedAreas.add(o);
				}
			}
		}

		getListView().clearChoices();
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();

		int newPosition = 0;

		for (i = 0; i < checkedAreas.size(); i++) {
			newPosition = this.adapter.getPosition(checkedAreas.get(i));
			getListView().setItemChecked(newPosition, true);
		}

	}

	/**
	 * Each checked item's index in the full list is its list position minus offset. For example,
	 * with offset 5, position 10 maps to index 5. Indexes above 2 lie outside the first three and
	 * are appended after them, so they stay visible once collapsed. All previously checked objects
	 * are then re-checked at their new positions.
	 */
	private void viewLessCheckedItems(SparseBooleanArray checkedItems, ArrayAdapter adapter, List list,
			int offset) {
		List checkedAreas = new ArrayList();
		List currentCheckedAreas = new ArrayList();

		int i = 0;
		final int itemCount = checkedItems.size();
		int pos;
		for (i = 0; i < itemCount; i++) {
			if (checkedItems.valueAt(i)) {
				pos = checkedItems.keyAt(i);
				checkedAreas.add(getListView().getItemAtPosition(pos));
				pos = checkedItems.keyAt(i) - offset;
				if (pos > 2) {
					if (pos < list.size()) {
						Object o = list.get(pos);
						currentCheckedAreas.add(o);
					}
				}
			}
		}

		adapter.clear();
		adapter.addAll(list.size() >= 3 ? list.subList(0, 3) : list);
		adapter.addAll(currentCheckedAreas);
		adapter.notifyDataSetChanged();
		getListView().clearChoices();

		int newPosition = 0;

		for (i = 0; i < checkedAreas.size(); i++) {
			newPosition = this.adapter.getPosition(checkedAreas.get(i));
			getListView().setItemChecked(newPosition, true);
		}

	}

	/**
	 * Builds the full list: the rating widgets as list header view, then for each section a title,
	 * its item adapter and a View More footer, in that order. This call is also what assigns
	 * starRating, guestRating and priceRating.
	 */
	private void populateAdapter() {

		adapter = new HotelFilterAdapter();

		getListView().addHeaderView(buildFilterRatings());

		adapter.addView(buildSectionHeader("Amenities"));
		adapter.addAdapter(amenitiesAdapter);
		adapter.addView(buildFooterView(VIEW_MORE, BTN_AMENITIES));

		adapter.addView(buildSectionHeader("Areas"));
		adapter.addAdapter(areasAdapter);
		adapter.addView(buildFooterView(VIEW_MORE, BTN_AREAS));

		setListAdapter(adapter);
	}

	/**
	 * Inflates the rating widgets, wires their listeners to update the labels and clear reset, and
	 * sets the price slider bounds one unit outside the known price range.
	 */
	private View buildFilterRatings() {
		View view = LayoutInflater.from(this).inflate(R.layout.hotel_filter_subitems, null);

		final TextView starRatingText = (TextView) view.findViewById(R.id.star_rating_text);
		starRating = (RatingBar) view.findViewById(R.id.star_rating);

		starRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				// Send an analytics event.
				BIApplication.getInstance().getGoogleAnalyticsTracker()
						.send(new HitBuilders.EventBuilder().setCategory("Results Filter")
								.setAction("Filter by Star Rating").setLabel("Star Rating").setValue((long) rating)
								.build());

				// The label wording depends on the rating: 5 gets no suffix, 0 clears the text,
				// and 1 to 4 add "or higher", with a line break on tablets.
				int finalRating = (int) rating;
				if (finalRating == 5) {
					starRatingText.setText(getResources().getQuantityString(R.plurals.star, finalRating,
							finalRating, ""));
				} else if (finalRating == 0) {
					starRatingText.setText("");
				} else {
					if (!getResources().getBoolean(R.bool.isTablet)) {
						starRatingText.setText(getResources().getQuantityString(R.plurals.star, finalRating,
								finalRating, " or higher"));
					} else {
						starRatingText.setText(getResources().getQuantityString(R.plurals.star, finalRating,
								finalRating, "\n or higher"));
					}
				}

				reset = false;
			}
		});

		guestRatingText = (TextView) view.findViewById(R.id.guest_rating_text);
		guestRating = (SeekBar) view.findViewById(R.id.guest_rating);

		guestRating.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Send an analytics event.
				BIApplication.getInstance().getGoogleAnalyticsTracker()
						.send(new HitBuilders.EventBuilder().setCategory("Results Filter")
								.setAction("Filter by Guest Rating").setLabel("Guest Rating").setValue(progress)
								.build());

				// The label shows half the progress: 20 shows "10.0" with no suffix, 7 shows "3.5"
				// and "or higher", and 0 shows "Any", which buildFilterString checks for.
				if (progress == 20) {
					guestRatingText.setText(String.valueOf(progress * .5));
				} else if (progress == 0) {
					guestRatingText.setText("Any");
				} else {
					guestRatingText.setText(String.valueOf(progress * .5) + "\n or higher");
				}

				reset = false;
			}
		});

		lowPrice = (TextView) view.findViewById(R.id.price_low_text);
		highPrice = (TextView) view.findViewById(R.id.price_high_text);

		priceRating = (MultiSlider) view.findViewById(R.id.range_slider);

		int minPriceApplicable, maxPriceApplicable;

		final String minPrice = BIUtility.getMinPrice();
		final String maxPrice = BIUtility.getMaxPrice();

		// When both bounds are known, the slider runs from floor(min) minus 1 to ceil(max) plus 1.
		// For example, "49.5" and "210.2" give 48 to 212, so each extreme thumb value means "Any".
		if (minPrice != null && maxPrice != null) {

			minPriceApplicable = (int) Math.floor(Double.parseDouble(minPrice));
			minPriceApplicable = minPriceApplicable - 1;
			priceRating.setMin(minPriceApplicable);

			maxPriceApplicable = (int) Math.ceil(Double.parseDouble(maxPrice));
			maxPriceApplicable = maxPriceApplicable + 1;
			priceRating.setMax(maxPriceApplicable);
		}

		priceRating.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
			@Override
			public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex,
					int value) {

				// Send an analytics event.
				BIApplication.getInstance().getGoogleAnalyticsTracker()
						.send(new HitBuilders.EventBuilder().setCategory("Results Filter")
								.setAction("Price Range").setLabel("Price").setValue(0).build());

				// Thumb 0 is the low end and thumb 1 the high end; only a value beyond the real
				// bound is labelled "Any", and every other value shows as "$ " plus the number.
				if (thumbIndex == 0) {
					if (minPrice != null && value < (int) Math.floor(Double.parseDouble(minPrice))) {
						lowPrice.setText("Any");
					} else {
						lowPrice.setText("$ " + value);
					}
				} else {
					if (maxPrice != null && value > (int) Math.ceil(Double.parseDouble(maxPrice))) {
						highPrice.setText("Any");
					} else {
						highPrice.setText("$ " + value);
					}
				}

				reset = false;
			}
		});

		return (view);
	}

	/**
	 * Fetch failure: ignored after destroy; otherwise it dismisses the spinner, shows the error
	 * and closes the screen without a result.
	 */
	public void onError(ErrorMessage errorMessage) {
		if (destroyed) {
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		ErrorDialog.showErrorAlert(this, errorMessage.message);
		finish();
	}

	/**
	 * Returns the query fragment from buildFilterString together with the checked-items bundle,
	 * which the caller can pass back as the "filter" extra on the next open.
	 */
	public void onClickDone(View view) {

		try {
			// Send an analytics event.
			BIApplication.getInstance().getGoogleAnalyticsTracker()
					.send(new HitBuilders.EventBuilder().setCategory("Results Filter")
							.setAction("Filter: Done").setLabel("Apply").setValue(0).build());
		} catch (Exception e) {}

		Intent resultData = new Intent();

		resultData.putExtra("filter", buildFilterString());
		resultData.putExtra("savedFilter", getSavedFilterChoice(false));

		setResult(Activity.RESULT_OK, resultData);
		finish();
	}

	/**
	 * Puts every widget back to its "Any" state and unchecks all items. The reset flag makes Back
	 * return this cleared filter instead of leaving the caller's filter as it was.
	 */
	public void onClickReset(View view) {

		starRating.setRating(0f);
		guestRating.setProgress(0);
		int minPriceApplicable, maxPriceApplicable;

		String minPrice = BIUtility.getMinPrice();
		String maxPrice = BIUtility.getMaxPrice();

		if (minPrice != null && maxPrice != null) {

			minPriceApplicable = (int) Math.floor(Double.parseDouble(minPrice));
			minPriceApplicable = minPriceApplicable - 1;
			priceRating.getThumb(0).setValue(minPriceApplicable);

			maxPriceApplicable = (int) Math.ceil(Double.parseDouble(maxPrice));
			maxPriceApplicable = maxPriceApplicable + 1;
			priceRating.getThumb(1).setValue(maxPriceApplicable);
		}

		getListView().clearChoices();
		reset = true;
	}

	@Override
	protected void onDestroy() {
		// Set before the dialog is dismissed so task callbacks arriving afterwards return at once.
		destroyed = true;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back only returns a result after a Reset with no later change; otherwise the activity
		// finishes with no result set.
		if (reset) {
			Intent resultData = new Intent();

			resultData.putExtra("filter", buildFilterString());
			resultData.putExtra("savedFilter", getSavedFilterChoice(false));
			setResult(Activity.RESULT_OK, resultData);
			finish();
		} else {
			finish();
		}

	}

	private void clearAllCheck(SparseBooleanArray checkedItems, ArrayAdapter adapter, List list) {
		List checkedAreas = new ArrayList();

		int i = 0;
		final int itemCount = checkedItems.size();
		int pos;
		for (i = 0; i < itemCount; i++) {
			if (checkedItems.valueAt(i)) {
				pos = checkedItems.keyAt(i);
				Object o = getListView().getItemAtPosition(pos);
				if (o instanceof Amenities) {
					checkedAreas.add(o);
				}
			}
		}

		getListView().clearChoices();
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();

		int newPosition = 0;
		for (i = 0; i < checkedAreas.size(); i++) {
			newPosition = this.adapter.getPosition(checkedAreas.get(i));
			getListView().setItemChecked(newPosition, true);
		}
	}

	public void onClickClear(View view) {

		starRating.setRating(0f);

	}

	/**
	 * Builds the fragment in fixed order: star rating, guest rating, price, amenities, then areas,
	 * each only when set. For example:
	 * "&filter[starRating]=4.0&filter[price]=60,211&filter[amenities]=a,b".
	 */
	private String buildFilterString() {
		StringBuilder filterBuilder = new StringBuilder();
		int i = 0;

		if (starRating.getRating() > 0) {
			filterBuilder.append("&filter[starRating]=" + starRating.getRating());
		}
		if (!guestRatingText.getText().equals("Any")) {
			filterBuilder.append("&filter[guestRating]=" + guestRating.getProgress() * 0.25);
		}

		final String minPrice = BIUtility.getMinPrice();
		final String maxPrice = BIUtility.getMaxPrice();

		// Price is sent when at least one side is not "Any". A side still at "Any" falls back to
		// the real bound without the slider's extra unit. For example, a low label of "$ 60" with
		// max "210.2" gives "60,211", provided Rate.currencySymbol is the "$" the slider labels
		// use.
		if (!lowPrice.getText().equals("Any") || !highPrice.getText().equals("Any")) {
			if (!lowPrice.getText().equals("Any")) {
				filterBuilder.append("&filter[price]="
						+ lowPrice.getText().toString().replace(Rate.currencySymbol, "").trim());
			} else {
				if (minPrice != null) {
					filterBuilder.append("&filter[price]="
							+ (int) Math.floor(Double.parseDouble(minPrice)) + "".trim());
				}
			}

			if (!highPrice.getText().equals("Any")) {
				filterBuilder.append(","
						+ highPrice.getText().toString().replace(Rate.currencySymbol, "").trim());
			} else {
				if (maxPrice != null) {
					filterBuilder.append("," + (int) Math.ceil(Double.parseDouble(maxPrice)) + "".trim());
				}
			}
		}

		// Only entries whose value is true count, because the sparse array can also hold positions
		// that were unchecked.
		SparseBooleanArray checkIndexes = getListView().getCheckedItemPositions();
		int key;
		List ids = new ArrayList();
		List areas = new ArrayList();
		Object o;
		final int itemcount = checkIndexes.size();
		for (i = 0; i < itemcount; i++) {
			if (checkIndexes.valueAt(i)) {
				key = checkIndexes.keyAt(i);
				o = getListView().getItemAtPosition(key);
				if (o instanceof Amenities) {
					ids.add(((Amenities) o).code);
				} else if (o instanceof Areas) {
					areas.add(((Areas) o).id);
				}
			}
		}

		if (ids.size() > 0) {
			filterBuilder.append(String.format("&filter[amenities]=%s", TextUtils.join(",", ids)));
		}

		if (areas.size() > 0) {
			filterBuilder.append(String.format("&filter[areas]=%s", TextUtils.join(",", areas)));
		}

		return (filterBuilder.toString());
	}

	/**
	 * A null starRating means the screen is still loading and no widgets exist yet, so nothing is
	 * saved; the recreated activity then goes through the cache or fetch path again. Otherwise the
	 * static lists are saved as well, so restoreActivity can refill them after the process
	 * restarts.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (starRating == null) {
			return;
		}
		Bundle b = getSavedFilterChoice(true);
		b.putBoolean("onRestore", true);
		b.putParcelableArrayList("amenitiesList", amenitiesList);
		b.putParcelableArrayList("areasList", areasList);
		outState.putBundle("filter", b);
	}

	/**
	 * With onRestore true it saves the visible items and footer labels, for recreation. With false
	 * it saves the checked amenities and areas, which restorePreviouslySelectedFilter reads back.
	 * The price label texts are saved in both cases so that an "Any" choice is restored against
	 * the current bounds.
	 */
	private Bundle getSavedFilterChoice(boolean onRestore) {
		Bundle outState = new Bundle();
		outState.putInt("starRating", (int) starRating.getRating());
		outState.putInt("guestRating", guestRating.getProgress());
		outState.putInt("lowPrice", priceRating.getThumb(0).getValue());
		outState.putInt("highPrice", priceRating.getThumb(1).getValue());
		outState.putString("lowPriceText", lowPrice.getText().toString());
		outState.putString("highPriceText", highPrice.getText().toString());
		Log.e("Acmesoft", "lowPrice : " + lowPrice.getText().toString());
		Log.e("Acmesoft", "highPrice : " + highPrice.getText().toString());
		if (onRestore) {
			outState.putParcelableArrayList("amenities", amenitiesAdapter.getValues());
			outState.putString("btnAmenities",
					((Button) getListView().getItemAtPosition(adapter.getPositionForSection(HotelFilterAdapter.BTN_AMENITIES))).getText()
							.toString());
			outState.putParcelableArrayList("areas", areasAdapter.getValues());
			outState.putString("btnAreas",
					((Button) getListView().getItemAtPosition(adapter.getPositionForSection(HotelFilterAdapter.BTN_AREAS))).getText()
							.toString());
		} else {
			// Saving previously checked amenities and areas
			ListView list = getListView();

			SparseBooleanArray checked = getListView().getCheckedItemPositions();

			ArrayList<Amenities> checkedAmenities = new ArrayList<Amenities>();
			ArrayList<Areas> checkedAreas = new ArrayList<Areas>();

			int itemCount = checked.size();

			for (int i = 0; i < itemCount; i++) {
				if (checked.valueAt(i)) {
					Object item = list.getItemAtPosition(checked.keyAt(i));
					if (item instanceof Amenities) {
						checkedAmenities.add((Amenities) item);
					} else if (item instanceof Areas) {
						checkedAreas.add((Areas) item);
					}
				}
			}
			outState.putParcelableArrayList("checkedAmenities", checkedAmenities);

			outState.putParcelableArrayList("checkedAreas", checkedAreas);
		}
		return outState;
	}
}
