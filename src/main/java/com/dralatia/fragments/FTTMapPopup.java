/*
 * Shows hotels as markers on a Google map and passes marker and info-window taps to the host
 * activity. onAttach takes the host as the listener. onActivityCreated runs init to fetch the map,
 * reset state and wire the click handlers, then draws one of three things: the list given to the
 * factory, the shared result set's non-mystery hotels when no id was given, or the one hotel found
 * by id. updateMap(List) keeps markerDTOs and points in step with the markers it adds, and the
 * MapInfo adapter reads markerDTOs to fill each popup. The camera is fitted to the markers at once
 * if the map is laid out, otherwise from the map-loaded callback.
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
import com.dralatia.utilities.ErrorDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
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

/**
 * A {@link MapFragment} subclass that displays a list of locations on a google map. Make sure to use the
 * {@link FTTMapPopup#newInstance} factory method to create an instance of this fragment or simply started by the 
 * FragmentTransaction Manager.
 */
public class FTTMapPopup extends MapFragment {
    private final static String LOG_TAG = "FTTGoogleMaps";

    /**
     * Set from the host activity in onAttach and cleared in onDetach; the marker and info-window
     * click handlers call it.
     */
    private OnMarkerSelectedListener mListener;

    /**
     * Fetched in init; when it is null, updateMap(List) returns without drawing.
     */
    private GoogleMap map;
    private List<AppHotel> hotelList;
    private java.lang.String hotelId;
    /**
     * Links each marker added by updateMap(List) to its hotel, so the click handlers and MapInfo
     * can find the hotel; emptied every time the map is redrawn.
     */
    private HashMap<Marker, AppHotel> markerDTOs;
    /**
     * Positions of the current markers, in the order they were added; the camera listener tests
     * them against the visible region.
     */
    private ArrayList<LatLng> points;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options;
    /**
     * Set by the map-loaded callback and reset in init; tells updateMap(List) whether the camera
     * can be fitted straight away.
     */
    public boolean isMapLoaded = false;


    /**
     * Factory method.
     *
     * @return A new instance of fragment FTTMapPopup.
     */
    static public FTTMapPopup newInstance() {
        FTTMapPopup fragment = new FTTMapPopup();

        return fragment;
    }

    /**
     * The list is kept and drawn in onActivityCreated, and it takes precedence over any hotel id.
     */
    static public FTTMapPopup newInstance(List<AppHotel> hotels) {
        FTTMapPopup fragment = new FTTMapPopup();
        fragment.hotelList = hotels;
        return fragment;
    }

    /**
     * The id is used in onActivityCreated only when no list was given.
     */
    static public FTTMapPopup newInstance(java.lang.String hotelId) {
        FTTMapPopup fragment = new FTTMapPopup();
        fragment.hotelId = hotelId;
        return fragment;
    }


