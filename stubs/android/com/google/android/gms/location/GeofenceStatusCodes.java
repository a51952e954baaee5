// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// GeofenceStatusCodes, the status codes of failed geofencing calls and of GeofencingEvent.getErrorCode.
package com.google.android.gms.location;

public final class GeofenceStatusCodes {
    /** Location is off: geofences can't be watched (and registered ones were dropped). */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    /** More than 100 geofences would be registered for the app. */
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    /** More than 5 PendingIntents would be registered for the app. */
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
