/*
 * Shows one hotel on the map fragment and can hand its location to an external navigation or map
 * app. onStart chooses the source. A true "booking" extra starts a network lookup by the stored
 * hotel id, and processResponse draws the result; a false extra draws the stored id directly; with
 * no extra, shownHotelId is drawn. onPause cancels and detaches a running lookup, and onResume
 * restarts it or reattaches to it. Picking a hotel or marker, or pressing Done, only closes the
 * screen.
 */
package com.dralatia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.data.Hotel;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.fragments.FTTMapPopup;
import com.dralatia.modal.FTTRestAPI;

/**
 * Shows a single hotel on the map.
 */
public class HotelMapDetailActivity extends AbstractTCSearchActivity implements com.dralatia.fragments.FTTMapPopup.OnMarkerSelectedListener, FTTRestAPI.HotelLookupCallback {
	FTTRestAPI.LookupHotelByIdTask task;
	/**
	 * Set when onPause cancels a running lookup, and read by onResume to start a new lookup.
	 */
	private boolean lookupCancelled;

    /**
     * Filled by processResponse, or built on demand in onClickFullMap from the cached results.
     */
    Hotel hotel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ftt_google_maps);

        setHeaderText("Map");
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapSingle");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared here because onStart runs before onResume, so a stale flag would make onResume
		// launch a second lookup alongside the one started below.
		lookupCancelled = false;
		FTTMapPopup fragment = (FTTMapPopup) getFragmentManager().findFragmentById(R.id.google_maps);

		if (getIntent().hasExtra("booking")) {
			if (getIntent().getBooleanExtra("booking", false)) {
				task = new FTTRestAPI.LookupHotelByIdTask(this);
				task.execute(GlobelPrefGetterSetter.getHotelId(this));

			} else {
				fragment.updateMap(GlobelPrefGetterSetter.getHotelId(this));
			}

		} else {
			fragment.updateMap(shownHotelId());
		}
	}

	/** The change-hotel screens name the hotel being browsed, which is not the stored hotelId. */
	private String shownHotelId() {
		return getIntent().hasExtra("hotelId") ? getIntent().getStringExtra("hotelId")
				: GlobelPrefGetterSetter.getHotelId(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The running task is cancelled and detached on pause, so no result reaches a paused
		// activity. A lookup cancelled that way is started again on resume.
		if (lookupCancelled) {
			lookupCancelled = false;
			task = new FTTRestAPI.LookupHotelByIdTask(this);
			task.execute(GlobelPrefGetterSetter.getHotelId(this));
		} else if (task != null && task.isRunning) {
			task.attach(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (task != null && task.isRunning) {
			task.cancel(true);
			task.detach();
			lookupCancelled = true;
		}
	}

	public void onHotelSelected(AppHotel hotel) {
		finish();
	}

	@Override
	public void onHotelMarkerSelected(AppHotel hotel, boolean markerClick) {
		finish();
	}

	public void onClickDone(View v) {
		finish();
	}

    public void onClickFullMap(View v) {
        // The two placeholders are filled with latitude and then longitude.
        String uri = "google.navigation:q=%1$s,%2$s";
        if (hotel == null) {
            // With no lookup result, the coordinates come from the cached results. If the hotel is
            // not there, the method returns without opening anything.
            AppHotel h = AppResultData.getInstance().getHotelById(shownHotelId());
            if (h == null) {
                return;
            }
            hotel = new Hotel();
            hotel.latitude = h.latitude;
            hotel.longitude = h.longitude;
            hotel.name = h.name;
        }
        uri = String.format(uri, hotel.latitude, hotel.longitude);

        Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Checks whether any app handles the navigation URI. If none does, a geo URI labeled with
        // the hotel name is tried, and if that also finds no handler, nothing happens.
        if (navIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(navIntent);
        } else {
            uri = "geo:0,0?q=" + hotel.latitude + "," + hotel.longitude + "(" + hotel.name + ")";
            Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (geoIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(geoIntent);
            }
        }
    }

	@Override
	public void processResponse(Hotel hotelDetails, int statusCode) {
		hotel = hotelDetails;
		FTTMapPopup fragment = (FTTMapPopup) getFragmentManager().findFragmentById(R.id.google_maps);
		fragment.updateMap(hotel);
	}
}
