/*
 * Handles incoming Firebase push messages. For each one it uses the payload's "message", "title"
 * and "toChat" fields to decide whether to play a sound and post a system notification, or to open
 * an in-app dialog instead. The choice between notification and dialog rests on isForeground,
 * which the process lifecycle observer registered in onCreate keeps current. Chat messages (a
 * non-empty "message") always take the notification path. The title-based paths end with
 * handleJobCancellation, which clears local state for cancelled or ended jobs. New push tokens are
 * handed to SendBird.
 */
package com.zenlenix.hcs.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.NotificationDialog
import com.zenlenix.hcs.view.activity.SplashActivity
import com.sendbird.android.SendBird
import app.network.JobRepository
import app.notification.NotificationHelper
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale

class NotificationsMessagingService : FirebaseMessagingService(), LifecycleObserver {


    private val tag = "MessagingService"
    /**
     * Set true on the process's ON_START and false on ON_STOP; it starts false until the observer
     * receives its first ON_START.
     */
    private var isForeground: Boolean = false

    override fun onCreate() {
        super.onCreate()
        // Registering here lets this service receive process-wide lifecycle events; onDestroy
        // removes it again so a destroyed service stops getting them.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForegroundStart() {
        isForeground = true
        Log.d(tag, "On Foreground")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onForegroundStop() {
        isForeground = false
        Log.d(tag, "On Background")
    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.e("job_noti", "remote -> ${remoteMessage.data}")


        val message = remoteMessage.data["message"]
        // A non-empty "message" marks a chat message: it is notified whatever the foreground
        // state, and the early return keeps it out of the title-based branches below, though
        // handleJobCancellation still runs first.
        if (!message.isNullOrEmpty()) {
            playSound(R.raw.receive_new_chat_message)
            showNotification(remoteMessage)
            handleJobCancellation(remoteMessage)
            return
        }

        when {

            // Branches are tested in order with substring matches, so a title such as "Job
            // Cancelled by admin" still takes the cancelled branch, and the first match wins. In
            // every job branch a background app gets a sound plus a notification, while a
            // foreground app gets only the dialog, with no sound.
            remoteMessage.data["title"]!!.contains("New Job Received") -> {
                Log.d(tag, "onMessageReceived New Job: $isForeground")
                if (!isForeground) {
                    playSound(R.raw.receive_new_job)
                    showNotification(remoteMessage)
                } else {
                    showDialog(remoteMessage)
                }
            }
            remoteMessage.data["title"]!!.contains("Broadcasted Job Received") -> {
                if (!isForeground) {
                    playSound(R.raw.receive_new_job)
                    showNotification(remoteMessage)
                } else {
                    showDialog(remoteMessage)
                }
            }

            remoteMessage.data["title"]!!.contains("Job Details Updated") -> {
                Log.d(tag, "onMessageReceived: $isForeground")
                if (!isForeground) {
                    playSound(R.raw.job_update_message)
                    showNotification(remoteMessage)
                } else {
                    Log.d(tag, "onMessageReceived: show dialog")
                    showDialog(remoteMessage)
                }
            }

            remoteMessage.data["title"]!!.contains("Job Cancelled") -> {
                Log.d(tag, "onMessageReceived Cancelled: $isForeground")
                if (!isForeground) {
                    playSound(R.raw.job_update_message)
                    showNotification(remoteMessage)
                } else {
                    showDialog(remoteMessage)
                }
            }

            // Reached only when no title branch matched; the value is compared as text, so only
            // the exact string "true" counts.
            remoteMessage.data["toChat"].toString() == "true" -> {
                playSound(R.raw.receive_new_chat_message)
                showNotification(remoteMessage)
            }

            else -> {
                // Any other title follows the same foreground/background split, using the update
                // sound.
                if (!isForeground) {
                    playSound(R.raw.job_update_message)
                    showNotification(remoteMessage)
                } else {
                    showDialog(remoteMessage)
                }
            }
        }
        // Runs after every title-based branch, so a cancellation clears local job data whether a
        // notification or a dialog was shown.
        handleJobCancellation(remoteMessage)
    }

    /**
     * Unlike the branches above, this needs the title to equal "Job Cancelled" or "Job Ended"
     * exactly, and it needs a jobId to be present. For title "Job Ended" and jobId "57", it
     * deletes job 57 through NotificationHelper, dismisses all of that helper's notifications, and
     * drops pending attachments whose jobId is 57.
     */
    private fun handleJobCancellation(message: RemoteMessage) {
        val jobTitle = message.data["title"]

        if (jobTitle.isNullOrEmpty()) return
        val jobId = message.data["jobId"]
        if (jobId.isNullOrEmpty()) return
        if (jobTitle == "Job Cancelled" || jobTitle == "Job Ended") {
            NotificationHelper.getInstance(HcsApp.appContext).deleteJob(jobId)
            NotificationHelper.getInstance(HcsApp.appContext).dismissAll()
            // Drop any pending attachments of the ended job
            JobRepository.pendingAttachments.removeAll {
                it.jobId == jobId.toInt()
            }
        }
    }


    /**
     * Creates a fresh MediaPlayer on the music stream for each call. The completion listener
     * releases it after a single play, so overlapping messages each get their own player.
     */
    private fun playSound(resId: Int) {
        val mediaPlayer = MediaPlayer.create(applicationContext, resId)
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.isLooping = false
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
    }

    private fun showNotification(message: RemoteMessage) {
        val title: String
        val msg: String
        val intent: Intent
        val messageText = message.data["message"]

        // Chat messages open MainActivity with a boolean "toChat" flag and use the app name as
        // title. Other messages open SplashActivity with the job extras, where "toChat" and
        // "EXT_IS_BROADCAST" are passed as the raw payload strings.
        if (!messageText.isNullOrEmpty()) {
            intent = Intent(this, MainActivity::class.java).apply {
                putExtra("toChat", true)
            }
            title = resources.getString(R.string.app_name)
            msg = messageText
        } else {

            intent = Intent(this, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("jobId", message.data["jobId"])
                putExtra("from_dialog", true)
                putExtra("toChat", message.data["toChat"])
                putExtra("EXT_IS_BROADCAST", message.data["isBroadcasted"])
            }

            title = message.data["title"]!!
            msg = message.data["body"]!!
        }

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        // Because of request code 0 and FLAG_UPDATE_CURRENT, a later notification that targets the
        // same activity reuses this PendingIntent with its extras replaced. FLAG_IMMUTABLE only
        // exists from API 23, hence the version check.
        val pendingIntent =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                PendingIntent.getActivity(
                    applicationContext,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getActivity(
                    applicationContext,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        // Notification channels are required from API 26. Creating channel "HCS" again on every
        // call is allowed, but once it exists the system keeps its first importance, sound and
        // vibration settings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val alarmSound =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel =
                NotificationChannel("HCS", "Notification", importance).apply {
                    description = "Notification channel"
                    enableLights(true)
                    setSound(alarmSound, null)
                    lightColor = Color.RED
                    // Pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 500 ms.
                    vibrationPattern = longArrayOf(0, 1000, 500, 500)
                    enableVibration(true)
                }

            notificationManager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(this, "HCS")
            .run {
                setAutoCancel(true)
                setColor(Color.WHITE)
                setWhen(System.currentTimeMillis())
                setSmallIcon(R.drawable.ic_notif_white_24dp)
                setContentTitle(title)
                // The body is shown upper-cased using the device's default locale.
                setContentText(msg.uppercase(Locale.getDefault()))
                setContentIntent(pendingIntent)
                build()
            }

        // The fixed id 1 means each new notification replaces the previous one rather than
        // stacking.
        notificationManager.notify(1, builder)

    }

    /**
     * Starts NotificationDialog straight from the service, passing the payload's title, job id,
     * broadcast flag and body. FLAG_ACTIVITY_NEW_TASK is required because a service is not an
     * activity context.
     */
    private fun showDialog(message: RemoteMessage) {
        val intent = Intent(applicationContext, NotificationDialog::class.java).apply {
            putExtra("EXT_TITLE", message.data["title"])
            putExtra("EXT_JOB_ID", message.data["jobId"])
            putExtra("EXT_IS_BROADCAST", message.data["isBroadcasted"])
            putExtra("EXT_BODY", message.data["body"])
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
    }

    /**
     * Registers the refreshed FCM token with SendBird for the current user; null passes no
     * completion handler.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        Log.d(tag, "Have new Token")
        SendBird.registerPushTokenForCurrentUser(s, null)
    }
}
