// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// LocationRequest, the quality of service asked of FusedLocationProviderClient.requestLocationUpdates.
package com.google.android.gms.location;

public final class LocationRequest {
    /** Most accurate fixes: the stand-in listens to the GPS and the network providers. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Default: the stand-in listens to the network provider only. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = interval / 6;
    private boolean fastestIntervalSet;
    private float smallestDisplacement;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /** The rate the caller wants fixes at; unless set explicitly, the fastest interval follows it. */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
        interval = millis;
        if (!fastestIntervalSet) fastestInterval = millis / 6;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** The fastest rate the caller can take fixes at: fixes closer together than this are dropped. */
    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
        fastestIntervalSet = true;
        fastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    /** Fixes closer than this many metres to the last delivered one are dropped. */
    public LocationRequest setSmallestDisplacement(float meters) {
        if (meters < 0) throw new IllegalArgumentException("invalid displacement: " + meters);
        smallestDisplacement = meters;
        return this;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
