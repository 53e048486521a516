// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services Maps), which no
// registry serves. The plain map view draws no zoom controls; the setting is only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
