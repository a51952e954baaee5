// Stand-in for Google Maps (com.google.android.gms:play-services-maps): GoogleMap, the map shown by
// SupportMapFragment. It keeps the camera position, the markers and the listeners the app sets; the
// view (MapSurfaceView) draws the markers around the camera (Web Mercator) and turns taps into map clicks
// and drags into camera moves. Every camera move ends with OnCameraIdleListener on the main thread.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private MapSurfaceView view;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;
    private boolean idlePending;

    GoogleMap() {
    }

    void attach(MapSurfaceView view) {
        this.view = view;
        view.setMap(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.position());
        cameraIdle();
    }

    void setCamera(CameraPosition position) {
        cameraPosition = position;
        if (view != null) view.invalidate();
    }

    /** Posts one OnCameraIdleListener call for any number of moves made before it runs. */
    void cameraIdle() {
        if (idlePending) return;
        idlePending = true;
        main.post(() -> {
            idlePending = false;
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            markers.remove(marker[0]);
            if (view != null) view.invalidate();
        });
        markers.add(marker[0]);
        if (view != null) view.invalidate();
        return marker[0];
    }

    List<Marker> markers() {
        return Collections.unmodifiableList(markers);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void click(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Called once, when the map view has been laid out; at once (posted) if it already has been. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) fireLoaded();
    }

    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        fireLoaded();
    }

    private void fireLoaded() {
        final OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) main.post(callback::onMapLoaded);
    }

    /** A bitmap of what the map view shows; null when the view has no size. */
    public void snapshot(final SnapshotReadyCallback callback) {
        main.post(() -> {
            Bitmap bitmap = null;
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            }
            callback.onSnapshotReady(bitmap);
        });
    }
}
