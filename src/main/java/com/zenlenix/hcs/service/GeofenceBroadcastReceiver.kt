/*
 * Receives geofence broadcasts and passes each one to GeofenceJobIntentService.Launcher.enqueue. A
 * null context or intent is logged and dropped.
 */
package com.zenlenix.hcs.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("hcs_geofence", "HCS Geo Event Received")
        if (context == null || intent == null) return
        GeofenceJobIntentService.Launcher.enqueue(context, intent)
    }
}
