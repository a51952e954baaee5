/*
 * Shows a reminder when WorkManager runs it. doWork reads the JobId string from input and passes
 * it to showNotification. That method plays a bundled sound, sets up the HCS_ALARM channel on
 * Android O and later, and posts a high-priority notification whose text is that id. The nested
 * factory builds the worker with no other dependencies.
 */
package com.zenlenix.hcs.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.di.WorkerCreator
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject

class ReminderWorker @Inject constructor(
        context: Context,
        parmas: WorkerParameters
) : Worker(context, parmas) {

    companion object {
    }

    /**
     * The same id names the channel created on O and later and is passed to the NotificationCompat
     * builder. Both must match for the notification to appear on those versions.
     */
    private val channelId = "HCS_ALARM"

    private fun showNotification(context: Context, description: String?) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val mp = MediaPlayer.create(context.applicationContext, R.raw.promotion)
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mp.isLooping = false
        // The player releases itself when playback ends, because the local reference is gone once
        // this method returns.
        mp.setOnCompletionListener { it.release() }
        mp.start()

        val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Notification channels only exist from API 26. Creating one again with the same id on
        // later runs keeps the sound and vibration it was first given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, "Task", importance)
            notificationChannel.description = "Notify User"

            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            notificationChannel.setSound(notificationSoundUri, null)
            // Values are milliseconds, alternating wait and vibrate: wait 0, vibrate 1000, pause
            // 500, vibrate 500.
            notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 500)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        var builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(description)
                .setContentTitle("Hello Gys!")
                .setPriority(NotificationCompat.PRIORITY_HIGH)

        val notification = builder.build()
        // Because the id is fixed at 1, each new reminder replaces the previous one instead of
        // stacking.
        notificationManager.notify(1, notification)
    }

    override fun doWork(): Result {
        Log.d("AlarmReceive", "Working...")
        val jobId = inputData.getString("JobId")

        showNotification(applicationContext, jobId)
        return Result.success()
    }


    class ReminderWorkerFactory @Inject constructor(
    ) : WorkerCreator {

        override fun createWorker(context: Context?, params: WorkerParameters?): Worker {
            return ReminderWorker(
                    context!!,
                    params!!
            )
        }

    }
}
