// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Play services Maps), which
// no registry serves: the part of the world the map view shows, as the smallest bounds around it.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
