// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// the Geofence that Geofence.Builder builds; Parcelable so that a GeofencingEvent can carry it in an Intent.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

final class CircularGeofence implements Geofence, Parcelable {
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius,
                     long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    /** True when the location lies within the circle. */
    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    /**
     * Play services formats its geofences differently, also naming the region type, responsiveness
     * and loitering delay, so text matched against this string will not match a device's.
     */
    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius
                + " transitions=" + transitionTypes + " expires=" + expirationDuration + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeLong(expirationDuration);
        dest.writeInt(transitionTypes);
    }

    public static final Creator<CircularGeofence> CREATOR = new Creator<CircularGeofence>() {
        @Override
        public CircularGeofence createFromParcel(Parcel in) {
            return new CircularGeofence(in.readString(), in.readDouble(), in.readDouble(), in.readFloat(),
                    in.readLong(), in.readInt());
        }

        @Override
        public CircularGeofence[] newArray(int size) {
            return new CircularGeofence[size];
        }
    };
}
