/*
 * Checks job reminder alarms end to end, with Robolectric's alarm manager firing alarms as the
 * main looper's clock advances. One test starts trips from geofence arrival notifications and
 * expects an ELAPSED_REALTIME_WAKEUP alarm 4 h ahead; with the app in the foreground, that
 * reminder shows a NotificationDialog that opens NewJobDetailsActivity. The other arms a reminder
 * through GeofenceManager.scheduleJobAlarm, lets it fire in the background as a notification, and
 * expects an RTC_WAKEUP alarm at start plus 8 h. After ACTION_BOOT_COMPLETED, it expects only
 * reminders still ahead to be armed again. Trigger times are compared to the second.
 */
package com.zenlenix.hcs.service

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import android.app.Notification
import app.common.GeofenceManager
import com.zenlenix.hcs.entity.JobAlarmEntity
import com.zenlenix.hcs.view.activity.NewJobDetailsActivity
import com.zenlenix.hcs.view.activity.NotificationDialog
import io.zenlenix.thailand.dms.prod.DeviceSteps.app
import io.zenlenix.thailand.dms.prod.DeviceSteps.device
import io.zenlenix.thailand.dms.prod.DeviceSteps.grantLocation
import io.zenlenix.thailand.dms.prod.DeviceSteps.gps
import io.zenlenix.thailand.dms.prod.DeviceSteps.idle
import io.zenlenix.thailand.dms.prod.DeviceSteps.locationManager
import io.zenlenix.thailand.dms.prod.DeviceSteps.moveTo
import io.zenlenix.thailand.dms.prod.DeviceSteps.runJobIntentWork
import io.zenlenix.thailand.dms.prod.Steps.signIn
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Job reminders: starting a trip arms AlarmReceiver 4 h ahead; when it fires the driver is
 * reminded (dialog in the foreground, notification in the background) and can open the job; the
 * 8 h reminder follows, and a reboot arms the next one due again.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    /**
     * A getter, so each use asks the current application for the service.
     */
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Each scheduled alarm's PendingIntent is unwrapped to its saved intent and kept only if its
     * component is AlarmReceiver.
     */
    private fun reminders() = shadowOf(alarmManager).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.component?.className == AlarmReceiver::class.java.name }

    /**
     * Replaces the shadow ActivityManager's process list with a single entry for this package, so
     * code reading the process importance sees the app as foreground or cached.
     */
    private fun inForeground(foreground: Boolean) = shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(
        listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName
            importance = if (foreground) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        })
    )

    @Before
    fun alarmsFireOnTheClock() {
        // With auto-schedule on, advancing the main looper's clock fires alarms that fall due,
        // which the idleFor calls below rely on.
        ShadowAlarmManager.setAutoSchedule(true)
        // The reminder's sound, as the device's media player would find it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.promotion}"),
            ShadowMediaPlayer.MediaInfo(1000, 0))
    }

    @Test
    fun aTripStartedFromTheArrivalNotificationIsRemindedFourHoursLater() {
        device()
        grantLocation()
        moveTo(13.90, 100.50)
        // Job 3001's status is set to 2 on the backend before sign-in; the second trip below is
        // started from it.
        StandIns.backend.updateJob(3001, """{"jobStatus":2}""")
        val main = signIn("ZEN", "+66 812345678", "Somchai2024")
        // Showing the my-jobs list registers the geofences, which the wait below detects as
        // location update listeners.
        main.findViewById<View>(R.id.rdMyJobs).performClick()
        waitUntil("geofences registered") { shadowOf(locationManager).locationUpdateListeners.isNotEmpty() }
        moveTo(13.7173, 100.791) // job 3002's pick-up
        // Passes the pending geofence broadcast through GeofenceBroadcastReceiver to
        // GeofenceJobIntentService and runs that work now; the arrival notification's id is the
        // job id.
        runJobIntentWork(GeofenceJobIntentService::class.java, GeofenceBroadcastReceiver::class.java)
        val arrival = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(3002)

        // Fires the notification's Start Trip action as a tap would; the receiver's work runs on
        // the next line.
        arrival.actions.first { it.title == "Start Trip" }.actionIntent.send()
        runJobIntentWork(StartJobIntentService::class.java, StartJobReceiver::class.java)
        waitUntil("the trip's reminder armed") { armed().any { it.first == 3002 } }
        assertEquals(3, StandIns.backend.job(3002).get("jobStatus").asInt)
        // The first reminder uses the elapsed-realtime clock and is due exactly 4 h from now.
        assertEquals(listOf(Triple(3002, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + hours(4))),
            armed().filter { it.first == 3002 })
        // A second trip, started from its own arrival notification in the same process.
        moveTo(13.0012, 101.1125) // job 3001's pick-up
        runJobIntentWork(GeofenceJobIntentService::class.java, GeofenceBroadcastReceiver::class.java)
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(3001)
            .actions.first { it.title == "Start Trip" }.actionIntent.send()
        // A second trip arms its own reminder in the same process, so the dialog lookup below has
        // to pick out job 3002's.
        runJobIntentWork(StartJobIntentService::class.java, StartJobReceiver::class.java)
        waitUntil("the second trip started") { StandIns.backend.job(3001).get("jobStatus").asInt == 3 }

        // Set before the clock advances, so the process reads as foreground when the reminder
        // fires.
        inForeground(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4))
        // Drains started intents one at a time until null ends the sequence, keeping the last
        // NotificationDialog intent for job 3002 and skipping anything else started meanwhile.
        val dialogIntent = generateSequence { shadowOf(app).nextStartedActivity }
            .last { it.component?.className == NotificationDialog::class.java.name && it.getStringExtra("EXT_JOB_ID") == "3002" }
        // Robolectric only records the start, so the dialog is built from the recorded intent.
        val dialog = Robolectric.buildActivity(NotificationDialog::class.java, dialogIntent).setup().get()
        assertEquals("Reminder for job ZEN-IMP-24002", dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        // btnView must start NewJobDetailsActivity with the job id as an int extra, while the
        // dialog received it as a string.
        dialog.findViewById<View>(R.id.btnView).performClick()
        val opened = shadowOf(dialog).nextStartedActivity
        assertEquals(NewJobDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(3002, opened.getIntExtra("EXT_JOB_ID", -1))
    }

    @Test
    fun theRemindersComeFourAndEightHoursAfterTheStartAndABootArmsTheNextOneDue() {
        inForeground(false)
        // A created GeofenceJobIntentService supplies the injected constantDataManager, which the
        // test fills and checks here.
        val dataSource = Robolectric.buildService(GeofenceJobIntentService::class.java).create().get().constantDataManager
        // Wall-clock start, the base of the 8 h RTC reminder checked below.
        val start = System.currentTimeMillis()
        // Job 77 is armed directly, with no trip started.
        GeofenceManager.scheduleJobAlarm(app, alarmManager, dataSource, 77, "REF-77")
        assertEquals(listOf(Triple(77, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + hours(4))), armed())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4))
        assertEquals("Reminder for job REF-77", shadowOf(app.getSystemService(NotificationManager::class.java))
            .getNotification(77).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The second reminder, 8 h after the start, on the wall clock.
        assertEquals(listOf(Triple(77, AlarmManager.RTC_WAKEUP, start + hours(8))), armed())

        // After a reboot each stored job gets its next reminder still ahead; none once both are past.
        val now = System.currentTimeMillis()
        // Job 78 started 5 h ago, so its 4 h reminder is past and its 8 h one is due in 3 h; job
        // 79 started 9 h ago, so both are past and it should get none.
        dataSource.saveJobAlarm(JobAlarmEntity(78, "REF-78", "On Going", now - hours(5), now - hours(1), now + hours(3)))
        dataSource.saveJobAlarm(JobAlarmEntity(79, "REF-79", "On Going", now - hours(9), now - hours(5), now - hours(1)))
        // Removes every alarm before the boot broadcast, so afterwards only what the boot handling
        // sets remains.
        alarmManager.cancelAll()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        val elapsed = SystemClock.elapsedRealtime()
        // Job 77 is armed again on the elapsed clock at the offset of its start + 4 h mark from
        // now; job 78 at elapsed + 3 h; job 79 is absent.
        assertEquals(
            listOf(
                Triple(77, AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsed + (start + hours(4) - now)),
                Triple(78, AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsed + hours(3))
            ),
            armed()
        )
    }

    /** The armed reminders: job, alarm type, time to the second (the app reads two clocks). */
    private fun armed() = reminders().map {
        // The job comes from the JobId int extra, -1 if it is missing; sorting by job makes the
        // comparison independent of scheduling order.
        Triple(shadowOf(it.operation).savedIntent.getIntExtra("JobId", -1), it.type, it.triggerAtTime)
    }.sortedBy { it.first }

    /**
     * Replaces JUnit's assertEquals for these lists: times compare in whole seconds, and an actual
     * time within 1000 ms of the same job's expected time takes the expected value. For example,
     * expected 14 400 999 ms and actual 14 401 001 ms both become 14 400 s, although plain
     * division would give 14 400 and 14 401.
     */
    private fun assertEquals(expected: List<Triple<Int, Int, Long>>, actual: List<Triple<Int, Int, Long>>) =
        org.junit.Assert.assertEquals(expected.map { it.copy(third = it.third / 1000) }, actual.map { a ->
            val e = expected.firstOrNull { it.first == a.first }
            a.copy(third = if (e != null && Math.abs(e.third - a.third) < 1000) e.third / 1000 else a.third / 1000)
        })

    /**
     * Hours to milliseconds: hours(4) is 14 400 000.
     */
    private fun hours(n: Long) = TimeUnit.HOURS.toMillis(n)
}
