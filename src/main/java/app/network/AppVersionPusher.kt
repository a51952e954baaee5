/*
 * Subscribes a listener to app version events; unsubscribe takes no argument.
 */
package app.network

import com.zenlenix.hcs.entity.AppVersionPusherEvent

interface AppVersionPusher {
    fun subscribe(listener: AppVersionListener)
    fun unsubscribe()

    interface AppVersionListener {
        fun onAppVersionEvent(event: AppVersionPusherEvent)
    }
}
