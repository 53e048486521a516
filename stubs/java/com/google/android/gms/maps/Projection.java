// Stand-in for com.google.android.gms.maps.Projection (Google Play services Maps), which no
// registry serves: the Web Mercator mapping between the world and the map view for the camera at
// the time it was taken. At zoom z the world is 256 * 2^z density-independent pixels wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double world = worldSize(camera.zoom, density);
        double cx = worldX(camera.target.longitude) * world;
        double cy = worldY(camera.target.latitude) * world;
        double north = latOf((cy - height / 2.0) / world);
        double south = latOf((cy + height / 2.0) / world);
        double west;
        double east;
        if (width >= world) {
            west = -180.0;
            east = Math.nextDown(180.0);
        } else {
            west = (cx - width / 2.0) / world * 360.0 - 180.0;
            east = (cx + width / 2.0) / world * 360.0 - 180.0;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** Pixel offset of a point from the top-left corner of the view, taking the nearer copy of the world. */
    float[] toScreenLocation(LatLng point) {
        double world = worldSize(camera.zoom, density);
        double dx = (worldX(point.longitude) - worldX(camera.target.longitude)) * world;
        if (dx > world / 2) {
            dx -= world;
        } else if (dx < -world / 2) {
            dx += world;
        }
        double dy = (worldY(point.latitude) - worldY(camera.target.latitude)) * world;
        return new float[] {(float) (width / 2.0 + dx), (float) (height / 2.0 + dy)};
    }

    /** The camera target moved by a drag of (dx, dy) pixels. */
    LatLng targetAfterDrag(float dx, float dy) {
        double world = worldSize(camera.zoom, density);
        double x = worldX(camera.target.longitude) - dx / world;
        double y = worldY(camera.target.latitude) - dy / world;
        return new LatLng(latOf(y), x * 360.0 - 180.0);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at 180 W. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top (about 85 N). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latOf(double y) {
        y = Math.max(0.0, Math.min(1.0, y));
        return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
