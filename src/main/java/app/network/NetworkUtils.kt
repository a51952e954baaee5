/*
 * Reads the device's active network from the connectivity service.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkUtils {
    fun getActiveNetwork(context: Context): NetworkInfo? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The let hands back a second read of activeNetworkInfo, or null when there is none.
        return manager.activeNetworkInfo?.let { manager.activeNetworkInfo }
    }

    fun isNetworkConnected(context: Context): Boolean? {
        // Returns null, not false, when there is no active network, so the result can be true,
        // false or null.
        return getActiveNetwork(context)?.isConnected
    }
}
