package chat

import app.util.FcmTokenManager
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException

/**
 * Connects the driver to the chat service once and reports the connection to the screens that ask:
 * a caller already connected as the same user is answered at once; reconnections are reported
 * through the handler id the caller gives. Each new connection registers the device's push token.
 */
object ChatConnectionManager {

    interface ChatConnectionCallback {
        fun onConnected(isConnected: Boolean)
        fun onDisconnected()
        fun onReconnected()
        fun onError(sendBirdException: SendBirdException)
    }

    fun connect(handlerId: String, userId: String, callback: ChatConnectionCallback) {
        SendBird.addConnectionHandler(handlerId, object : SendBird.ConnectionHandler() {
            override fun onReconnectStarted() {}

            override fun onReconnectSucceeded() = callback.onReconnected()

            override fun onReconnectFailed() = callback.onDisconnected()
        })
        val current = SendBird.getCurrentUser()
        if (current != null && current.userId == userId &&
            SendBird.getConnectionState() == SendBird.ConnectionState.OPEN
        ) {
            callback.onConnected(true)
            return
        }
        SendBird.connect(userId) { _, e ->
            if (e != null) {
                callback.onError(e)
            } else {
                // The device's push token goes to the chat service for the user now connected.
                FcmTokenManager.registerPushToken()
                callback.onConnected(true)
            }
        }
    }

}
