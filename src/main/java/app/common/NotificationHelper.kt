/*
 * Posts job-tracking notifications on one high-importance channel, and maps geofence status codes
 * to localized messages. Each show method first gets the NotificationManager through
 * getNotificationManager, which creates the channel on API 26+ when it is missing. It then builds
 * an activity PendingIntent to SplashActivity keyed by the job id, and posts the notification with
 * the job id as its id, so a later call for the same job replaces the earlier notification. The
 * start-trip variant also adds a broadcast PendingIntent to StartJobReceiver as a "Start Trip"
 * action, next to a "View" action that opens the same screen.
 */
package app.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.GeofenceStatusCodes
import com.zenlenix.hcs.service.StartJobReceiver
import com.zenlenix.hcs.view.activity.SplashActivity
import io.zenlenix.thailand.dms.prod.R

/**
 * Helper object for managing notification creation
 */
object NotificationHelper {
    
    /**
     * Get notification manager and create channel if needed
     */
    private fun getNotificationManager(context: Context): NotificationManager {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        
        // Create notification channel for Android O+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The lookup prevents recreating an existing channel. The builders below repeat the
            // same literal id, so changing it here alone would post to a channel that is never
            // created.
            var channel = notificationManager.getNotificationChannel("io.zenlenix.thailand.dms.prod.dms_channel")
            if (channel == null) {
                // The channel name is the one users see in system settings, taken from app_name.
                val channelName = context.getString(R.string.app_name)
                // On API 26+ the channel importance decides how the notification alerts, and the
                // builders' priority is ignored there.
                channel = NotificationChannel(
                    "io.zenlenix.thailand.dms.prod.dms_channel",
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationManager.createNotificationChannel(channel)
            }
        }
        
        // Below API 26 no channel exists, and the manager is returned as is.
        return notificationManager
    }

    /**
     * Get geofence error message resource
     */
    fun getGeofenceErrorMessage(context: Context, errorCode: Int): String {
        val resources = context.resources
        // Any status code other than these three, including success codes, falls through to the
        // generic unknown-error string.
        return when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> resources.getString(R.string.geofence_not_available)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> resources.getString(R.string.geofence_too_many_geofences)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS ->
                resources.getString(R.string.geofence_too_many_pending_intents)
            else -> resources.getString(R.string.unknown_geofence_error)
        }
    }

    /**
     * Show job tracking notification for job
     */
    fun showJobNotification(context: Context, message: String, jobId: Int) {
        // Calling this first ensures the channel exists before notify is called on API 26+.
        val notificationManager = getNotificationManager(context)
        
        // The job id travels as a String extra together with from_dialog = true. NEW_TASK lets the
        // splash screen start from outside any task, and CLEAR_TOP drops activities above an
        // existing SplashActivity instance.
        val mainPage = Intent(context, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("jobId", jobId.toString())
            putExtra("from_dialog", true)
        }
        
        // FLAG_IMMUTABLE exists from API 23, hence the version check. The request code is the job id,
        // so a later call only replaces the extras of the same job's content intent.
        val contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                context,
                jobId,
                mainPage,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                jobId,
                mainPage,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        
        // The channel id must match the one created in getNotificationManager.
        val jobNotification = NotificationCompat.Builder(context, "io.zenlenix.thailand.dms.prod.dms_channel").apply {
            setSmallIcon(R.drawable.ic_hcs_launcher_notify)
            setContentTitle("HCS Job Tracking")
            setContentText(message)
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
            // This priority only takes effect below API 26.
            priority = NotificationCompat.PRIORITY_DEFAULT
            // The notification dismisses itself when its content intent is tapped.
            setAutoCancel(true)
            setContentIntent(contentIntent)
        }.build()
        
        // Using the job id as the notification id means job 42 always occupies one slot, and each
        // new call for job 42 overwrites it.
        notificationManager.notify(jobId, jobNotification)
    }
    
    /**
     * Show job tracking notification for dialog
     */
    fun showDialogNotification(context: Context, message: String, jobId: Int) {
        // This builds the same tap target and notification layout as showJobNotification. Both
        // methods share the job id as notification id and request code, so a dialog notification
        // and a job notification for the same job replace each other.
        val notificationManager = getNotificationManager(context)
        
        val mainPage = Intent(context, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("jobId", jobId.toString())
            putExtra("from_dialog", true)
        }
        
        // Here the intent matches the one in showJobNotification, so FLAG_UPDATE_CURRENT refreshes
        // the extras of the same PendingIntent rather than adding another.
        val contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                context,
                jobId,
                mainPage,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                jobId,
                mainPage,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        
        val jobNotification = NotificationCompat.Builder(context, "io.zenlenix.thailand.dms.prod.dms_channel").apply {
            setSmallIcon(R.drawable.ic_hcs_launcher_notify)
            setContentTitle("HCS Job Tracking ")
            setContentText(message)
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
            priority = NotificationCompat.PRIORITY_DEFAULT
            setAutoCancel(true)
            setContentIntent(contentIntent)
        }.build()
        
        notificationManager.notify(jobId, jobNotification)
    }
    
    /**
     * Show start trip notification
     */
    fun showStartTripNotification(context: Context, message: String, jobId: Int, refCode: String) {
        // The channel must exist before the notification below is posted.
        val notificationManager = getNotificationManager(context)
        
        val mainPage = Intent(context, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("jobId", jobId.toString())
            putExtra("from_dialog", true)
        }
        
        val contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                context,
                jobId,
                mainPage,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                jobId,
                mainPage,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        
        // Create pending intent for start trip action
        val intent = Intent(context, StartJobReceiver::class.java).apply {
            // Here jobId is stored as an Int, unlike the String extra sent to SplashActivity, so
            // the receiver has to read it as an Int.
            putExtra("jobId", jobId)
            putExtra("refCode", refCode)
        }
        
        // This PendingIntent reuses jobId as its request code. Activity and broadcast
        // PendingIntents are kept apart by type, so it does not collide with contentIntent.
        val startTripIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(
                context,
                jobId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                context,
                jobId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        
        // No content intent is set here. The job opens through the "View" action.
        val jobNotification = NotificationCompat.Builder(context, "io.zenlenix.thailand.dms.prod.dms_channel").apply {
            setSmallIcon(R.drawable.ic_hcs_launcher_notify)
            setContentTitle("HCS Job Tracking")
            setContentText(message)
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
            priority = NotificationCompat.PRIORITY_DEFAULT
            setAutoCancel(true)
            // Actions appear in the order they are added: "Start Trip" first, then "View".
            addAction(R.drawable.ic_hcs_launcher_notify, "Start Trip", startTripIntent)
            addAction(R.drawable.ic_hcs_launcher_notify, "View", contentIntent)
        }.build()
        
        // The same job id as the other show methods, so this notification replaces any earlier one
        // for the job.
        notificationManager.notify(jobId, jobNotification)
    }
}
