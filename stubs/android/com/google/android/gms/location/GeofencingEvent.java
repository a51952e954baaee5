// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// GeofencingEvent, read back from the Intent that GeofenceMonitor sends through the app's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.geofence.TRANSITION";
    static final String EXTRA_GEOFENCES = "com.google.android.gms.location.geofence.GEOFENCES";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.geofence.LOCATION";
    static final String EXTRA_ERROR = "com.google.android.gms.location.geofence.ERROR";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences;
    private final Location location;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.geofences = geofences;
        this.location = location;
    }

    /** Null when the intent carries no geofencing event. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        int error = intent.getIntExtra(EXTRA_ERROR, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        if (error == -1 && transition == -1) return null;
        List<Geofence> geofences = null;
        ArrayList<Parcelable> parcels = intent.getParcelableArrayListExtra(EXTRA_GEOFENCES);
        if (parcels != null) {
            geofences = new ArrayList<>();
            for (Parcelable parcel : parcels) geofences.add((Geofence) parcel);
            geofences = Collections.unmodifiableList(geofences);
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        return new GeofencingEvent(error, transition, geofences, location);
    }

    static Intent transitionIntent(int transition, ArrayList<CircularGeofence> geofences, Location location) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putParcelableArrayListExtra(EXTRA_GEOFENCES, new ArrayList<Parcelable>(geofences));
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }

    static Intent errorIntent(int errorCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ERROR, errorCode);
        return intent;
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** A GeofenceStatusCodes code, or -1 without an error. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 for an error event. */
    public int getGeofenceTransition() {
        return transition;
    }

    /** The geofences that made the transition, or null for an error event. */
    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }

    /** The fix that set off the transition, or null for an error event. */
    public Location getTriggeringLocation() {
        return location;
    }
}
