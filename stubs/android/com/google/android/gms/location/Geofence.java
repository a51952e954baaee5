// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// Geofence, a circle watched by GeofencingClient, and its Builder.
package com.google.android.gms.location;

public interface Geofence {
    /**
     * Play services also has GEOFENCE_TRANSITION_DWELL (4) with Builder.setLoiteringDelay; this
     * stub has neither, so dwell transitions are never built or reported.
     */
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean regionSet;
        private long expirationDuration;
        private boolean expirationSet;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            regionSet = true;
            return this;
        }

        /** Milliseconds from registration until the geofence is dropped, or NEVER_EXPIRE. */
        public Builder setExpirationDuration(long durationMillis) {
            expirationDuration = durationMillis;
            expirationSet = true;
            return this;
        }

        /** GEOFENCE_TRANSITION_ENTER and/or GEOFENCE_TRANSITION_EXIT. */
        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            if (transitionTypes == 0) throw new IllegalArgumentException("Transitions types not set.");
            if (!regionSet) throw new IllegalArgumentException("Geofence region not set.");
            if (!expirationSet) throw new IllegalArgumentException("Expiration not set.");
            if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180 || radius <= 0) {
                throw new IllegalArgumentException("Invalid region: " + latitude + "," + longitude + " r=" + radius);
            }
            return new CircularGeofence(requestId, latitude, longitude, radius, expirationDuration, transitionTypes);
        }
    }
}
