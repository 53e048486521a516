// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Play services Maps), which
// no registry serves: a latitude/longitude rectangle that may cross the antimeridian, and its
// Builder, which grows the smallest such rectangle around the points it is given.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    /** West to east, wrapping past 180 when west is greater than east. */
    private static boolean containsLongitude(double west, double east, double lng) {
        if (west <= east) {
            return west <= lng && lng <= east;
        }
        return west <= lng || lng <= east;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder() {
        }

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!containsLongitude(west, east, lng)) {
                // Grow towards whichever side needs the shorter stretch.
                if ((west - lng + 360.0) % 360.0 < (lng - east + 360.0) % 360.0) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
