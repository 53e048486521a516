// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Play services Maps), which
// no registry serves: where the camera looks (target) and how close (zoom level; at zoom z the
// world is 256 * 2^z density-independent pixels wide).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
