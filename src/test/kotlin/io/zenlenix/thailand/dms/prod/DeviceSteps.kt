package io.zenlenix.thailand.dms.prod

import android.Manifest
import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.JobIntentService
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.work.impl.WorkManagerImpl
import com.zenlenix.hcs.service.AutoStartService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The device around the app: a network, location permissions and fixes fed to Android's
 * LocationManager, and the work that the system's JobScheduler would hand to a service.
 */
object DeviceSteps {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each test's application is a new process: statics that androidx keeps for the process (the
     * JobScheduler behind JobIntentService, the WorkManager of the last application) start empty.
     */
    fun newProcess() {
        JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // The geofencing stand-in's monitor of the last process.
        Class.forName("com.google.android.gms.location.GeofenceMonitor").getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
    }

    private var preparedFor: Application? = null

    /**
     * The device the app runs on, once for each test's application (a new process): the servers'
     * seed, the statics that androidx keeps for the process started empty, the process lifecycle
     * attached (the startup provider does it on a device), the app's sounds known to the player,
     * GPS on, a validated network, and the on-shift service that the job list binds.
     */
    fun device() {
        if (preparedFor === app) return
        preparedFor = app
        StandIns.backend
        // What the last test's background work handed the main thread after it ended belongs to its app.
        runCatching { idle() }
        newProcess()
        val owner = ProcessLifecycleOwner.get()
        for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        ProcessLifecycleOwner::class.java.getDeclaredMethod("init", Context::class.java).apply { isAccessible = true }.invoke(null, app)
        // MediaPlayer.create gives null for media the player doesn't know: the app's own sounds (res/raw) are known.
        for (field in R.raw::class.java.fields) {
            val source = DataSource.toDataSource("android.resource://${app.packageName}/${field.getInt(null)}")
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo())
        }
        // The version tag play-services-basement's manifest brings into a merged manifest (it can't
        // go in the manifest here: Robolectric then leaves the process name unset, and WorkManager
        // takes the app for a secondary process and runs nothing).
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putInt("com.google.android.gms.version", app.resources.getInteger(com.google.android.gms.base.R.integer.google_play_services_version)) }
        gps(true)
        online()
        bindableShiftService()
    }

    fun grantLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
        Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION
    )

    val locationManager: LocationManager
        get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The device's location switch. Robolectric keeps provider states per LocationManager, and
     * each screen (its own configuration context) has one, so every open screen's is switched.
     */
    fun gps(on: Boolean) {
        val screens = Stage.values().flatMap { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(it) }
        (listOf<Context>(app) + screens).map { it.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
            .distinct().forEach {
                shadowOf(it).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
                shadowOf(it).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
            }
        idle()
    }

    /** A GPS fix at this point, a minute after the last one. */
    fun moveTo(latitude: Double, longitude: Double) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        idle()
    }

    /**
     * Robolectric's JobScheduler keeps the job but drops its work item, so the intents that the
     * app's receiver handed over (the broadcasts to [receiver] since the last call) are given to
     * the service here, as the system would once the job runs. Returns those intents.
     */
    fun runJobIntentWork(service: Class<out JobIntentService>, receiver: Class<*>): List<Intent> {
        idle()
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val work = shadowOf(app).broadcastIntents.filter { it.component?.className == receiver.name }
        shadowOf(app).clearBroadcastIntents()
        if (work.isEmpty()) return work
        check(scheduler.allPendingJobs.any { it.service.className == service.name }) { "no job for ${service.simpleName}" }
        scheduler.allPendingJobs.filter { it.service.className == service.name }.forEach { scheduler.cancel(it.id) }
        val instance = Robolectric.buildService(service).create().get()
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }
        work.forEach { onHandleWork.invoke(instance, it) }
        idle()
        return work
    }

    /** Runs the pending job of this JobService as the system would once its delay is over. */
    fun runScheduledJob(service: Class<out JobService>): JobService {
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val job = scheduler.allPendingJobs.first { it.service.className == service.name }
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        val args = constructor.parameterTypes.map { type ->
            when (type) {
                Int::class.javaPrimitiveType -> job.id
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        val params = constructor.apply { isAccessible = true }.newInstance(*args.toTypedArray()) as JobParameters
        val instance = Robolectric.buildService(service).create().get()
        scheduler.cancel(job.id)
        instance.onStartJob(params)
        idle()
        return instance
    }

    /** Binding AutoStartService hands over its binder, as the system does once the service is created. */
    fun bindableShiftService() {
        val service = Robolectric.buildService(AutoStartService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AutoStartService::class.java), service.onBind(Intent(app, AutoStartService::class.java))
        )
    }

    /** A validated Wi-Fi connection, as WorkManager's network constraint asks for. */
    fun online() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        ))
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }
}
