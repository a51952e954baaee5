package io.zenlenix.thailand.dms.prod

import android.Manifest
import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.EditText
import android.widget.Spinner
import androidx.core.app.JobIntentService
import androidx.work.WorkManager
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.SignInActivity
import com.zenlenix.hcs.view.activity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * The device around the app: location permissions and fixes fed to Android's LocationManager, the
 * work that the system's JobScheduler would hand to a JobIntentService, and (until the shared
 * Steps land) the way in through the splash and the sign-in screen.
 */
object DeviceSteps {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper and lets the background threads work until [done] holds (bounded). */
    fun waitUntil(what: String, seconds: Int = 20, done: () -> Boolean) {
        repeat(seconds * 40) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun grantLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS
    )

    val locationManager: LocationManager
        get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun gps(on: Boolean) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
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

    /** A validated Wi-Fi connection, as WorkManager's network constraint asks for. */
    fun online() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    /** Private copy until Steps.kt is merged: splash, constants synced, sign-in screen, main. */
    fun signIn(company: String, code: String, phone: String, password: String): MainActivity {
        online()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil("constants sync") {
            WorkManager.getInstance(app).getWorkInfosByTag("CONSTANTS_WORK_TAG").get().all { it.state.isFinished }
        }
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val spinner = signIn.findViewById<Spinner>(R.id.spPhoneCode)
        waitUntil("phone codes") { spinner.adapter != null }
        signIn.findViewById<EditText>(R.id.etCompanyId).setText(company)
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == code })
        signIn.findViewById<EditText>(R.id.etPhone).setText(phone)
        signIn.findViewById<EditText>(R.id.etPassword).setText(password)
        signIn.findViewById<android.view.View>(R.id.btSignIn).performClick()
        waitUntil("main screen") {
            shadowOf(signIn).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name
        }
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
    }
}
