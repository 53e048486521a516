// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services Maps), which
// no registry serves: a support-library fragment that shows the map as a plain view
// (PlainMapView) and holds one GoogleMap for its whole life, so getMap() always returns the same
// map. getMapAsync may be called before the view exists; the callback runs later on the main
// thread, once the view is there.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapView view = new PlainMapView(inflater.getContext(), map);
        map.setView(view);
        List<OnMapReadyCallback> ready = new ArrayList<OnMapReadyCallback>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : ready) {
            post(callback);
        }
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

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map.hasView()) {
            post(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map.hasView()) {
                    callback.onMapReady(map);
                } else {
                    waiting.add(callback);
                }
            }
        });
    }
}
