/*
 * Watches location provider broadcasts and tells a listener when location as a whole turns on or
 * off. startListening stores the listener and records the starting state. onReceive compares the
 * new state with it and stores the result. Until startListening is called, the listener is null
 * and no change is reported.
 */
package com.zenlenix.hcs.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.util.Log

class LocationStatusReceiver: BroadcastReceiver() {



    private var locationEnabled = false

    interface StatusListener {
        fun onLocationChanged()
    }

    private var listener: StatusListener? = null

    private fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location counts as enabled if either the GPS or the network provider is on, so turning
        // one off while the other stays on is not a change.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun startListening(context: Context, listener: StatusListener) {
        this.listener = listener
        locationEnabled = isLocationEnabled(context)
    }



    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION) {

            Log.d("locationChanged", "onReceive: isLocationEnabled ${isLocationEnabled(context!!)}")

            // Example: the start state is true, then the user turns off both providers; false
            // differs from true and the listener fires. The stored state is updated whether or not
            // a listener is set.
            if (locationEnabled != isLocationEnabled(context) && listener != null) {
                listener!!.onLocationChanged()
            }

            locationEnabled = isLocationEnabled(context)
        }
    }
}
