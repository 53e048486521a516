package com.dralatia.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.dralatia.R;
import com.dralatia.adapter.LocationAdapter;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.Location;
import com.dralatia.modal.FTTRestAPI;
import com.dralatia.utilities.ErrorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.message.BasicNameValuePair;

/**
 * Autocomplete field. Typing at least MIN_SEARCH_LENGTH characters sends a location search on a
 * background worker, and the results come back through processResponse.
 */
public class SearchLocationView extends AutoCompleteTextView implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "SearchLocationView";
	private static final int MIN_SEARCH_LENGTH = 3;

	/**
	 * Set by updateLocation. While it is true, typing triggers no search until enough characters
	 * are deleted.
	 */
	public boolean itemSelected = false;
	protected List<Location> locList = new ArrayList<Location>();

	private LocationRequestThread searchThread = null;
	private boolean isCitySearch = false;
	private String airport = "";
	private SearchCallback searchCallback = null;

	// keeps track of the currently entered text, used for calculating the
	// differrence between oldCharCount and the current char count
	private int oldCharCount = 0;

	protected Context callingContext;

	protected ArrayAdapter _adapter = new LocationAdapter(getContext(),
			R.layout.textview_autocomplete_bookit, locList);

	public SearchLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each clear and addAll in updateAdapter notifies the list.
		_adapter.setNotifyOnChange(true);

		setAdapter(_adapter);
		this.setDropDownVerticalOffset(10);
		this.setOnClickListener(this);
		this.setOnItemClickListener(this);
		callingContext = context;
		updateAdapter();
	}

	/********************************************************************************************
	 * Protected methods
	 ********************************************************************************************/

	// assembles the location list that should be shown to the user when the
	// drop
	// down is shown based on entered text.
	// updateAdapter is called to populate the adapter.

	protected void updateAdapter() {
		// Replaces the adapter contents with the current locList.
		_adapter.clear();
		_adapter.addAll(locList);
	}

	protected void assembleLocList(List<Location> locationList) {
		locList.clear();
		if (locationList != null) {
			locList.addAll(locationList);
		}
		Log.d(LOG_TAG, "locList assembled, # entries = " + locList.size());
	}

	// Keep only the data which should be populated into locList on initial view
	// show
	protected void reduceAdapterToMinimumContents() {
		// The base version does nothing when the adapter is already empty.
		if (!_adapter.isEmpty()) {
			assembleLocList(null);
			updateAdapter();
		}
	}

	/********************************************************************************************
	 * Public interface
	 ********************************************************************************************/

	public void setCitySearch(boolean doCitySearch) {
		isCitySearch = doCitySearch;
	}

	public String getAirport() {
		return airport;
	}

	public String getFullText() {
		return this.getText().toString();
	}

	public void clear() {
		// Goes through updateLocation, which sets itemSelected, so it has to be reset afterwards.
		this.updateLocation("", "");
		itemSelected = false;
	}

	// Version used externally to set the field contents after returning from
	// callback
	public void updateLocation(String newText, String newAirport) {
		Log.d(LOG_TAG, "in updateLocation, newText = " + newText
				+ " newAirport = " + newAirport);
		itemSelected = true;
		// The watcher is detached so that programmatic text does not start a search or change
		// oldCharCount.
		this.removeTextChangedListener(this);
		this.setText(newText);
		this.addTextChangedListener(this);
		airport = newAirport;
	}

	// Internal method, used for data field calling doSearch out of onTextChanged
	private void doSearch(String enteredText) {
		Log.d(LOG_TAG, "in internal doSearch for enteredText = " + enteredText);
		this.dismissDropDown();
		startSearchThread(enteredText);
	}

	// External call to search with the current text; the supplied
	// SearchCallback is invoked once a result has been received.
	public void doSearch(SearchCallback callback) {
		// A callback is kept only when none is pending. A second one passed while the first is
		// still waiting is dropped, but the search is still sent.
		Log.d(LOG_TAG, "in external doSearch for enteredText = "
				+ getFullText().toString());
		this.dismissDropDown();
		startSearchThread(getFullText().toString());

		if (searchCallback == null && callback != null) {
			searchCallback = callback;
		} else {
			Log.e(LOG_TAG, "searchCallback or callback are null");
		}
	}

	// Create or re-use a thread to send a search request with the supplied text
	private void startSearchThread(String text) {
		Log.d(LOG_TAG, "starting searchThread, text = " + text);

		// A running worker is reused by swapping its text. Once stopped, a new worker and thread
		// are created.
		if (searchThread != null && searchThread.shouldRun.get()) {
			Log.d(LOG_TAG,
					"Setting search text before running search thread " + text);
			searchThread.setText(text);
			searchThread.shouldRun(true);
		} else {
			Log.d(LOG_TAG, "creating and starting new search worker thread");
			searchThread = new LocationRequestThread(text);
			searchThread.shouldRun(true);
			Thread thread = new Thread(searchThread);
			thread.start();
		}
	}

	public void stopSearchThread() {
		if (searchThread != null) {
			Log.d(LOG_TAG, "about to stop the search thread");
			// This only clears the flag. The worker loop exits at its next check.
			searchThread.shouldRun(false);
		}
	}

	/********************************************************************************************
	 * Listener interface
	 ********************************************************************************************/

	@Override
	public void onClick(View v) {
		Log.v(LOG_TAG, "in onClick");
		// re-use the last results if there are any that are not empty
		if (!_adapter.isEmpty()) {
			this.showDropDown();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(LOG_TAG, "in onItemClick, position = " + position);

		// stop any (pre-fetch) requests in progress!
		stopSearchThread();

		LocationAdapter.LocationHolder holder = (LocationAdapter.LocationHolder) view.getTag();
		// The airport id comes from the row view's LocationHolder tag, not from the list item.
		this.updateLocation(_adapter.getItem(position).toString(), holder.id);
	}

	/*
	 * TextWatcher interface, what to do before text is changed and after
	 */
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start,
			int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start,
			int before, int count) {
		Log.v(LOG_TAG, String.format("onTextChanged: %s, %d, %d, %d",
				charSequence, start, before, count));
		// The change came from picking a dropdown entry, so no search is needed.
		if (isPerformingCompletion()) {
			Log.d(LOG_TAG, "bypassing onTextChanged, item has been selected");
			return;
		}

		String enteredText = charSequence.toString();
		int charCount = charSequence.length();
		// If the user has selected an item and is now deleting characters,
		// then reduce the number of items in the adapter by calling
		// reduceAdapterToMinimumContents which should be defined in subclasses.
		if (itemSelected && (charCount < oldCharCount)) {
			Log.d(LOG_TAG, "item was selected, but user is deleting characters");
			reduceAdapterToMinimumContents();
			// At or below MIN_SEARCH_LENGTH the selection is released. Because of the check below,
			// this same change can already search. Deleting "Denver (DEN)" down to "Den" sends a
			// search for "Den".
			if (charCount <= MIN_SEARCH_LENGTH) {
				itemSelected = false;
			}
		}
		// Updated on every user change so that the next call can detect deletion.
		oldCharCount = charCount;

		if (itemSelected) {
			return;
		}

		if (charCount >= MIN_SEARCH_LENGTH) {
			doSearch(enteredText);
		}

	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	/*
	 * Private inner classes
	 */

	private class LocationRequestThread implements Runnable,
			FTTRestAPI.GetLocationListCallback {
		/**
		 * Polls every 500 ms and keeps at most one request in flight. Text arriving meanwhile is
		 * queued, and only the newest queued text is sent.
		 */
		private String searchText = null;
		private List<String> requestQueue = new ArrayList<String>();
		private AtomicBoolean shouldRun = new AtomicBoolean(true);
		private AtomicBoolean haveRequestOutstanding = new AtomicBoolean(false);

		private List<BasicNameValuePair> paramList = Collections
				.synchronizedList(new ArrayList<BasicNameValuePair>());

		// Note that the supplied text String may be empty
		public LocationRequestThread(String text) {
			searchText = text;
			Log.d(LOG_TAG, "in constructor, searchText = " + searchText);
		}

		public synchronized void setText(String text) {
			Log.d(LOG_TAG, "in setText, searchText = " + searchText);
			searchText = text;
		}

		public void shouldRun(boolean b) {
			Log.d(LOG_TAG, "in shouldRun, turning search "
					+ (b ? "ON" : "OFF"));
			shouldRun.set(b);
		}

		@Override
		public void onSSLError() {
			ErrorDialog.showErrorAlert((Activity) callingContext,
					"A secure connection could not be established. Please try again later.");
		}

		/**
		 * airportOnly=0 is added only for city searches.
		 */
		private List<BasicNameValuePair> getParamList(String text) {
			paramList.clear();
			paramList.add(new BasicNameValuePair("search", text));
			if (isCitySearch) {
				paramList.add(new BasicNameValuePair("airportOnly", "0"));
			}
			return paramList;
		}

		// Start the request with the supplied parameters, note that
		// haveRequestOutstanding is
		// set to true prior to sending the request
		private void sendRequest() {
			Log.v(LOG_TAG,
					"in sendRequest, searchText = "
							+ (searchText == null ? "null" : searchText));
			// if something other than the empty string has been queue,
			// then set the latest search text value to be the most recent
			// queued up search.
			if (requestQueue.size() > 0) {
				// Only the newest queued text is sent. Earlier entries are discarded.
				searchText = requestQueue.get(requestQueue.size() - 1);
				Log.d(LOG_TAG, "pulling searchText off of queue: " + searchText);
				requestQueue.clear();
			}
			if (searchText == null) {
				Log.v(LOG_TAG, "nothing to search for, sleeping");
				sleep();
			} else {
				String sentText = searchText;
				if (shouldRun.get()) {
					paramList = getParamList(sentText);
					// Set before the request goes out, so the run loop waits until processResponse
					// or onError clears it.
					haveRequestOutstanding.set(true);
					Log.d(LOG_TAG,
							"Sending request in sendRequest with param: "
									+ paramList.toString());
					FTTRestAPI.GetLocationListTask getLocationListTask = new FTTRestAPI.GetLocationListTask(
							this);
					getLocationListTask.execute(paramList);
				} else {
					Log.d(LOG_TAG,
							"abandoning request, stopping search thread");
					paramList.clear();
					stopSearchThread();
				}

				// clear out searchText once it has been sent
				// leaving it non-null will cause an immediate duplicate request
				// in the run loop
				synchronized (this) {
					if (searchText == sentText) {
						searchText = null;
					}
				}
				Log.d(LOG_TAG, "exiting sendRequest");
			}
		}

		// Sleep for a short time when no search text is available to be sent
		// or an outstanding request has not been returned
		private void sleep() {
			try {
				// Interruption is ignored. The loop simply rechecks shouldRun.
				Thread.sleep(500);
			} catch (InterruptedException ie) {
			}
		}

		@Override
		public void run() {
			Log.d(LOG_TAG, "in Run");
			try {
				while (shouldRun.get()) {
					if (haveRequestOutstanding.get()) {
						// save whatever search text we have for the next loop
						// iteration
						// it may be null, in which case we will continue the
						// search with the last known text
						if (searchText != null) {
							Log.d(LOG_TAG,
									"pushing searchText onto queue: "
											+ searchText);
							// The same text may be pushed on many passes, since searchText is only
							// cleared in sendRequest. Duplicates are harmless because only the
							// last entry is used.
							requestQueue.add(searchText);
						}
						sleep();
						continue;
					} else {
						Log.v(LOG_TAG, "run loop about to send request");
						sendRequest();
					}
				}
			} catch (Exception e) {
				// Any exception ends the loop, and this worker is not restarted until
				// startSearchThread runs again.
				Log.d(LOG_TAG,
						"An exception occurred when getting location", e);
				haveRequestOutstanding.set(false);
			}
			Log.d(LOG_TAG, "Exiting search thread run method");
		}

		// Callback method received from Location List request
		// Depending on whether a SearchCallback was received, either assemble
		// the location list and show the dropdown, or pass the first result
		// on to the SearchCallback.
		@Override
		public void processResponse(int statusCode,
				ErrorMessage errorObject, List<Location> locationList) {
			Log.d(LOG_TAG, String.format(
					"in processResponse with statusCode = %d", statusCode));
			// ensure that the list has been allocated
			// ensure that the supplied statusCode is as expected
			synchronized (this) {
				try {
					// Only a 200 response with a non-empty list, while still running, changes the
					// field. The finally block always clears the outstanding flag so the loop can
					// send again.
					if (statusCode == 200) {
						if (shouldRun.get()) {
							if (locationList != null
									&& !locationList.isEmpty()) {
								Log.d(LOG_TAG,
										"returned locationList, # entries: "
												+ locationList.size());
								// If the location list is being run for internal
								// purposes, then assembleLocList and perform a
								// filter.
								if (searchCallback == null) {
									Log.d(LOG_TAG,
											"back from internal call, will show user a new dropdown");
									assembleLocList(locationList);
									updateAdapter();
									// perform a filter on the new set of data
									performFiltering("", 0);
									// The results replace locList and are filtered with empty text
									// so that every entry shows.
									_adapter.notifyDataSetChanged();
									Log.d(LOG_TAG,
											"data set changing, about to show dropdown");
									showDropDown();

								} else {
									Log.d(LOG_TAG,
											"back from external call, about to pass result to callback");
									// The first result is written only when the field is not
									// empty. This also sets itemSelected.
									if (SearchLocationView.this.getText()
											.length() > 0) {
										updateLocation(
												(String) Location.displayListFromLocationList(
														locationList).get(0),
												locationList.get(0).id);
									}
									// Notify the caller if the search is still
									// active
									if (shouldRun.get()) {
										// Invoked once, then cleared so that a later external
										// doSearch can register a new callback.
										searchCallback.callback();
										searchCallback = null;
									}

								}
							} else {
								Log.w(LOG_TAG,
										"returned location list null or empty");
							}
						} else {
							Log.d(LOG_TAG,
									"searching cancelled, response abandoned");
						}
					} else {
						Log.w(LOG_TAG, "search request failed with status "
								+ statusCode);
					}
				} catch (NullPointerException nex) {
					// A null anywhere in the response stops the worker.
					Log.e(LOG_TAG, "error in process Response", nex);
					stopSearchThread();
				} finally {
					// A callback waits for the search queued after this one, if any.
					if (searchText == null) {
						searchCallback = null;
					}
					haveRequestOutstanding.set(false);
				}
			}
		}

		@Override
		public void onError(ErrorMessage errorObject) {
			// The reference is dropped so that the next search builds a new worker. The old loop
			// exits at its next check.
			Log.w(LOG_TAG, "onError: " + errorObject.toString());
			stopSearchThread();
			searchThread = null;
			haveRequestOutstanding.set(false);
		}
	}

	public interface SearchCallback {
		public void callback();
	}

}
