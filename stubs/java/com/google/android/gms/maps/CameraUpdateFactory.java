// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services Maps), which
// no registry serves: camera moves to a point at a zoom level, and to the closest view that shows
// given bounds inside the map view less a padding on every side (Web Mercator, zoom 2 to 21).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only two camera moves are offered here, unlike CameraUpdateFactory in Google Play services,
 * which also has zoomIn, zoomOut, zoomTo, scrollBy, newLatLng and newCameraPosition.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, int width, int height, float density) {
                return new CameraPosition(latLng, Projection.clampZoom(zoom));
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, int width, int height, float density) {
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int):"
                            + " Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                double span = bounds.northeast.longitude - bounds.southwest.longitude;
                if (span < 0) {
                    span += 360.0;
                }
                double top = Projection.worldY(bounds.northeast.latitude);
                double bottom = Projection.worldY(bounds.southwest.latitude);
                LatLng centre = new LatLng(Projection.latOf((top + bottom) / 2.0),
                        bounds.southwest.longitude + span / 2.0);

                double fitWidth = Math.max(1, width - 2 * padding);
                double fitHeight = Math.max(1, height - 2 * padding);
                double worldWidth = Double.POSITIVE_INFINITY;
                if (span > 0) {
                    worldWidth = fitWidth / (span / 360.0);
                }
                if (bottom > top) {
                    worldWidth = Math.min(worldWidth, fitHeight / (bottom - top));
                }
                double zoom = Math.log(worldWidth / (256.0 * density)) / Math.log(2.0);
                return new CameraPosition(centre, Projection.clampZoom((float) zoom));
            }
        });
    }
}
