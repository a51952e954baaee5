package app.driver

import android.os.Handler
import android.os.Looper
import app.network.Refresher
import app.network.ServiceProvider
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import javax.inject.Inject

/**
 * Asks its listener to refresh each time the realtime connection is (re)established, since events
 * sent while it was down are lost. The listener is called on the main thread.
 */
class ConnectionRefresher @Inject constructor(pusherManager: ServiceProvider) : Refresher,
    ConnectionEventListener {

    private val apiClient = pusherManager.apiService
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: Refresher.RefreshListener? = null

    // connect() and disconnect() are the forms the shared client counts, as the other listeners use.
    override fun start() {
        apiClient.connection.bind(ConnectionState.CONNECTED, this)
        apiClient.connect()
    }

    override fun stop() {
        apiClient.connection.unbind(ConnectionState.CONNECTED, this)
        apiClient.disconnect()
    }

    override fun addListener(listener: Refresher.RefreshListener?) {
        this.listener = listener
    }

    override fun onConnectionStateChange(change: ConnectionStateChange) {
        mainHandler.post { listener?.onRefresh() }
    }

    override fun onError(message: String?, code: String?, e: Exception?) {
    }
}
