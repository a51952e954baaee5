package app.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Removes the app's notifications. A job's notification is posted with the job id as its
 * notification id (app.common.NotificationHelper), so a job is named here by that id as text.
 */
class NotificationHelper private constructor(context: Context) {

    private val notificationManager = NotificationManagerCompat.from(context)

    fun cancel(jobId: String) {
        jobId.toIntOrNull()?.let { notificationManager.cancel(it) }
    }

    fun deleteJob(jobId: String) = cancel(jobId)

    fun cancelAll() = notificationManager.cancelAll()

    fun dismissAll() = notificationManager.cancelAll()

    companion object {
        fun getInstance(context: Context) = NotificationHelper(context.applicationContext)
    }
}
