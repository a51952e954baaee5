// Stand-in for Google Maps (com.google.android.gms:play-services-maps): Marker, a marker placed on a
// GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final Runnable onChange;
    private boolean removed;

    /** Made by GoogleMap.addMarker; onChange redraws the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        onChange.run();
    }
}
