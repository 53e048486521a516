/*
 * Draws hotels as markers on a Google map and reports marker and info-window taps to the host
 * activity. init runs from onActivityCreated. Once a GoogleMap is available, either already held
 * or through getMapAsync, it sets up the bookkeeping, wires the click and camera listeners, then
 * draws one source: the list passed to newInstance, else the hotel id passed to newInstance, else
 * the app-wide filtered hotel list. Each updateMap clears the map and rebuilds markerDTOs (marker
 * to hotel) and points (marker positions) to match what is drawn. The camera listener reads points
 * and the info-window adapter reads markerDTOs. Fitting the camera waits for the map-loaded
 * callback until isMapLoaded is set.
 */
package com.dralatia.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatia.BIApplication;
import com.dralatia.GlobelPrefGetterSetter;
import com.dralatia.R;
import com.dralatia.data.Hotel;
import com.dralatia.data.Rate;
import com.dralatia.data.appResultData.AppHotel;
import com.dralatia.data.appResultData.AppRate;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.helpers.ImageLoaderHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FTTMapFragment extends SupportMapFragment {

	private static final String LOG_TAG = "FTTGoogleMaps";

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;

	private GoogleMap map;
	private OnMarkerSelectedListener mListener;

	/**
	 * Filled only by the list form of updateMap. The single-Hotel form clears it and adds nothing,
	 * so lookups for that marker return null.
	 */
	private HashMap<Marker, AppHotel> markerDTOs;

	/**
	 * Read only by the camera-change listener, which counts how many drawn hotels are on screen.
	 */
	private ArrayList<LatLng> points;

	private List<AppHotel> hotelList;
	
	private String hotelId;

	/**
	 * While false, updateMap leaves camera fitting to the map-loaded callback and does not move
	 * the camera at once.
	 */
	public boolean isMapLoaded = false;
	
	public static FTTMapFragment newInstance(){
		FTTMapFragment fragment = new FTTMapFragment();
		return fragment;
	}
	
	/**
	 * In init this list takes priority over hotelId.
	 */
	public static FTTMapFragment newInstance(List<AppHotel> hotels){
		FTTMapFragment fragment = new FTTMapFragment();
		fragment.hotelList = hotels;
		return fragment;
	}
	
	public static FTTMapFragment newInstance(String hotelId){
		FTTMapFragment fragment = new FTTMapFragment();
		fragment.hotelId = hotelId;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps map, hotelList and hotelId across activity re-creation, so init can redraw the
		// same hotels.
		setRetainInstance(true);
	}
	
	private void init(){
		// Reset so that the first updateMap after this init waits for the map-loaded callback
		// before fitting the camera.
		isMapLoaded = false;
		// map is only assigned in onMapReady below, so a non-null value means an earlier init
		// already got it and setup can run at once.
		if( map != null ){
			markerDTOs = new HashMap<Marker, AppHotel>();
			points = new ArrayList<LatLng>();
			imageLoader = ImageLoader.getInstance();
			options = ImageLoaderHelper.buildMapDisplayImageOptions();
			if( map != null ){
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {

						AppHotel hotel = (AppHotel) markerDTOs.get(marker);

						// An info-window tap reports false for isMarkerClickEvent. A tap on the
						// marker itself reports true.
						mListener.onHotelMarkerSelected(hotel, false);

					}
				});
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {

						AppHotel hotel = (AppHotel) markerDTOs.get(marker);

						mListener.onHotelMarkerSelected(hotel, true);

						// Returning false keeps the map's default marker-click behaviour, which
						// centres the marker and opens its info window.
						return false;
					}
				});
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){
					
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						// Counts drawn points inside the visible bounds. For example, with three
						// hotels all off screen the count is 0 and the button is shown. If any one
						// of them is in view, the button is hidden.
						LatLngBounds mLatLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
						int count = 0;
						for(int i = 0; i < points.size(); i++){
							if(mLatLngBounds.contains(points.get(i))){
								count++;
							}
						}
						if(count == 0){
							getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.VISIBLE);
						} else
							getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.GONE);
					}
				});
			}
			
			// Source priority: an explicit list, then the hotel id, and only when the id is empty
			// the filtered results.
			if( hotelList != null )
				updateMap(hotelList);
			else if(TextUtils.isEmpty(hotelId)){
				updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
			}else{
				updateMap(hotelId);
			}
		} else {
			getMapAsync(new OnMapReadyCallback() {
				
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// Same setup as the branch above, run once the asynchronous map is ready.
					map = getMap();
					markerDTOs = new HashMap<Marker, AppHotel>();
					points = new ArrayList<LatLng>();
					imageLoader = ImageLoader.getInstance();
					options = ImageLoaderHelper.buildMapDisplayImageOptions();
					if( map != null ){
						map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(Marker marker) {

								AppHotel hotel = (AppHotel) markerDTOs.get(marker);

								mListener.onHotelMarkerSelected(hotel, false);

							}
						});
						map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

							@Override
							public boolean onMarkerClick(Marker marker) {

								AppHotel hotel = (AppHotel) markerDTOs.get(marker);

								mListener.onHotelMarkerSelected(hotel, true);

								return false;
							}
						});
						map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){
							
							@Override
							public void onCameraChange(CameraPosition cameraPosition) {
								LatLngBounds mLatLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
								int count = 0;
								for(int i = 0; i < points.size(); i++){
									if(mLatLngBounds.contains(points.get(i))){
										count++;
									}
								}
								if(count == 0){
									getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.VISIBLE);
								} else
									getActivity().findViewById(R.id.show_hotels_in_this_area).setVisibility(View.GONE);
							}
						});
					}
					
					if( hotelList != null )
						updateMap(hotelList);
					else if(TextUtils.isEmpty(hotelId)){
						updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
					}else{
						updateMap(hotelId);
					}
				}
			});
		}
	}

	public void updateMap(String hotelId) {

		// The id is stored so a later init redraws this hotel. If the lookup returns null, nothing
		// is redrawn and the previous markers stay.
		this.hotelId = hotelId;

		List<AppHotel> h = new ArrayList<AppHotel> (1);
		AppHotel hotel = AppResultData.getInstance().getHotelById(hotelId);
		if( hotel != null ){
			h.add(AppResultData.getInstance().getHotelById(hotelId));
			updateMap(h);	
		}
	}

	/**
	 * Draws one marker with its own info-window adapter and zooms to level 10 at once, whatever
	 * the value of isMapLoaded.
	 */
	public void updateMap(final Hotel h) {

		map.clear();
		points.clear();
		markerDTOs.clear();

		final LatLng point = new LatLng(h.latitude, h.longitude);
		points.add(point);
		final Marker marker = map.addMarker(new MarkerOptions()
				.position(point));

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Hiding and reshowing an open window makes the map render its contents again.
				// This redraw is how the image appears once it finishes loading.
				if ((marker != null) && marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
					marker.showInfoWindow();
				}
				return null;
			}

			@Override
			public View getInfoContents(final Marker marker) {

				View v = getActivity().getLayoutInflater().inflate(
						R.layout.booking_info_window, null);

				ImageView image = (ImageView) v
						.findViewById(R.id.gm_image_view);

				TextView tv = (TextView) v.findViewById(R.id.gm_name);
				// A name longer than 15 characters is cut to its first 15 plus "...". A
				// 20-character name therefore shows 15 characters followed by the dots.
				tv.setText(h.name.length() > 15 ? h.name.substring(0, 15) + "..." : h.name);

				// Assumes h.images has at least one entry.
				imageLoader
						.displayImage(
								h.images.get(0).url,
								image,
								options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										getInfoWindow(marker);
									}
								});

				return v;
			}
		});

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 10));
		marker.showInfoWindow();
		
		map.getUiSettings().setZoomControlsEnabled(false);
		
		BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapSingle");

	}

	public void updateMap(List<AppHotel> hotels) {

		map.clear();
		points.clear();
		markerDTOs.clear();

		// An empty list leaves the map cleared, with no camera move and no new load callback.
		if( hotels.size() == 0 )
			return;

		final LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (AppHotel h : hotels) {
			// Mystery hotels get no marker and are left out of points and the bounds.
			if (!h.mystery) {

				LatLng point = new LatLng(h.latitude, h.longitude);
				points.add(point);
				builder.include(point);
				final Marker marker = map.addMarker(new MarkerOptions()
						.position(point));

				markerDTOs.put(marker, h);

			}
		}

		// This counts the list passed in, not the markers drawn. A list holding one mystery hotel
		// is tracked as a single-hotel view even though no marker shows.
		if (hotels.size() == 1) {
			BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapSingle");
			for (Marker m : markerDTOs.keySet()) {
				m.showInfoWindow();
			}
		} else
			BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapMulti");
		map.getUiSettings().setZoomControlsEnabled(false);
		map.setInfoWindowAdapter(MapInfo);
		// newLatLngBounds needs the map to be laid out. That is why fitting to bounds happens here
		// only after the load callback has fired once.
		if( isMapLoaded ){
			// One marker is centred at zoom 12. Several markers are fitted to their bounds with
			// 100 px padding. builder.build() is reached only with at least two points included.
			if (markerDTOs.size() == 1) {
				Marker tmpMarker = markerDTOs.keySet().iterator().next();
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(
						tmpMarker.getPosition(),
						(float) 12.0));
			} else if (markerDTOs.size() > 1) {
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(
						builder.build(), 100));
			}
		}
		// Registered again on each update, so only the latest hotel set is used when loading
		// finishes. It also sets isMapLoaded, which stays true until the next init.
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback(){

			@Override
			public void onMapLoaded() {
				isMapLoaded = true;
				if (markerDTOs.size() == 1) {
					Marker tmpMarker = markerDTOs.keySet().iterator().next();
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(
							tmpMarker.getPosition(),
							(float) 12.0));
				} else if (markerDTOs.size() > 1) {
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(
							builder.build(), 50));
				}
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnMarkerSelectedListener, or attaching fails with a
			// ClassCastException.
			mListener = (OnMarkerSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener on detach means no reference to the old activity is held.
		mListener = null;
	}
	
	/**
	 * Info-window adapter for markers drawn from a hotel list. getInfoContents fills name, price,
	 * stars and image from the hotel mapped to the marker.
	 */
	private GoogleMap.InfoWindowAdapter MapInfo = new GoogleMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null here makes the map use its default window frame and call
			// getInfoContents for the body.
			if ((marker != null) && marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
				marker.showInfoWindow();
			}
			return null;
		}

		@Override
		public View getInfoContents(final Marker marker) {
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.ftt_google_maps_info_window, null);

			ImageView oneStar = (ImageView) v.findViewById(R.id.gm_star_1);
			ImageView twoStar = (ImageView) v.findViewById(R.id.gm_star_2);
			ImageView threeStar = (ImageView) v.findViewById(R.id.gm_star_3);
			ImageView fourStar = (ImageView) v.findViewById(R.id.gm_star_4);
			ImageView fiveStar = (ImageView) v.findViewById(R.id.gm_star_5);

			ImageView[] imageViewStars = { oneStar, twoStar, threeStar,
					fourStar, fiveStar };

			AppHotel hotel = markerDTOs.get(marker);

			TextView price = (TextView) v.findViewById(R.id.gm_price);
			if (hotel != null) {
				// The price comes from the rate for the hotel's first room, so hotel.rooms must
				// not be empty.
				AppRate rate = AppResultData.getInstance()
						.getRateFromHotelAndRoomId(hotel.id,
								hotel.rooms.get(0).id);
				if( rate != null) {
					if(rate.total != null){
						
						DecimalFormat df = new DecimalFormat("#,###");
						Rate.DisplayRate displayRate = rate.getDisplayRate(
								GlobelPrefGetterSetter.getPackageType(getActivity()));
						// The price text has "$" and "," stripped before parsing. For example,
						// "$1,234.20" becomes 1234.2. It shows "$1,235" for package types hfc, hf
						// and hc, which round up, and "$1,234" for any other type, which rounds
						// down.
						String s = displayRate.price;
						s = s.replace("$", "");
						s = s.replace(",", "");
						if (GlobelPrefGetterSetter
								.getPackageType(getActivity()).equalsIgnoreCase("hfc")){
							price.setText("$"
									+ df.format((int) Math.ceil(Double
											.parseDouble(s))));
						} else if (GlobelPrefGetterSetter
							.getPackageType(getActivity())
							.equalsIgnoreCase("hf")){
							price.setText("$"
									+ df.format((int) Math.ceil(Double
											.parseDouble(s))));
						} else if (GlobelPrefGetterSetter
								.getPackageType(getActivity())
								.equalsIgnoreCase("hc")){
								price.setText("$"
										+ df.format((int) Math.ceil(Double
												.parseDouble(s))));
							}else {
							price.setText("$"
									+ df.format((int) Math.floor(Double
											.parseDouble(s))));
							}	
					}
				}

				ImageView image = (ImageView) v
						.findViewById(R.id.gm_image_view);

				// Only the first image is shown. It is skipped entirely when images is null.
				if (hotel.images != null) {
					imageLoader.displayImage(hotel.images.get(0).url, image,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									getInfoWindow(marker);
								}
							});
				}

				TextView name = (TextView) v.findViewById(R.id.gm_name);
				name.setText(hotel.name);

				// Turns Math.round(rating) star views green, starting from the first. A rating of
				// 3.5 rounds to 4 and lights four stars.
				for (int i = 0; i < Math.round(hotel.rating); ++i) {
					imageViewStars[i]
							.setImageResource(R.drawable.image_star_green_1);
				}
			}
			// The tag holds the hotel, which is null when the marker has no entry in markerDTOs.
			v.setTag(hotel);
			
			if ((marker != null) && marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
				marker.showInfoWindow();
			}
			return v;
		}
	};
	
	public interface OnMarkerSelectedListener {
		public void onHotelMarkerSelected(AppHotel hotel, boolean isMarkerClickEvent);
	}
}
