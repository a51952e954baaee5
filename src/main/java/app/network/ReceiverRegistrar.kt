package app.network

import android.content.Context

interface ReceiverRegistrar {
    /**
     * register and unregister both take a Context, and isRegistered is read-only.
     */
    fun register(filters: Context)
    fun unregister(filters: Context)
    fun isRegistered(): Boolean
}
