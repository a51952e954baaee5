/*
 * Turns Pusher events on a per-driver channel into job updates for a single JobLoadListener. On
 * construction it reads the stored driver profile, subscribes the ServiceProvider client to a
 * channel named from the driver detail id, and binds itself to the job update event. start and
 * stop connect and disconnect that client. Each event's data is parsed into a NewJobListItem on
 * the callback thread, and the item is then handed to the listener on an io scheduler thread.
 */
package app.driver

import android.util.Log
import app.network.JobListLoader
import app.network.JobListLoader.JobLoadListener
import app.network.ServiceProvider
import app.network.UserPrefs
import app.network.driverProfile
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener as PusherListener
import app.util.SchedulerProvider
import com.google.gson.Gson
import com.zenlenix.hcs.ui.model.NewJobListItem
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import javax.inject.Inject

internal class JobUpdatePusher @Inject constructor(
        private val userManager: UserPrefs,
        private val gson: Gson,
        pusherManager: ServiceProvider
) : JobListLoader, PusherListener {

    private val pusherClient = pusherManager.apiService
    /**
     * Only addListener sets this field, so one listener is held at a time: a later call replaces
     * it and null removes it.
     */
    var listener: JobLoadListener? = null
        private set

    init {
        // If no driver profile is stored, !! throws NullPointerException, which is caught and
        // printed. The object is still built but has no subscription, so it gets no job updates
        // from this channel.
        try {
            val profile = userManager.driverProfile
            pusherClient.subscribe("driver-job-updated-" + profile!!.driverDetailId)
                    .bind("update-driver-job", this)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onEvent(event: PusherEvent?) {
        // Parsing runs on the Pusher callback thread; only the listener call below is moved to the
        // io scheduler.
        val pusherItem = gson.fromJson<NewJobListItem>(event?.data, NewJobListItem::class.java)
        Log.i("PusherStatus", "Updated Job " + event?.data)
        Completable.create { emitter -> notifyJobUpdated(pusherItem, emitter) }
                .subscribeOn(SchedulerProvider.io())
                .subscribe()
    }

    override fun start() {
        pusherClient.connect()
    }

    override fun stop() {
        pusherClient.disconnect()
    }

    override fun addListener(listener: JobLoadListener?) {
        this.listener = listener
    }

    private fun notifyJobUpdated(job: NewJobListItem, emitter: CompletableEmitter) {
        // With no listener set, the parsed job is dropped.
        listener?.onJobLoaded(job)
    }
}