    public FTTMapPopup() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so hotelList and hotelId are kept, while
        // init runs again in onActivityCreated to bind to the new map.
        setRetainInstance(true);
    }

    private void init() {
        map = this.getMap();
        // A new map view has not been laid out yet, even when the instance is retained.
        isMapLoaded = false;

        // New collections each time, because markers from an earlier map do not belong to the
        // current one.
        markerDTOs = new HashMap<Marker, AppHotel>();
        points = new ArrayList<LatLng>();

        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderHelper.buildMapDisplayImageOptions();

        if (map != null) {
            // An info-window tap reports the hotel with false and a marker tap with true; a marker
            // that is not in markerDTOs reports null.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    mListener.onHotelMarkerSelected(markerDTOs.get(marker), false);
                }
            });
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    mListener.onHotelMarkerSelected(markerDTOs.get(marker), true);
                    // Returning false keeps the map's default handling, which centres the marker
                    // and opens its info window.
                    return false;
                }
            });

            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Counts how many marker positions fall inside the area now on screen.
                    LatLngBounds mLatLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                    int count = 0;
                    for (int i = 0; i < points.size(); i++) {
                        if (mLatLngBounds.contains(points.get(i))) {
                            count++;
                        }
                    }
                }
            });
        }
    }

    /**
     * Adapter for the multi-hotel map: getInfoWindow returns null, so the map keeps its default
     * frame and takes the inner view from getInfoContents.
     */
    private GoogleMap.InfoWindowAdapter MapInfo = new GoogleMap.InfoWindowAdapter() {

        @Override
        public View getInfoWindow(Marker marker) {
            // The map draws an info window once as a still image, so hiding and showing an open
            // one makes it ask the adapter again; this is how a late-loading image appears.
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
            return null;
        }

        @Override
        public View getInfoContents(final Marker marker) {


            View v = getActivity().getLayoutInflater().inflate(R.layout.ftt_google_maps_info_window, null);
            ImageView oneStar = (ImageView) v.findViewById(R.id.gm_star_1);
            ImageView twoStar = (ImageView) v.findViewById(R.id.gm_star_2);
            ImageView threeStar = (ImageView) v.findViewById(R.id.gm_star_3);
            ImageView fourStar = (ImageView) v.findViewById(R.id.gm_star_4);
            ImageView fiveStar = (ImageView) v.findViewById(R.id.gm_star_5);
            // Kept in order so the rating loop can light the first N stars by index.
            ImageView[] imageViewStars = {oneStar, twoStar, threeStar, fourStar, fiveStar};

            AppHotel hotel = markerDTOs.get(marker);
            TextView price = (TextView) v.findViewById(R.id.gm_price);
            if (hotel != null) {
                // Uses the rate for the hotel's first room; with no rate or no total, the price
                // text is left unset.
                AppRate rate = AppResultData.getInstance().getRateFromHotelAndRoomId (hotel.id, hotel.rooms.get(0).id );
                if(rate != null && rate.total != null){
                    DecimalFormat df = new DecimalFormat("#,###");
                    Rate.DisplayRate displayRate = rate.getDisplayRate(GlobelPrefGetterSetter.getPackageType(getActivity()));
                    String s =  displayRate.price;
                    // Strips the currency sign and thousands separators so "$1,234.50" parses as
                    // 1234.5.
                    s = s.replace("$","");
                    s = s.replace(",","");
                    // Types hfc, hf and hc (any case) round up and all others round down, so
                    // 1234.5 shows as "$1,235" or "$1,234"; the "#,###" pattern puts back the
                    // thousands separator.
                    if(GlobelPrefGetterSetter.getPackageType(getActivity()).equalsIgnoreCase("hfc")) {
                        price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                    } else if (GlobelPrefGetterSetter.getPackageType(getActivity()).equalsIgnoreCase("hf")) {
                        price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                    } else if (GlobelPrefGetterSetter.getPackageType(getActivity()).equalsIgnoreCase("hc")) {
                        price.setText("$" + df.format((int) Math.ceil(Double.parseDouble(s))));
                    } else {
                        price.setText("$" + df.format((int) Math.floor(Double.parseDouble(s))));
                    }
                }

                ImageView image = (ImageView) v.findViewById(R.id.gm_image_view);

                // The image loads asynchronously; when it completes, getInfoWindow re-shows the
                // open popup so it is drawn again with the bitmap.
                if(hotel.images != null)
                    imageLoader.displayImage(hotel.images.get(0).url, image, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            getInfoWindow(marker);
                        }
                    });

                TextView name = (TextView) v.findViewById(R.id.gm_name);
                name.setText(hotel.name);
                // Lights Math.round(rating) stars, so a rating of 3.5 gives four green stars and
                // 3.4 gives three.
                for (int i = 0; i < Math.round(hotel.rating); i++) {
                    imageViewStars[i].setImageResource(R.drawable.image_star_green_1);
                }
            }
            // Holds the hotel, or null when the marker has no entry in markerDTOs.
            v.setTag(hotel);

            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
            return v;
        }
    };

    /**
     * Wraps the found hotel in a one-item list for the list overload; an unknown id only stores
     * the id and leaves the map as it was.
     */
    public void updateMap(java.lang.String hotelId) {
        this.hotelId = hotelId;
        List<AppHotel> h = new ArrayList<AppHotel>(1);
        AppHotel hotel = AppResultData.getInstance().getHotelById(hotelId);
        if (hotel != null) {
            h.add(AppResultData.getInstance().getHotelById(hotelId));
            updateMap(h);
        }
    }

    /**
     * Draws one marker with its own adapter and the booking layout, zooms to level 10 and opens
     * the popup at once; the marker is not put in markerDTOs, so the click handlers set in init
     * pass null for it.
     */
    public void updateMap(Hotel h) {
        map.clear();
        points.clear();
        markerDTOs.clear();

        final Hotel hotel = h;
        LatLng point = new LatLng(h.latitude, h.longitude);
        points.add(point);
        final Marker marker = map.addMarker(new MarkerOptions().position(point));
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                if (marker != null && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    marker.showInfoWindow();
                }
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                View v = getActivity().getLayoutInflater().inflate(R.layout.booking_info_window, null);

                ImageView image = (ImageView) v.findViewById(R.id.gm_image_view);

                TextView tv = (TextView) v.findViewById(R.id.gm_name);
                // Names longer than 15 characters are shortened with an ellipsis
                tv.setText(hotel.name.length() > 15 ? hotel.name.substring(0, 15) + "..." : hotel.name);

                // Re-shows the popup once the image arrives, as in MapInfo.
                imageLoader.displayImage((hotel.images.get(0).url), image, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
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

    /**
     * Replaces every marker with one per non-mystery hotel and sets MapInfo as the adapter.
     */
    public void updateMap(List<AppHotel> hotels) {
        if (map == null) {
            return;
        }
        map.clear();
        points.clear();
        markerDTOs.clear();

        // An empty list leaves the map cleared and the camera where it was.
        if (hotels.size() == 0) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (AppHotel h : hotels) {
            // Mystery hotels get no marker and add no point to the bounds, so markerDTOs can hold
            // fewer entries than hotels.
            if(!h.mystery) {
                LatLng point = new LatLng(h.latitude, h.longitude);
                points.add(point);
                builder.include(point);
                final Marker marker = map.addMarker(new MarkerOptions().position(point));
                markerDTOs.put(marker, h);
            }
        }
        // Chooses by the size of the list, not the number of markers, so one mystery hotel still
        // counts as single but has no info window to open.
        if (hotels.size() == 1) {
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapSingle");
            for (Marker m : markerDTOs.keySet()) {
                m.showInfoWindow();
            }
        } else {
            BIApplication.getInstance().trackScreen("BookItAnalyticsScreenHotelMapMulti");
        }
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setInfoWindowAdapter(MapInfo);

        // newLatLngBounds with padding needs a laid-out map, so it runs here only after the load
        // callback has fired; otherwise the callback below does it.
        if(isMapLoaded){
            // A single marker gets zoom 12 on its position, because bounds around one point have
            // no size.
            if(markerDTOs.size() == 1){
                Marker tmpMarker = markerDTOs.keySet().iterator().next();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), 12));
            } else if(markerDTOs.size() > 1){
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            }
        }

        // Each call registers a new callback that replaces the last one and captures this call's
        // builder; the padding is 50 here against 100 above.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;

                if(markerDTOs.size() == 1){
                    Marker tmpMarker = markerDTOs.keySet().iterator().next();
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), 12));
                } else if(markerDTOs.size() > 1){
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                }
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

        // The list from the factory wins, then the shared non-mystery hotels when the id is empty
        // or null, then the single hotel by id.
        if (this.hotelList != null) {
            updateMap(this.hotelList);
        } else if (TextUtils.isEmpty(hotelId)) {
            updateMap(AppResultData.getInstance().getNoMysteryFilteredHotels());
        } else {
            updateMap(hotelId);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnMarkerSelectedListener; if not, the error is recorded and
            // a new ClassCastException is thrown.
            mListener = (OnMarkerSelectedListener) activity;
        } catch (ClassCastException e) {
            ErrorDialog.GACrashRecord(getActivity(), e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the retained fragment does not keep a reference to the detached activity.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnMarkerSelectedListener {
        /**
         * Gets the tapped hotel, which is null for a marker with no entry, and true for a marker
         * tap or false for an info-window tap.
         */
        public void onHotelMarkerSelected(AppHotel appHotelResult, boolean isMarkerClick);
    }

}
