package com.dralatia;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.util.Log;

/**
 * Reads the device's last known position from the GPS or network provider. Without location
 * permission, or with both providers off, it reports that no location can be had and gives
 * 0.0 for both coordinates.
 */
public class GPSTracker {

    private static final String LOG_TAG = "GPSTracker";

    private final Context mContext;
    private final LocationManager locationManager;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        canGetLocation();
    }

    /**
     * Checks the permission and the providers again on every call, and when a provider is on,
     * reads its last known position, so a provider switched on meanwhile is seen.
     */
    public boolean canGetLocation() {
        if (locationManager == null || !hasLocationPermission()) {
            return false;
        }
        boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsOn && !networkOn) {
            return false;
        }
        try {
            Location location = null;
            if (gpsOn) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && networkOn) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "location permission withdrawn", e);
            return false;
        }
        return true;
    }

    private boolean hasLocationPermission() {
        return mContext.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || mContext.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 0.0 when no position is known.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 0.0 when no position is known.
     */
    public double getLongitude() {
        return longitude;
    }
}
