// Stand-in for Google Maps (com.google.android.gms:play-services-maps): SupportMapFragment, a Fragment
// whose view is the map (MapSurfaceView, a plain View); its GoogleMap is handed out by getMapAsync.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final GoogleMap map = new GoogleMap();
    private MapSurfaceView mapView;
    private boolean ambient;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapSurfaceView(inflater.getContext());
        mapView.setAmbient(ambient);
        map.attach(mapView);
        for (OnMapReadyCallback callback : waiting) ready(callback);
        waiting.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    /** The callback gets the map on the main thread once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) ready(callback);
        else waiting.add(callback);
    }

    private void ready(final OnMapReadyCallback callback) {
        main.post(() -> callback.onMapReady(map));
    }

    /** Ambient (always-on, low power) mode: the map is drawn dark until onExitAmbient. */
    public void onEnterAmbient(Bundle ambientDetails) {
        ambient = true;
        if (mapView != null) mapView.setAmbient(true);
    }

    public void onExitAmbient() {
        ambient = false;
        if (mapView != null) mapView.setAmbient(false);
    }
}
