// Stand-in for com.google.android.gms.maps.MapFragment (Google Play services Maps), which no
// registry serves: a framework fragment (android.app.Fragment, so it can be declared in a layout)
// that shows the map as a plain view (PlainMapView) and holds one GoogleMap for its whole life;
// getMap() returns that map, already in onActivityCreated.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapView view = new PlainMapView(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.setView(null);
    }

    public GoogleMap getMap() {
        return map;
    }
}
