/*
 * Shows job reminders when their alarms fire and registers those alarms with AlarmManager. An
 * alarm broadcast carries the job id and reference code as extras. onReceive opens
 * NotificationDialog when the app is in the foreground and otherwise posts a notification with a
 * sound. It then wakes the screen and, after looking the job up in the local data source, re-arms
 * the alarm at its second time T2 while T1 or T2 is still ahead. scheduleAlarm, used by the boot
 * receiver, works on the elapsed-realtime clock, while the T2 re-arm uses wall-clock time; both
 * use the job id as the PendingIntent request code, so a newer alarm for a job replaces the older
 * one.
 */
package com.zenlenix.hcs.service

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import app.network.LocalDataSource
import app.util.DateUtil
import com.zenlenix.hcs.entity.JobAlarmEntity
import com.zenlenix.hcs.view.activity.NotificationDialog
import com.zenlenix.hcs.view.activity.SplashActivity
import io.zenlenix.thailand.dms.prod.R
import dagger.android.DaggerBroadcastReceiver
import javax.inject.Inject

class AlarmReceiver : DaggerBroadcastReceiver() {

    @Inject
    lateinit var constantDataManager: LocalDataSource
    /**
     * Assigned at the start of each scheduling method, so it is never read before it is set.
     */
    private lateinit var alarmManager: AlarmManager

    /**
     * Used both to create the notification channel on Android 8+ and to build every reminder
     * notification, so the two must stay the same.
     */
    private val channelId: String = "HCS_ALARM"

