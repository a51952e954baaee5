/*
 * Bound and started service that can post an ongoing notification and run as a foreground service.
 * onStartCommand dispatches on the intent action: FOREGROUND builds the channel and notification
 * and calls startForeground, STOP leaves the foreground state and stops the service, and START or
 * any other action only shows a toast. The running flag follows these transitions, and clients
 * that bind through LocalBinder can read it via isRunning.
 */
package com.zenlenix.hcs.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.zenlenix.hcs.view.activity.MainActivity
import io.zenlenix.thailand.dms.prod.R

class AutoStartService : Service() {
    /**
     * Set true when the foreground notification is being started, and false on create, on stop, or
     * when the notification permission is missing.
     */
    private var running = false

    inner class LocalBinder : Binder() {
        fun getService() = this@AutoStartService
    }

    /**
     * To check if service is already running.
     */
    val isRunning: Boolean
        get() = running

    private val channelId = "channelId"

    /**
     * Creates the channel that the foreground notification posts to. Channels exist only on API 26
     * and above, so older versions skip this.
     */
    private fun createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= 26) {
            val name = resources.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, name, importance)
            channel.description = "HCS shift turn on"
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Hands out the single LocalBinder created at construction, so every client gets the same
     * service instance.
     */
    override fun onBind(intent: Intent): IBinder {
        Log.d("MyService", "onBind")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        running = false
    }

    /**
     * Every path returns START_STICKY. A null intent, such as after the system restarts the
     * service, falls into the toast branch with the text "Empty action intent".
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            Actions.START -> showToast("Service started")
            Actions.STOP -> {
                stopForegroundService()
                return START_STICKY
            }

            Actions.FOREGROUND -> {
                startForegroundNotification()
                return START_STICKY
            }
            else -> showToast(intent?.action ?: "Empty action intent")
        }
        return START_STICKY
    }

    private fun showToast(s: String) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    }

    /**
     * Removes the notification along with the foreground state and stops the service. Any
     * exception is printed and not rethrown.
     */
    private fun stopForegroundService() {
        try {
            stopForeground(true)
            running = false
            stopSelf()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * start foreground notification.
     */
    fun startForegroundNotification() {
        // The channel has to exist before the notification is posted on API 26 and above.
        createNotificationChannel2()
        val intentMain = Intent(this, MainActivity::class.java)
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent for MainActivity across
        // calls.
        val contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent
                .getActivity(
                    this, 0, intentMain,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
        } else {
            PendingIntent
                .getActivity(
                    this, 0, intentMain,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
        }
        // Set before the permission check and reset to false there when posting is not allowed.
        running = true

        //Build the notification using NotificationCompat.Builder
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_launcher_foreground) //Set the icon
            .setOngoing(true) // making it ongoing
            .setAutoCancel(false) // It should be false
            .setContentTitle(getString(R.string.app_name)) // Set the title
            .setContentText(getString(R.string.job_list_sticky_notification_content)) //Set the Text
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)

        val foregroundNotification = builder.build()
        val notificationManager = NotificationManagerCompat.from(this)

        // Posting needs the notification permission on Android 13 and above
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the permission, the method returns before startForeground, so the service is
            // not promoted.
            running = false
            return
        }
        // The id 4 matches the one passed to startForeground, so both calls refer to the same
        // notification.
        notificationManager.notify(
            4,
            foregroundNotification
        )
        // From API 34, startForeground needs an explicit foreground service type, here location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                4,
                foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else {
            startForeground(
                4,
                foregroundNotification
            )
        }
    }

    /**
     * Action strings that onStartCommand compares against the incoming intent action.
     */
    companion object Actions {
        const val START = "start"
        const val STOP = "stop"
        const val FOREGROUND = "foreground"
    }

    /**
     * This is initialized with the instance, so it is ready before onBind can be called.
     */
    private val binder = LocalBinder()
}
