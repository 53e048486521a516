// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services Maps), which no
// registry serves. It draws no tiles: it keeps the markers, the camera, the listeners and the
// info-window adapter, and shows markers and the open info window on a plain view (PlainMapView).
// Camera-change and map-loaded callbacks come later on the main thread, and only while the map's
// view is in a window; the map counts as loaded once its view has been laid out.
// Info windows: the adapter is asked for the window when showInfoWindow is called, and the marker
// counts as shown only after the adapter has answered, so an adapter that hides and re-shows a
// shown marker does not recurse; a window with nothing to show (no adapter view) stays closed.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), Projection.MIN_ZOOM);

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;

    private PlainMapView view;
    private Marker shownMarker;
    private Marker renderingMarker;

    private final Marker.InfoWindowHost infoWindows = new Marker.InfoWindowHost() {
        @Override
        public void showInfoWindow(Marker marker) {
            show(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (shownMarker == marker) {
                closeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return shownMarker == marker;
        }
    };

    GoogleMap() {
    }

    public void clear() {
        closeInfoWindow();
        markers.clear();
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(infoWindows, options.getPosition());
        markers.add(marker);
        redraw();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(camera, width(), height(), density());
        redraw();
        postCameraChange();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        postMapLoaded();
    }

    // ---- used by the map fragments and PlainMapView ----

    /** The fragment's view, or null once it is destroyed; an open info window closes. */
    void setView(PlainMapView view) {
        closeInfoWindow();
        this.view = view;
    }

    boolean hasView() {
        return view != null;
    }

    List<Marker> markers() {
        return markers;
    }

    Marker shownMarker() {
        return shownMarker;
    }

    /** The view got a size: the map is drawn, so a waiting map-loaded callback may run. */
    void onViewLaidOut() {
        postMapLoaded();
    }

    /** A tap on a marker: the listener first; unless it takes the tap, centre on it and open its window. */
    void markerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        if (!markers.contains(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
        show(marker);
    }

    void infoWindowTapped(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map away from any marker closes the open info window. */
    void mapTapped() {
        closeInfoWindow();
    }

    /** A drag of the map view by (dx, dy) pixels; the change is reported when the drag ends. */
    void dragBy(float dx, float dy) {
        camera = new CameraPosition(getProjection().targetAfterDrag(dx, dy), camera.zoom);
        redraw();
    }

    void dragEnded() {
        postCameraChange();
    }

    // ---- internals ----

    private void show(Marker marker) {
        if (marker == renderingMarker || !markers.contains(marker)) {
            return;
        }
        if (shownMarker != null) {
            closeInfoWindow();
        }
        View window = null;
        boolean framed = false;
        renderingMarker = marker;
        try {
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(marker);
                    framed = true;
                }
            }
        } finally {
            renderingMarker = null;
        }
        if (window == null || !markers.contains(marker)) {
            return;
        }
        if (shownMarker != null) {
            closeInfoWindow();
        }
        shownMarker = marker;
        if (view != null) {
            view.showInfoWindow(view.frame(window, framed));
        }
    }

    private void closeInfoWindow() {
        shownMarker = null;
        if (view != null) {
            view.showInfoWindow(null);
        }
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
            view.requestLayout();
        }
    }

    private void postCameraChange() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null && view != null && view.isAttachedToWindow()) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    private void postMapLoaded() {
        if (mapLoadedCallback == null || width() == 0 || height() == 0) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mapLoadedCallback;
                if (callback != null && view != null && view.isAttachedToWindow()
                        && width() > 0 && height() > 0) {
                    mapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            }
        });
    }

    private int width() {
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        return view == null ? 0 : view.getHeight();
    }

    private float density() {
        return view == null ? 1f : view.getResources().getDisplayMetrics().density;
    }
}
