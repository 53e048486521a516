// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services Maps), which
// no registry serves: told when a map fragment's map is ready to use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
