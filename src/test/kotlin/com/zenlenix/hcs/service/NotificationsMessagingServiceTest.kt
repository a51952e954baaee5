/*
 * Drives NotificationsMessagingService the way FCM would: deliver() builds a RemoteMessage from a
 * Bundle of data and calls onMessageReceived. The tests then read the notifications posted on the
 * "HCS" channel or the application's started-activity queue. Whether a notification or a
 * NotificationDialog appears depends on the app being in front, so some tests sign in and leave
 * while others stay in front. tap() replays a notification's content intent through the splash,
 * and started() skims the started queue for one class. The last test hands the service a new token
 * and waits for SendBirdServer to list it for the signed-in user.
 */
package com.zenlenix.hcs.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import chat.GroupChatFragment
import com.google.firebase.messaging.RemoteMessage
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdServer
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.NewJobDetailsActivity
import com.zenlenix.hcs.view.activity.NotificationDialog
import com.zenlenix.hcs.view.activity.SignInActivity
import com.zenlenix.hcs.view.activity.SplashActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.DeviceSteps
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Push messages as FCM delivers them: the data message reaches the service (built as the system
 * builds it) through onMessageReceived; the app shows a notification, or the dialog when it is in
 * front; tapping the notification starts the app at the splash with the message's extras.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsMessagingServiceTest {

    /**
     * The data of a new-job message; every value is a String, as in an FCM data payload, yet jobId
     * "3001" is expected on the job screen as the int 3001.
     */
    private val newJob = mapOf(
        "title" to "New Job Received", "body" to "ZEN-EXP-24001: pick up at Laem Chabang",
        "jobId" to "3001", "isBroadcasted" to "false"
    )

    @Before
    fun standIns() {
        DeviceSteps.device()
        // Reset before each test so state left on SendBirdServer by one test can't carry into the
        // next.
        SendBirdServer.reset()
    }

    @Test
    fun aJobMessageInTheBackgroundIsANotificationThatOpensTheJob() {
        signInThenLeaveTheApp()
        deliver(newJob)

        // single() fails unless exactly one notification was posted on the channel.
        val notification = pushNotifications().single()
        assertEquals("New Job Received", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        tap(notification)
        assertEquals(3001, started(NewJobDetailsActivity::class.java.name).getIntExtra("EXT_JOB_ID", 0))
    }

    @Test
    fun aJobMessageWithTheAppInFrontIsADialog() {
        Steps.signIn()
        deliver(newJob)

        // With the app in front no notification is posted; the message goes to the dialog instead.
        assertTrue(pushNotifications().isEmpty())
        val dialog = Steps.open(started(NotificationDialog::class.java.name))
        assertEquals("ZEN-EXP-24001: pick up at Laem Chabang", dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        dialog.findViewById<TextView>(R.id.btnView).performClick()
        assertEquals(3001, started(NewJobDetailsActivity::class.java.name).getIntExtra("EXT_JOB_ID", 0))
    }

    /** The rule of the extras: a chat message's tap opens the chat, through the splash or straight. */
    @Test
    fun aChatMessageOpensTheChat() {
        signInThenLeaveTheApp()
        deliver(mapOf("title" to "Controller", "body" to "Please call the office", "toChat" to "true"))
        val main = tap(pushNotifications().single())
        // Waits for the chat fragment in flChatContainer, so the chat is open before the next
        // message arrives.
        Steps.waitUntil("the chat shows") { main.supportFragmentManager.findFragmentById(R.id.flChatContainer) is GroupChatFragment }

        deliver(mapOf("message" to "Gate 3 is closed"))
        val chat = pushNotifications().single()
        // The text is expected upper-cased: "Gate 3 is closed" shows as "GATE 3 IS CLOSED".
        assertEquals("GATE 3 IS CLOSED", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // savedIntent is the Intent the PendingIntent was built with, so its target and extras can
        // be read without sending it.
        val open = shadowOf(chat.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertTrue(open.getBooleanExtra("toChat", false))
    }

    @Test
    fun aNewTokenIsRegisteredWithTheChatService() {
        Steps.signIn()
        val userId = StandIns.backend.profile("1001")["userId"].asString
        Steps.waitUntil("connected to the chat") { SendBird.getCurrentUser()?.userId == userId }

        // onNewToken is called straight on a created service instance, as FCM would call it on a
        // token refresh.
        Robolectric.buildService(NotificationsMessagingService::class.java).create().get().onNewToken("fcm-token-7")
        Steps.waitUntil("the token registered") { "fcm-token-7" in SendBirdServer.getPushTokens(userId) }
    }

    /** Signs in, then the driver leaves the app: each screen it went through is stopped (finished ones destroyed). */
    private fun signInThenLeaveTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Advances the main looper's clock by 2100 ms so that posts the splash scheduled up to
        // then run before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(splash.get()).nextStartedActivity).setup()
        splash.pause().stop().destroy()
        Steps.fillSignIn(signIn.get(), Steps.COMPANY, Steps.PHONE, Steps.PASSWORD)
        val next = Steps.nextStarted(signIn.get())
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        signIn.pause().stop().destroy()
        Steps.waitUntil("the job list") { main.get().getCurrentFragment() != null }
        // Pausing and stopping the main screen without destroying it leaves the app in the
        // background, which is the state the background tests need.
        main.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** FCM's part: the message's data as the intent's extras, handed to the app's service. */
    private fun deliver(data: Map<String, String>) {
        val extras = Bundle().apply {
            putString("from", "/topics/1001")
            // A fresh message id for each call, taken from nanoTime, so two deliveries in one test
            // don't share an id.
            putString("google.message_id", "0:${System.nanoTime()}")
            data.forEach { (key, value) -> putString(key, value) }
        }
        Robolectric.buildService(NotificationsMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(extras))
        // Runs whatever the service posted to the main thread, such as showing a notification or
        // starting the dialog, before the test looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next screen started of that class (others started meanwhile are passed over). */
    private fun started(className: String): Intent {
        while (true) {
            // Each call pops one intent; a non-matching one is dropped, and an empty queue ends
            // the search with an AssertionError.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?: throw AssertionError("$className was not started")
            if (next.component?.className == className) return next
        }
    }

    private fun pushNotifications(): List<Notification> =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            .allNotifications.filter { it.channelId == "HCS" }

    /** The tap: the notification's intent starts the splash, which hands over to the main screen. */
    private fun tap(notification: Notification): FragmentActivity {
        val intent: Intent = shadowOf(notification.contentIntent).savedIntent
        // Drains the started queue so a later started() sees only the screens the tap itself leads
        // to.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        assertEquals(SplashActivity::class.java.name, intent.component?.className)
        return Steps.launch(intent) as MainActivity
    }
}
