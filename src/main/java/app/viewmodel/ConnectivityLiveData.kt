/*
 * Publishes whether the device has a usable network as a Boolean LiveData, and listens only while
 * it has active observers. On activation it posts the current state from the active network info.
 * It then registers a network callback whose onAvailable and onLost post true and false. On
 * deactivation that callback is unregistered. Only one callback is kept in a field, so registering
 * and unregistering rely on onActive and onInactive strictly alternating.
 */
package app.viewmodel

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import javax.inject.Inject
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import androidx.lifecycle.LiveData

class ConnectivityLiveData @Inject constructor(private val context: Context) : LiveData<Boolean>() {

    private val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val receiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            updateConnectivity()
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private fun registerLegacyCallback() {
        val builder = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)

        connectivityManager.registerNetworkCallback(builder.build(),
            createNetworkCallback())
    }

    private fun updateConnectivity() {
        val info = connectivityManager.activeNetworkInfo
        // A null info, meaning there is no active network, reports false.
        postValue(info != null && info.isConnected)
    }

    override fun onActive() {
        super.onActive()
        Log.e("Connection","On Active")
        updateConnectivity()
          // From API 24 the default-network callback follows whichever network the system uses.
          // Older versions fall back to a request listing cellular, Wi-Fi and Ethernet transports.
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
              connectivityManager.registerDefaultNetworkCallback(
                  createNetworkCallback()
              )
          } else {
              registerLegacyCallback()
          }
    }

    override fun onInactive() {
        super.onInactive()
        Log.e("Connection","On InActive")
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
    }

    private fun createNetworkCallback(): ConnectivityManager.NetworkCallback {
        // postValue is used because ConnectivityManager invokes these callbacks off the main
        // thread.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                postValue(true)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                postValue(false)
            }
        }

        // The callback is stored in the field before it is returned, so onInactive unregisters
        // this same instance.
        return networkCallback!!
    }
}
