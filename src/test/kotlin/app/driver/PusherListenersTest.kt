/*
 * Each test signs in, waits until StandIns.backend's pusher reports the needed channel
 * subscriptions, and then changes state on the backend. It checks the outcome on the screen, in
 * notifications or in started activities. Started intents and services are taken one at a time
 * from Robolectric's queues, and started() skips those of other classes. SendBirdServer is reset
 * and the device is set up before each test.
 */
package app.driver

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.NotificationHelper
import app.viewmodel.JobListViewModel
import com.zenlenix.hcs.HcsApp
import com.sendbird.android.SendBirdServer
import com.zenlenix.hcs.service.PusherEventsListenerService
import com.zenlenix.hcs.view.activity.DialogActivity
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.SignInActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.DeviceSteps
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * Realtime events: the backend stand-in's state changes are published by the Pusher stand-in and
 * reach the app's listeners (app/driver) and what listens to them. A tall screen shows every job card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class PusherListenersTest {

    companion object {
        /** Before the app is built: its realtime client takes the stand-in's address when it is made. */
        @BeforeClass
        @JvmStatic
        fun servers() {
            StandIns.backend
        }
    }

    /**
     * A getter, so each use reads StandIns.backend again.
     */
    private val backend get() = StandIns.backend

    @Before
    fun standIns() {
        DeviceSteps.device()
        SendBirdServer.reset()
    }

    /** The password and the number changed here are the seed's again for the tests that follow. */

    @Test
    fun jobEventsReachTheJobList() {
        val list = signedInJobList()
        // A copy of job 3001 with its id removed and a new code; publishJob returns the id the
        // backend gives it, which the delete step below uses.
        val job = backend.job(3001).deepCopy().apply { remove("id"); addProperty("jobCode", "ZEN-EXP-24777") }

        val newJobId = backend.publishJob("1001", job.toString())
        Steps.waitUntil("the new job shows") { "ZEN-EXP-24777" in texts(list) }
        // Changing job 3002's code, then finding the new code on the list, shows that the update
        // event was applied.
        backend.updateJob(3002, """{"jobCode": "ZEN-IMP-24888"}""")
        Steps.waitUntil("the updated job shows") { "ZEN-IMP-24888" in texts(list) }
        backend.deleteJob(newJobId)
        Steps.waitUntil("the deleted job leaves") { "ZEN-EXP-24777" !in texts(list) }
    }

    @Test
    fun anEndedJobsNotificationsAreCleared() {
        val list = signedInJobList()
        val notifications = shadowOf(list.context.getSystemService(NotificationManager::class.java))
        // Posts a notification tied to job 3001 so the controller's ending of that job has
        // something to clear.
        NotificationHelper.showJobNotification(list.context, "Arrived at the pickup", 3001)
        assertTrue(notifications.allNotifications.isNotEmpty())

        backend.endJobByController(3001)
        Steps.waitUntil("the job's notifications cleared") { notifications.allNotifications.isEmpty() }
    }

    @Test
    fun aNewVersionShowsTheUpdateDialog() {
        Steps.signIn()
        // awaitSubscription answers false after 10 seconds without the subscription, and the
        // assertion then fails.
        assertTrue(backend.pusher().awaitSubscription("driver-scheduling-1001", 10, TimeUnit.SECONDS))
        // The driver opens the app again: the main screen, made while the realtime connection is up,
        // starts the listener service.
        val main = Steps.launch() as MainActivity
        // Skips other started services until the listener service's intent turns up.
        val start = started(main, PusherEventsListenerService::class.java.name) { shadowOf(it).nextStartedService }
        // The service is built from its own start intent, and create() runs its setup, which
        // subscribes to the releases channel.
        Robolectric.buildService(PusherEventsListenerService::class.java, start).create()
        assertTrue(backend.pusher().awaitSubscription("hcs-app-releases", 10, TimeUnit.SECONDS))

        backend.setReleasedVersion("46", "2.1.0", false)
        var dialog: Intent? = null
        // Each poll takes one intent off the queue, so dialog keeps the latest one taken until it
        // is the DialogActivity intent.
        Steps.waitUntil("the update dialog") {
            dialog = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            dialog?.component?.className == DialogActivity::class.java.name
        }
        val screen = Steps.open(dialog!!)
        assertEquals(screen.getString(R.string.force_update_version_title), screen.findViewById<TextView>(R.id.dialog_title).text.toString())
        // The update dialog shows its negative button.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.dialog_neg_btn).visibility)
    }

    @Test
    fun aPasswordChangeEndsTheSession() {
        val main = Steps.signIn()
        assertTrue(backend.pusher().awaitSubscription("driver-scheduling-1001", 10, TimeUnit.SECONDS))

        // Changing the password on the backend must be enough to finish the main screen.
        backend.setDriverPassword("1001", "Somchai2025", false)
        Steps.waitUntil("back to the sign-in screen") { main.isFinishing }
        started(main, SignInActivity::class.java.name) { shadowOf(it).nextStartedActivity }
    }

    @Test
    fun aMobileNumberChangeEndsTheSession() {
        val main = Steps.signIn()
        assertTrue(backend.pusher().awaitSubscription("driver-scheduling-1001", 10, TimeUnit.SECONDS))
        // The change request is made directly through the activity's repository; blockingGet waits
        // for it to complete.
        main.accountRepository.changePhoneNumber("+66 899990000").blockingGet()

        // Confirming the change returns true when the backend accepted it.
        assertTrue(backend.confirmPhoneNumberChange("1001"))
        Steps.waitUntil("back to the sign-in screen") { main.isFinishing }
        started(main, SignInActivity::class.java.name) { shadowOf(it).nextStartedActivity }
    }

    @Test
    fun theJobListsRefresherKeepsTheConnectionWhenAnotherListenerStops() {
        // Two connections of the same view model are started; both share the app's single socket.
        val jobs = Steps.signedInViewModels().create(JobListViewModel::class.java)
        val app = RuntimeEnvironment.getApplication() as HcsApp
        jobs.jobListSequenceConnection.start()
        jobs.jobConnection.start()
        Steps.waitUntil("the realtime connection") { app.isSocketConnected() }

        // Stopping only jobConnection must leave the socket up while jobListSequenceConnection
        // still runs.
        jobs.jobConnection.stop()
        Thread.sleep(1000) // a disconnect runs on the client's own thread
        assertTrue(app.isSocketConnected())
    }

    /**
     * Signs in, waits for at least one item on the job list, and then for all three per-driver
     * channels. The channel name is the assertion message, so a failure names the missing channel.
     */
    private fun signedInJobList(): RecyclerView {
        val main = Steps.signIn()
        val list = main.findViewById<RecyclerView>(R.id.rvJobList)
        Steps.waitUntil("the job list") { (list.adapter?.itemCount ?: 0) > 0 }
        for (channel in listOf("driver-new-job-1001", "driver-job-updated-1001", "driver-scheduling-1001")) {
            assertTrue(channel, backend.pusher().awaitSubscription(channel, 10, TimeUnit.SECONDS))
        }
        return list
    }

    /** The next intent of that class the app started (others started meanwhile are passed over). */
    private fun started(main: MainActivity, className: String, next: (MainActivity) -> Intent?): Intent {
        // Each call to next takes one intent off the queue. The loop ends by returning the first
        // match, or by throwing once the queue is empty.
        while (true) {
            val intent = next(main) ?: throw AssertionError("$className was not started")
            if (intent.component?.className == className) return intent
        }
    }

    /**
     * Collects the text of every TextView depth-first. A RecyclerView only has children for the
     * cards it has laid out, which is why the tall screen matters.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
