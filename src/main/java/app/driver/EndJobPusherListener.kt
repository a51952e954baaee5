/*
 * Receives "controller-ended-job" events on the driver's scheduling channel and passes the ended
 * job's id to a progress listener. Unlike the delete listener, this constructor requires a stored
 * driver profile, and `driver!!` throws if none is saved. start() and stop() connect and
 * disconnect the shared Pusher client. Each event's JSON is parsed with Gson, and its jobId
 * reaches the listener on an RxJava io thread.
 */
package app.driver

import android.util.Log
import app.network.ServiceProvider
import app.network.UploadController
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

class EndJobPusherListener @Inject constructor(
    private val userManager: UserPrefs,
    private val gson: Gson,
    pusherManager: ServiceProvider
) : UploadController, SubscriptionEventListener {

    var listener: UploadController.ProgressListener? = null

    private val pusherChannel: Pusher =
        pusherManager.apiService

    init {
        val driver = userManager.driverProfile
        driver!!.run {
            pusherChannel.subscribe("driver-scheduling-${driver.driverDetailId}").apply {
                bind("controller-ended-job", this@EndJobPusherListener)
            }
        }
    }

    override fun onEvent(event: PusherEvent?) {
        Log.i("PusherStatus", "End Job data: " + event?.data)
        val json = gson.fromJson(event?.data, JsonObject::class.java)

        Completable.create {
            // As with job deletion, {"jobId": 42} leads to onProgress(42). With no listener set,
            // the id is dropped.
            listener?.onProgress(json.get("jobId").asInt)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    override fun start() {
        pusherChannel.connect()
    }

    override fun stop() {
        pusherChannel.disconnect()
    }

    override fun addListener(listener: UploadController.ProgressListener?) {
        this.listener = listener
    }
}
