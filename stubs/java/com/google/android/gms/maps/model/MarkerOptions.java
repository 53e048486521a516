// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services Maps), which
// no registry serves: what GoogleMap.addMarker needs to place a marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
