/*
 * Listens for app release events on the "hcs-app-releases" Pusher channel and binds itself to that
 * channel's event of the same name while it is being built. Gson parses each event's JSON data
 * into an AppVersionPusherEvent, and its Android_VersionCode is saved in UserPrefs. The parsed
 * model then goes to the listener that subscribe() last stored, on an RxJava io thread.
 * unsubscribe() disconnects the Pusher client that ServiceProvider supplies.
 */
package app.driver

import android.util.Log
import app.network.AppVersionPusher
import app.network.ServiceProvider
import app.network.UserPrefs
import app.ui.ext.toIntOrZero
import com.google.gson.Gson
import com.zenlenix.hcs.entity.AppVersionPusherEvent
import com.pusher.client.Pusher
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class AppVersionPusherListener @Inject constructor(
    private val userManager: UserPrefs,
    private val gson: Gson,
    pusherManager: ServiceProvider
) : AppVersionPusher, SubscriptionEventListener {
    private val logTag = "PusherUpdateJobListConn"

    private val pusherChannel: Pusher =
        pusherManager.apiService

    var listener: AppVersionPusher.AppVersionListener? = null

    /**
     * Binding happens in the constructor, so events can arrive as soon as the client connects. A
     * NullPointerException thrown while subscribing is only printed, and the instance is still
     * built, with no binding.
     */
    init {
        try {
            pusherChannel.subscribe("hcs-app-releases").apply {
                bind("hcs-app-releases", this@AppVersionPusherListener)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun unsubscribe() {
        Log.d(logTag, "connect: ")
        pusherChannel.disconnect()
    }

    override fun onEvent(event: PusherEvent?) {
        val model = gson.fromJson(event?.data, AppVersionPusherEvent::class.java)

        // The release event's Android_VersionCode, converted with toIntOrZero, is stored as the
        // retry count. `!!` throws if the field is absent.
        userManager.setRetryCount(model.Android_VersionCode?.toIntOrZero()!!)

         // The block runs on the io scheduler, so the listener is called off Pusher's callback
         // thread. If no listener has been set yet, the parsed event is dropped.
         Completable.create {
             listener?.onAppVersionEvent(model)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    override fun subscribe(listener: AppVersionPusher.AppVersionListener) {
        this.listener = listener
    }
}
