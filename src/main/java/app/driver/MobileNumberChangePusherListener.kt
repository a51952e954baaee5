/*
 * Watches the driver's scheduling channel for "change-mobile-number" events and notifies a
 * listener on the main thread. The subscription is set up in the constructor only when a driver
 * profile is stored; otherwise nothing is bound. start() and stop() connect and disconnect the
 * shared Pusher client. The event payload is ignored, so the listener learns only that the number
 * changed.
 */
package app.driver

import android.os.Handler
import android.os.Looper
import app.network.EventProvider
import app.network.ServiceProvider
import app.network.UserPrefs
import app.network.driverProfile
import com.google.gson.Gson
import com.pusher.client.Pusher
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener
import javax.inject.Inject

class MobileNumberChangePusherListener @Inject constructor(
    private val userManager: UserPrefs,
    private val gson: Gson,
    pusherManager: ServiceProvider
) : EventProvider, SubscriptionEventListener {
    private var listener: EventProvider.Listener? = null

    private val pusherChannel: Pusher =
        pusherManager.apiService

    init {
        userManager.driverProfile?.run {
            pusherChannel.subscribe("driver-scheduling-${driverDetailId}").apply {
                bind("change-mobile-number", this@MobileNumberChangePusherListener)
            }
        }
    }

    override fun start() {
        pusherChannel.connect()
    }

    override fun stop() {
        pusherChannel.disconnect()
    }

    /**
     * Holds one listener at a time; passing null stops further notifications.
     */
    override fun addListener(listener: EventProvider.Listener?) {
        this.listener = listener
    }

    override fun onEvent(event: PusherEvent?) {
        // Pusher calls back on its own thread; the listener is a screen.
        Handler(Looper.getMainLooper()).post { listener?.onMobileNumberChanged() }
    }
}