    /**
     * Returns true only if a running process with this package's name reports foreground
     * importance. A null or empty process list counts as background.
     */
    private fun isAppInForeground(context: Context): Boolean {
        val manager = context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        val runningAppProcesses = manager.runningAppProcesses ?: return false
        if (runningAppProcesses.isEmpty()) {
            return false
        }
        for (processInfo in runningAppProcesses) {
            if (processInfo.processName == context.packageName) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Re-arms the alarm for the second reminder time T2 using the same extras that onReceive reads
     * back.
     */
    private fun scheduleSecondAlarm(context: Context, alarmEntity: JobAlarmEntity) {
        //Schedule T2
        alarmManager =
            context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("JobId", alarmEntity.jobId)
        intent.putExtra("RefCode", alarmEntity.referenceCode)
        try {
            Log.d("Reminder", "T2: " + DateUtil.formatTime(alarmEntity.secondAlarmTime!!))
            // FLAG_UPDATE_CURRENT with the job id as request code reuses any existing
            // PendingIntent for this job, so setting the alarm replaces the job's earlier one
            // instead of adding a second alarm.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent
                    .getBroadcast(
                        context.applicationContext,
                        alarmEntity.jobId!!,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
            } else {
                PendingIntent
                    .getBroadcast(
                        context.applicationContext,
                        alarmEntity.jobId!!,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                    )
            }
            // RTC_WAKEUP takes the stored wall-clock millis directly and wakes the device when T2
            // arrives.
            AlarmManagerCompat.setExact(
                alarmManager, AlarmManager.RTC_WAKEUP,
                alarmEntity.secondAlarmTime, pendingIntent
            )
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a tap target that reopens the app through SplashActivity with the job id, plays a
     * sound once, and posts a high-priority notification.
     */
    private fun showReminderNotification(context: Context, jobId: String, referenceCode: String) {
        //Show Notification
        val intentMain = Intent(context, SplashActivity::class.java)
        intentMain.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intentMain.putExtra("jobId", jobId)
        intentMain.putExtra("from_dialog", true)
        intentMain.putExtra("toChat", false)
        intentMain.putExtra("fromReminder", true)
        // The request code is the job id, so FLAG_UPDATE_CURRENT only refreshes the extras of an
        // earlier reminder for the same job.
        val contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Integer.parseInt throws NumberFormatException for a non-numeric id. A missing id
            // arrives here as "-1", which parses.
            PendingIntent.getActivity(
                context, Integer.parseInt(jobId), intentMain,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                Integer.parseInt(jobId),
                intentMain,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // This sound plays separately from the channel's sound. The player releases itself when
        // playback completes.
        val mp = MediaPlayer.create(context.applicationContext, R.raw.promotion)
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mp.isLooping = false
        mp.setOnCompletionListener { it.release() }
        mp.start()
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Channels exist only on Android 8+. Creating a channel whose id already exists does not
        // change its sound or vibration, so the settings below take effect only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(
                channelId,
                "Task", importance
            )
            mChannel.description = "Notify User"
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            mChannel.setSound(alarmSound, null)
            // The pattern alternates off and on durations in ms: wait 0, vibrate 1000, pause 500,
            // vibrate 500.
            mChannel.vibrationPattern = longArrayOf(0, 1000, 500, 500)
            mChannel.enableVibration(true)
            manager.createNotificationChannel(mChannel)
        }
        val contentText =
            context.resources.getString(R.string.dialog_reminder_title, referenceCode)
        val builder = NotificationCompat
            .Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_logo_material)
            .setContentTitle("Job Reminder")
            .setContentText(contentText)
            .setContentIntent(contentIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        // The notification id is the job id, so a second reminder for the same job replaces the
        // first one in the shade.
        manager.notify(Integer.parseInt(jobId), builder.build())
    }

    private fun wakeScreen(context: Context) {
        //Wake up screen
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!powerManager.isInteractive) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing it
            // right away means the lock does not keep the screen on afterwards.
            val wakelock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(
                    PowerManager.FULL_WAKE_LOCK
                            or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    context.packageName + "::MyWakelockTag"
                )
            wakelock.acquire(10000)
            wakelock.release()
        }
    }

    /**
     * Registers an alarm for the job at the wall-clock time `time`. AlarmBootReceiver calls this
     * after a reboot.
     */
    fun scheduleAlarm(context: Context, job: JobAlarmEntity, time: Long) {
        alarmManager =
            context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try {
            val intent = Intent(context, AlarmReceiver::class.java)
            intent.putExtra("JobId", job.jobId)
            intent.putExtra("RefCode", job.referenceCode)
            Log.d("Reminder", "Reboot Time: " + DateUtil.formatTime(time))
            // FLAG_CANCEL_CURRENT cancels any pending intent for the same job id, which also drops
            // the alarm tied to it before the new one is set.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent
                    .getBroadcast(
                        context.applicationContext,
                        job.jobId!!,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
            } else {
                PendingIntent
                    .getBroadcast(
                        context.applicationContext,
                        job.jobId!!,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                    )
            }
            // Converts the wall-clock target to the elapsed-realtime clock. Example: time = now +
            // 60000 gives elapsedRealtime() + 60000. A target already in the past gives a negative
            // span, so the alarm is due at once.
            val timeSpan = (time - System.currentTimeMillis())
            AlarmManagerCompat.setExact(
                alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + timeSpan, pendingIntent
            )
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent == null) return

        // -1 marks a broadcast without a job id. It still produces a reminder but skips the re-arm
        // below.
        val jobId: Int = intent.getIntExtra("JobId", -1)
        val refCode = intent.getStringExtra("RefCode")
        Log.d("Reminder", "Well received $jobId")
        //Show Dialog if app is foreground
        if (isAppInForeground(context!!)) {
            //Show Dialog
            val dialogIntent = Intent(context, NotificationDialog::class.java)
            dialogIntent.putExtra("EXT_REFERENCE_CODE", refCode ?: "")
            dialogIntent.putExtra("EXT_JOB_ID", jobId.toString())
            dialogIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(dialogIntent)
        } else {
            showReminderNotification(context, jobId.toString(), refCode ?: "")
        }
        wakeScreen(context)
        if (jobId != -1) {
            try {
                // A null time in the stored entity throws here and is caught below, so no re-arm
                // happens.
                val alarmEntity = constantDataManager.getJobAlarm(jobId)
                if (alarmEntity != null) {
                    val t1 = alarmEntity.firstAlarmTime!!
                    val t2 = alarmEntity.secondAlarmTime!!
                    val now = System.currentTimeMillis()
                    // When the T1 alarm fires, T1 is no longer ahead but T2 is, so T2 gets armed.
                    // When T2 fires, both are past and the chain stops.
                    if (t1 > now || t2 > now) scheduleSecondAlarm(context, alarmEntity)
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }
}
