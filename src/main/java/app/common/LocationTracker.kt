/*
 * Runs location tracking through one shared LocationCallback and passes each result to a single
 * registered listener. startLocationUpdates checks permissions and registers this object with the
 * fused provider, and stopLocationUpdates unregisters the same object. setListener swaps or clears
 * the receiver of results. Because the object and its listener are process-wide, a later
 * setListener replaces the earlier one.
 */
package app.common

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import java.util.concurrent.TimeUnit
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback

object LocationTracker : LocationCallback() {

    interface LocationUpdateListener {
        fun onLocationUpdate(locationResult: LocationResult)
    }

    /**
     * While this is null, results still arrive but go nowhere.
     */
    private var listener: LocationUpdateListener? = null
    /**
     * Evaluated once, when the object is first used, and decides whether background permission is
     * checked.
     */
    private val isAndroid10OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    override fun onLocationResult(locationResult: LocationResult) {
        super.onLocationResult(locationResult)
        listener?.onLocationUpdate(locationResult)
    }

    @TargetApi(Build.VERSION_CODES.Q)
    fun hasLocationPermission(context: Context): Boolean {
        val permission1 = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // On Android 10 and later, background access must also be granted for this to return true;
        // earlier versions need only fine location.
        val permission2 = if (isAndroid10OrLater)
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED else true
        Log.d("jobList_", "runQQ->" + isAndroid10OrLater + ", permission:" + (permission1 && permission2))
        return permission1 && permission2
    }

    fun startLocationUpdates(context: Context, fusedLocationProviderClient: FusedLocationProviderClient) {
        val locationRequest = LocationRequest.create().apply {
            // Asks for an update every minute, but accepts updates as close as 20 seconds apart
            // when they are available sooner.
            interval = TimeUnit.MINUTES.toMillis(1)
            fastestInterval = TimeUnit.SECONDS.toMillis(20)
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        if (isAndroid10OrLater) {
            val permission1 = ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            val permission2 = ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            // Both branches register the same way, so on Android 10+ fine location alone is enough
            // to start tracking. hasLocationPermission would still return false without background
            // access.
            if (permission1 && permission2) {
                Log.d("jobList_", "start location tracking.")
                // myLooper()!! requires the calling thread to have a Looper, such as the main
                // thread, and callbacks are delivered on it.
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, this, Looper.myLooper()!!)

            } else if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, this, Looper.myLooper()!!)

            }
        } else {
            val permission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            Log.d("jobList_", "start location tracking: " + permission)
            if (permission) {
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, this, Looper.myLooper()!!)

            }
        }
    }

    fun stopLocationUpdates(fusedLocationProviderClient: FusedLocationProviderClient) {
        Log.d("jobList_", "stop location tracking.")
        // This works because every registration passed this same singleton as the callback.
        fusedLocationProviderClient.removeLocationUpdates(this)
    }

    fun setListener(listener: LocationUpdateListener?) {
        LocationTracker.listener = listener
    }
}
