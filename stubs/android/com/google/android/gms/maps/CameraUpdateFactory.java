// Stand-in for Google Maps (com.google.android.gms:play-services-maps): CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres the camera on the point at the zoom level (clamped to 2..21). */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraPosition.fromLatLngZoom(latLng, Math.max(GoogleMap.MIN_ZOOM,
                Math.min(GoogleMap.MAX_ZOOM, zoom))));
    }
}
