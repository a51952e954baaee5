// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// LocationSettingsResponse, the result of a successful SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
