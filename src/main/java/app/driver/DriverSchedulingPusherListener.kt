/*
 * Relays server push events about a driver's password change to one registered observer.
 * Construction subscribes to a channel keyed by the stored driver's detail id and binds this
 * object to the change-password event. start and stop connect and disconnect the shared client,
 * and each event is forwarded on the main thread.
 */
package app.driver

import com.google.gson.Gson
import android.os.Handler
import android.os.Looper
import app.network.EventSource
import app.network.ServiceProvider
import app.network.UserPrefs
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener as PusherListener
import javax.inject.Inject

class DriverSchedulingPusherListener @Inject constructor(
    private val userManager: UserPrefs,
    private val gson: Gson,
    pusherManager: ServiceProvider
) : EventSource, PusherListener {
    companion object {
        private const val CHANGE_PASSWORD = "change-password"
    }

    private var observer: EventSource.Observer? = null
    private val apiClient = pusherManager.apiService

    init {
        // With no stored driver profile nothing is subscribed, so no event ever reaches the
        // observer.
        userManager.getDriverProfile()?.let { driver ->
            apiClient.subscribe("driver-scheduling-${driver.driverDetailId}")
                .bind(CHANGE_PASSWORD, this)
        }
    }

    override fun start() {
        apiClient.connect()
    }

    override fun stop() {
        apiClient.disconnect()
    }

    override fun addObserver(observer: EventSource.Observer?) {
        this.observer = observer
    }

    override fun onEvent(event: PusherEvent?) {
        // Pusher calls back on its own thread; the observer is a screen.
        Handler(Looper.getMainLooper()).post { observer?.onPasswordChanged() }
    }
}
