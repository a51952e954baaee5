/*
 * Turns fused location updates into queued GPS uploads while tracking is enabled and the user has
 * orders. startTracking() registers this object with LocationTracker, whose callbacks reach
 * onLocationUpdate(). The first fix is sent at once and later ones at most every three minutes,
 * with lastSyncTime in UserPrefs acting as the shared clock. Each send computes a bearing from the
 * stored last location and enqueues a SendGPSWorker request that needs a network connection.
 * stopTracking() undoes all of this, cancelling queued work and the app's JobScheduler jobs as
 * well.
 */
package app.driver

import android.app.job.JobScheduler
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.common.LocationTracker
import app.network.ReceiverRegistrar
import app.network.UserPrefs
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationResult
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.worker.SendGPSWorker
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class LocationReporter @Inject constructor(
    private val app: HcsApp,
    private val userManager: UserPrefs,
    private val locationManager: LocationManager,
    private val fusedLocationClient: FusedLocationProviderClient,
    private val googleApiAvailability: GoogleApiAvailability
) : ReceiverRegistrar, LocationTracker.LocationUpdateListener {

    /**
     * Sends only while tracking is on and orders exist. Otherwise it calls stopTracking(), which stops
     * updates and zeroes lastSyncTime.
     */
    private fun sendLocation(location: Location, direction: Double) {
        if (userManager.isTrackingEnabled() && userManager.hasOrders()) {
            Log.d("jobList_", "sending location...")
            val data = Data.Builder().apply {
                putDouble("WORKER_LAT", location.latitude)
                putDouble("WORKER_LNG", location.longitude)
                putDouble("WORKER_DIRECTION", direction)
            }.build()

            // WorkManager holds the request until a network is connected, so a fix taken offline
            // waits in the queue instead of running at once.
            val connectedConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Each call enqueues a separate one-time request. The shared tag lets stopTracking()
            // cancel every pending request at once.
            val simpleWorkRequest = OneTimeWorkRequestBuilder<SendGPSWorker>()
                .addTag("LOCATION_WORK_TAG")
                .setConstraints(connectedConstraints)
                .setInputData(data)
                .build()

            WorkManager.getInstance(app.applicationContext)
                .enqueue(simpleWorkRequest)
        } else stopTracking(app)
    }

    // Bearing from the previously stored location to the new one, normalized to 0..360.
    private fun computeBearing(last: Location): Double {
        // If no previous latitude or longitude is stored, that field keeps the Location default of
        // 0.0. The first bearing is then measured from that point.
        val locationB = Location("PreviousLocation")
        with(userManager.getLastLocation()) {
            Latitude?.let { locationB.latitude = it.toDouble() }
            Longitude?.let { locationB.longitude = it.toDouble() }
        }
        Log.d("jobList_", "last:${last.latitude},${last.longitude} ->${locationB.latitude},${locationB.longitude}")
        val bearing = locationB.bearingTo(last)
        Log.d("jobList_", "BearingTo: $bearing")
        // The new fix becomes the reference point for the next bearing, so each send moves the
        // baseline forward.
        userManager.setLastLocation(last.latitude, last.longitude)
        // bearingTo gives degrees east of north in -180..180. For example, -90 becomes (-90 + 360)
        // % 360 = 270, and 45 stays 45.
        return ((bearing + 360) % 360).toDouble()
    }

    private fun cancelScheduledJobs() {
        // Scheduled jobs are cancelled only on API 23 (M) and above; on older versions this step
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val scheduler =
                app.applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.cancelAll()
        }
    }

    // Stops location updates and cancels all pending location work.
    override fun stopTracking(context: Context) = LocationTracker.run {
        setListener(null)
        stopLocationUpdates(fusedLocationClient)
        WorkManager.getInstance(app.applicationContext)
            .cancelAllWorkByTag("LOCATION_WORK_TAG")
        // Zeroing lastSyncTime makes the first update after the next startTracking() count as a
        // first fix, so it is sent immediately.
        userManager.setLastSyncTime(0)
        cancelScheduledJobs()
    }

    override fun startTracking(context: Context): Unit = LocationTracker.run {
        setListener(this@LocationReporter)
        startLocationUpdates(context, fusedLocationClient)
    }

    /**
     * Either provider is enough to count as enabled, so network-only location still passes.
     */
    override fun isLocationEnabled(): Boolean =
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    override fun onLocationUpdate(locationResult: LocationResult) {
        val location = locationResult.lastLocation
        val currentTimeMillis = System.currentTimeMillis()

        if (userManager.getLastSyncTime() == 0L) {
            userManager.setLastSyncTime(currentTimeMillis)
            sendLocation(location, computeBearing(location))
            // sendLocation may call stopTracking(), which zeroes lastSyncTime. Setting it again makes
            // timeDiff below 0, so the same result is not sent twice.
            userManager.setLastSyncTime(currentTimeMillis)
        }

        // Example: with a last sync at 1,000,000 ms, a fix at 1,150,000 ms gives 150,000 ms, which
        // is under the 180,000 ms threshold, so nothing is sent. A fix at 1,180,000 ms is sent and
        // resets the clock.
        val timeDiff = currentTimeMillis - userManager.getLastSyncTime()
        Log.d("jobList_", "current differ : ${timeDiff / 60000} min")
        if (timeDiff >= TimeUnit.MINUTES.toMillis(3)) {
            sendLocation(location, computeBearing(location))
            userManager.setLastSyncTime(currentTimeMillis)
        }
    }
}
