/*
 * Started service that keeps the app in the foreground with an ongoing notification, which opens
 * MainActivity when tapped. Each onStartCommand creates the notification again, posts it under the
 * fixed id 111, and calls startForeground with the same id. Because it returns START_STICKY, the
 * system restarts the service after killing it.
 */
package com.zenlenix.hcs.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.zenlenix.hcs.view.activity.MainActivity
import app.network.ReceiverRegistrar
import app.network.UserPrefs
import dagger.android.AndroidInjection
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject

class LocationUpdateService : Service() {

    @Inject
    lateinit var networkLocationManager: ReceiverRegistrar

    @Inject
    lateinit var userManager: UserPrefs

    /**
     * The same id is used for notify and startForeground, so the foreground notification replaces
     * the posted one and only one is shown.
     */
    private val notificationId = 111
    private val channelId = "hcs_location"

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        AndroidInjection.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        var builder: Notification? = null
        // Notification channels exist only from API 26. Creating a channel that already exists
        // does not change its importance, so later calls keep the first settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.e("checking enable", "start message")
            val intent = Intent(this, MainActivity::class.java)
            val pendingIntent: PendingIntent
            pendingIntent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on
                    // every start and does not create a new one each time.
                    PendingIntent.getActivity(
                        this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                        this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

            val mChannel =
                NotificationChannel(
                    channelId, channelId,
                    NotificationManager.IMPORTANCE_HIGH
                )


            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(mChannel)

            builder = NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setContentText(getText(R.string.job_list_sticky_notification_content))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.cattle)
                .setPriority(Notification.PRIORITY_MAX)
                .build()

            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(notificationId, builder)
            startForeground(notificationId, builder)

        } else {

            // Before API 26 the builder takes no channel, and importance comes from the priority
            // setting.
            builder = NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getText(R.string.job_list_sticky_notification_content))
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.cattle)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true).build()

            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(notificationId, builder)
            startForeground(notificationId, builder)
        }

        // After a kill, a sticky restart calls this method again with a null intent; the method
        // never reads its intent, so the notification is rebuilt as usual.
        return START_STICKY
    }

}
