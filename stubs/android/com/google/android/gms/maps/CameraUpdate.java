// Stand-in for Google Maps (com.google.android.gms:play-services-maps): CameraUpdate, a camera move made
// by CameraUpdateFactory and applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    CameraPosition position() {
        return position;
    }
}
