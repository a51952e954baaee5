/*
 * Schedules a reminder alarm for each job and removes geofences registered against a broadcast
 * PendingIntent. scheduleJobAlarm records the job's start time and two reminder deadlines, 4 and 8
 * hours later. It then sets one exact wake-up alarm for the first deadline still in the future,
 * enables the boot receiver component and saves the alarm record through LocalDataSource.
 * removeGeofences rebuilds the PendingIntent used at registration and only logs the outcome.
 */
package app.common

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.core.app.AlarmManagerCompat
import app.network.LocalDataSource
import app.util.DateUtil
import com.zenlenix.hcs.entity.JobAlarmEntity
import com.zenlenix.hcs.service.AlarmBootReceiver
import com.zenlenix.hcs.service.AlarmReceiver
import com.zenlenix.hcs.service.GeofenceBroadcastReceiver
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import com.google.android.gms.location.GeofencingClient

object GeofenceManager {
    /**
     * Removal is asynchronous, and the listeners only log, so callers are not told whether it
     * succeeded.
     */
    fun removeGeofences(context: Context, geofencingClient: GeofencingClient, requestId: Int) {
        geofencingClient.removeGeofences(getGeofencePendingIntent(context, requestId))
            .addOnSuccessListener { v1: Void? -> onGeofenceRemoved(context, v1) }
            .addOnFailureListener { ex: Exception -> onGeofenceRemoveFailed(ex) }
    }

    fun scheduleJobAlarm(
        context: Context, alarmManager: AlarmManager,
        constantDataManager: LocalDataSource, jobId: Int, ref: String
    ) {
        val currentTime = System.currentTimeMillis()
        // Example: if currentTime is 1,000,000 ms, t1 is 14,401,000 and t2 is 28,801,000.
        val t1 = currentTime + TimeUnit.HOURS.toMillis(4)
        val t2 = currentTime + TimeUnit.HOURS.toMillis(8)
        Log.d("hcs_geofence", "Time1:${DateUtil.formatTime(t1)}, Time2:${DateUtil.formatTime(t2)}")
        val model = JobAlarmEntity(jobId, ref, "On Going", currentTime, t1, t2)
        val alarmReceiver = Intent(context.applicationContext, AlarmReceiver::class.java)
        alarmReceiver.putExtra("JobId", jobId)
        alarmReceiver.putExtra("RefCode", ref)
        try {
            val now = DateTime().millis
            val firstTime = model.firstAlarmTime!!
            // Picks t1 while it is still ahead of the clock, and otherwise falls back to t2.
            val actualTime = if (firstTime > System.currentTimeMillis()) {
                Log.d("Reminder", "T1")
                firstTime
            } else {
                Log.d("Reminder", "T2")
                model.secondAlarmTime!!
            }
            // Turns the wall-clock deadline into a delay, which is then added to elapsedRealtime
            // because the alarm runs on the elapsed-time clock. For example, a 4-hour deadline
            // becomes elapsedRealtime() + 14,400,000 ms.
            val triggerTime: Long = actualTime - now
            val alarmRunner: PendingIntent
            alarmRunner = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Using jobId as the request code gives each job its own PendingIntent.
                // FLAG_UPDATE_CURRENT makes a second schedule for the same job replace the extras
                // and the pending alarm instead of adding a second one.
                PendingIntent.getBroadcast(
                    context.applicationContext, model.jobId!!, alarmReceiver,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getBroadcast(
                    context.applicationContext, model.jobId!!, alarmReceiver,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            AlarmManagerCompat.setExact(
                alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + triggerTime, alarmRunner
            )
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        } catch (ex: ArithmeticException) {
            ex.printStackTrace()
        }
        val receiver = ComponentName(context.applicationContext, AlarmBootReceiver::class.java)
        val pm = context.packageManager
        // Enables the AlarmBootReceiver component at runtime, while DONT_KILL_APP keeps the
        // running process alive as the setting changes.
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        constantDataManager.saveJobAlarm(model)
    }

    private fun onGeofenceRemoved(context: Context, v1: Void?) {
        Log.d("hcs_geofence", "removed geofence successful")
    }

    private fun onGeofenceRemoveFailed(ex: Exception) {
        Log.d("hcs_geofence", "failed geofence successful: " + ex.localizedMessage)
    }

    /**
     * Removal matches the PendingIntent by component, request code and flags, so requestId and the
     * mutability must equal those the geofences were registered with (JobListFragment).
     */
    private fun getGeofencePendingIntent(context: Context, requestId: Int): PendingIntent {
        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(
                context, requestId, intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getBroadcast(
                context, requestId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }
}
