package app.util

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.sendbird.android.SendBirdException
import com.sendbird.android.SendBird
import com.google.android.gms.tasks.Task

/**
 * Helper class to register and unregister the push token.
 */
object FcmTokenManager {
    /**
     * The token fetch is asynchronous. SendBird.registerPushTokenForCurrentUser is called only from the completion callback, and
     * only after a successful fetch.
     */
    fun registerPushToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onFcmTokenForRegister(task) }
    }

    fun unregisterPushToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onFcmTokenForUnregister(task) }
    }

    private fun onFcmTokenForRegister(task: Task<String>) {
        // A failed fetch is only logged. Nothing is registered and no retry is made.
        if (!task.isSuccessful()) {
            Log.w("fcm_token", "Fetching FCM registration token failed", task.getException())
            return
        }

        // Get new FCM registration token
        val token = task.getResult()

        // Register FCM registration token
        SendBird.registerPushTokenForCurrentUser(token as String?) { result, e -> onRegisterResult(result, e) }
    }

    private fun onRegisterResult(
        result: SendBird.PushTokenRegistrationStatus,
        e: SendBirdException?
    ) {
        // Errors are logged with e.code and the message, and nothing else is done.
        if (e != null) {
            // Occurred an error while registering the push token.
            Log.i("SendBird_fcm", " Send Bird Exception registered " + e.code + " ," + e.message)
            return
        } // Finished registering the push token.
        else Log.i("SendBird_fcm", "registered")


    }

    /**
     * Unregistering needs the same current token, so it also waits for the fetch to complete.
     */
    private fun onFcmTokenForUnregister(task: Task<String>) {
        if (!task.isSuccessful()) {
            Log.w("fcm_token", "Fetching FCM registration token failed", task.getException())
            return
        }

        // Get new FCM registration token
        val token = task.getResult()

        SendBird.unregisterPushTokenForCurrentUser(token as String?) { e ->
            onUnregisterResult(e)
        }
    }

    private fun onUnregisterResult(e: SendBirdException?) {
        if (e != null) {
            // Occurred an error while unregistering the push token.
            Log.i("SendBird", "Send Bird Exception Unregister " + e.code + ", " + e.message)
            return
        }
        // Finished unregistering the push token.
        Log.i("SendBird", "Unregister")
    }

}
