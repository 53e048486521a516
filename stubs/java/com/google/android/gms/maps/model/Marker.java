// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services Maps), which no
// registry serves: a marker on the map. The map that made it shows and hides its info window.
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * Wiring between the stand-in's classes (not an app-facing API): the map that owns the
     * marker and draws its info window.
     */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final InfoWindowHost host;
    private final LatLng position;

    public Marker(InfoWindowHost host, LatLng position) {
        this.host = host;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
