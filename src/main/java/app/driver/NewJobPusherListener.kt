/*
 * Turns new-job push events for the signed-in driver into status callbacks. Construction
 * subscribes to the driver's new-job channel and binds this object as its handler. start and stop
 * connect and disconnect the client. Each event's jobStatus integer is passed to the single
 * registered listener on a background scheduler.
 */
package app.driver

import android.util.Log
import app.network.ServiceProvider
import app.network.SyncScheduler
import app.network.UserPrefs
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener as PusherListener
import app.util.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Completable
import javax.inject.Inject

class NewJobPusherListener @Inject constructor(
    private val userManager: UserPrefs,
    private val gson: Gson,
    pusherManager: ServiceProvider
) : SyncScheduler, PusherListener {
    companion object {
        private const val NEW_JOB = "new-driver-job"
    }

    var listener: SyncScheduler.SyncListener? = null
        private set
    private val apiClient = pusherManager.apiService

    init {
        // Construction throws if no driver profile is stored, so this object can only be created
        // after a profile has been saved.
        val driver = userManager.getDriverProfile()!!
        apiClient.subscribe("driver-new-job-${driver.driverDetailId}").bind(NEW_JOB, this)
    }

    override fun onEvent(event: PusherEvent?) {
        // The payload must be a JSON object with an integer jobStatus, e.g. {"jobStatus": 3} leads
        // to onSynced(3). Null data or a missing field makes the read below throw.
        val jsonObject = gson.fromJson(event?.data, JsonObject::class.java)
        Log.e("PusherStatus", "New Job status ${jsonObject.get("jobStatus").asInt}")
        Completable
            .create {
                listener?.onSynced(jsonObject.get("jobStatus").asInt)
            }
            .subscribeOn(SchedulerProvider.background())
            .subscribe()
    }

    override fun start() {
        apiClient.connect()
    }

    override fun stop() {
        apiClient.disconnect()
    }

    override fun addListener(listener: SyncScheduler.SyncListener?) {
        this.listener = listener
    }
}
