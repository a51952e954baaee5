/*
 * Receives "delete-driver-job" events and passes each deleted job's id to a retry listener. The
 * channel name is built from the stored driver profile's driverDetailId. Binding happens only if a
 * profile exists when the object is constructed; otherwise no event is ever delivered. start() and
 * stop() connect and disconnect the shared Pusher client. The jobId read from each event's JSON
 * reaches the listener on an RxJava io thread.
 */
package app.driver

import android.util.Log
import app.network.Poller
import app.network.ServiceProvider
import app.network.UserPrefs
import app.network.driverProfile
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pusher.client.Pusher
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class DeleteDriverJobPusherListener @Inject constructor(
    private val userManager: UserPrefs,
    private val gson: Gson,
    pusherManager: ServiceProvider
) : Poller, SubscriptionEventListener {

    var listener: Poller.RetryListener? = null

    private val pusherChannel: Pusher =
        pusherManager.apiService

    init {
        if (userManager.driverProfile != null)
            userManager.driverProfile!!.run {
                pusherChannel.subscribe("driver-scheduling-${driverDetailId}").apply {
                    bind("delete-driver-job", this@DeleteDriverJobPusherListener)
                }
            }
    }

    override fun onEvent(event: PusherEvent?) {
        Log.i("PusherStatus", "Unassign data: " + event?.data)
        val json = gson.fromJson(event?.data, JsonObject::class.java)

        Completable.create {
            // Expects the payload to carry a numeric jobId: {"jobId": 42} leads to onRetry(42).
            // With no listener set, the id is dropped.
            listener?.onRetry(json.get("jobId").asInt)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    override fun start() {
        pusherChannel.connect()
    }

    override fun stop() {
        pusherChannel.disconnect()
    }

    override fun addListener(listener: Poller.RetryListener?) {
        this.listener = listener
    }
}
