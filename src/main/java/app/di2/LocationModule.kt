package app.di2

import android.content.Context
import android.location.LocationManager
import common.GoogleApiAvailability
import location.FusedLocationProviderClient
import location.GeofencingClient
import location.LocationServices

/**
 * This class carries no Dagger annotations. Each method builds its value from the given context
 * each time it is called.
 */
class LocationModule {
    private lateinit var locationManager: LocationManager

    fun provideLocationManager(context: Context): LocationManager {
        // The cast throws if getSystemService returns null for the location service.
        val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        this.locationManager = locationManager
        return locationManager
    }

    fun provideFusedLocationClient(context: Context): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(context)
    }

    fun provideGeofencingClient(context: Context): GeofencingClient {
        return LocationServices.getGeofencingClient(context)
    }

    fun provideApiAvailability(): GoogleApiAvailability {
        return GoogleApiAvailability.getInstance()
    }
}
