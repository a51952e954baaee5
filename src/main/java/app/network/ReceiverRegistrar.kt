package app.network

import android.content.Context

interface ReceiverRegistrar {
    /**
     * stopTracking and startTracking both take a Context, and isLocationEnabled is read-only.
     */
    fun stopTracking(context: Context)
    fun startTracking(context: Context)
    fun isLocationEnabled(): Boolean
}
