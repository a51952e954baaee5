package app.driver

import app.network.ServiceProvider
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.Channel
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Holds the one Pusher client that every listener in this package subscribes on. The app key and
 * the connection options (host, port, TLS) are settings that the dependency graph provides.
 */
@Singleton
class PusherServiceProvider @Inject constructor(
    @Named("pusher_app_key") appKey: String,
    options: PusherOptions
) : ServiceProvider {
    override val apiService: Pusher = object : Pusher(appKey, options) {
        // Several listeners bind their events on the one per-driver channel (driver-scheduling-<id>).
        override fun subscribe(channelName: String): Channel = getChannel(channelName) ?: super.subscribe(channelName)

        // Every listener's start/stop connects/disconnects this one client: it stays connected
        // while a listener that started has not stopped (one screen's stop would cut the next).
        private var started = 0

        @Synchronized
        override fun connect() {
            started++
            super.connect()
        }

        @Synchronized
        override fun disconnect() {
            if (--started <= 0) {
                started = 0
                super.disconnect()
            }
        }
    }
}
