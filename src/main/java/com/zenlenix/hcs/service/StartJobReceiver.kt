/*
 * Receives the broadcast that starts a trip and hands its intent, extras unchanged, to
 * StartJobIntentService; a broadcast without extras only shows an "Empty Job" toast.
 */
package com.zenlenix.hcs.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

class StartJobReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.extras != null) {
            val startJobId: Int = intent.extras!!.getInt("jobId", -1)
            Log.d("hcs_geofence", "start job receiver: $startJobId")
            // The whole intent is forwarded, so the service reads "jobId" and "refCode" from it
            // itself.
            StartJobIntentService.enqueueWork(context, intent, startJobId)
        } else {
            Toast.makeText(context, "Empty Job", Toast.LENGTH_LONG).show()
        }
    }

}
