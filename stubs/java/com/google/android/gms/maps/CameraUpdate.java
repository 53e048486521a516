// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services Maps), which no
// registry serves: a camera move made by CameraUpdateFactory and applied by GoogleMap.moveCamera
// against the current camera and the size of the map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
