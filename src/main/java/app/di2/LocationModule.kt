/*
 * Dagger module that supplies location tools from the Context bound elsewhere in the graph: the
 * platform LocationManager, the Play services fused-location and geofencing clients, and the
 * process-wide GoogleApiAvailability instance. None of the providers carries a scope annotation,
 * so Dagger calls the provider again for each injection.
 */
package app.di2

import android.content.Context
import android.location.LocationManager
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import dagger.Module
import dagger.Provides

/**
 * Each method builds its value from the given context each time it is called.
 */
@Module
class LocationModule {
    private lateinit var locationManager: LocationManager

    @Provides
    fun provideLocationManager(context: Context): LocationManager {
        // The cast relies on LOCATION_SERVICE yielding a LocationManager, and the same object is
        // also stored in the field before it is returned.
        val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        this.locationManager = locationManager
        return locationManager
    }

    @Provides
    fun provideFusedLocationClient(context: Context): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(context)
    }

    @Provides
    fun provideGeofencingClient(context: Context): GeofencingClient {
        return LocationServices.getGeofencingClient(context)
    }

    @Provides
    fun provideApiAvailability(): GoogleApiAvailability {
        return GoogleApiAvailability.getInstance()
    }
}
