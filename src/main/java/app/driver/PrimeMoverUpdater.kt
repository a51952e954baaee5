/*
 * Turns Pusher prime mover assignment events for the stored driver into PrimeMoverEntity updates
 * for a single PrimeMoverListener. The constructor subscribes the ServiceProvider client to a
 * channel named from the driver detail id and binds itself to the assignment event; start and stop
 * connect and disconnect that client. Parsing, logging and delivery all run inside a Completable
 * on an io scheduler thread, so the Pusher callback returns without doing that work. addListener
 * replaces the single listener, and events that arrive while none is set are still parsed and
 * logged but not delivered.
 */
package app.driver

import android.util.Log
import app.network.PrimeMoverWatcher
import app.network.PrimeMoverWatcher.PrimeMoverListener
import app.network.ServiceProvider
import app.network.UserPrefs
import app.network.driverProfile
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener as PusherListener
import app.util.SchedulerProvider
import com.google.gson.Gson
import com.zenlenix.hcs.entity.PrimeMoverEntity
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import javax.inject.Inject

internal class PrimeMoverUpdater @Inject constructor(
    private val userManager: UserPrefs,
    private val gson: Gson,
    pusherManager: ServiceProvider
) : PrimeMoverWatcher, PusherListener {

    private val pusherClient = pusherManager.apiService
    var listener: PrimeMoverListener? = null
        private set

    init {
        // Unlike JobUpdatePusher, nothing here catches the NullPointerException that !! throws
        // when no profile is stored, so construction itself fails in that case.
        val profile = userManager.driverProfile
        pusherClient.subscribe("prime-mover-" + profile!!.driverDetailId)
                .bind("new-prime-mover-assigned", this)

    }

    override fun onEvent(event: PusherEvent?) {
        Completable.create { emitter -> onPrimeMoverUpdated(event, emitter) }
                .subscribeOn(SchedulerProvider.io())
                .subscribe()
    }

    override fun start() {
        pusherClient.connect()
    }

    override fun stop() {
        pusherClient.disconnect()
    }

    override fun addListener(listener: PrimeMoverListener?) {
        this.listener = listener
    }

    private fun onPrimeMoverUpdated(event: PusherEvent?, emitter: CompletableEmitter) {
        val primeMover = gson.fromJson<PrimeMoverEntity>(event?.data, PrimeMoverEntity::class.java)
        Log.e("Status", "PrimeMoverUpdated " + primeMover.primeMoverNo + "}")
        listener?.onPrimeMoverChanged(primeMover)
    }
}
