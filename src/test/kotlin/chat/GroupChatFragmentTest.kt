/*
 * Exercises the driver's chat screen end to end under Robolectric. Before each test,
 * SendBirdServer is reset and given a group channel whose url is the driver's driverDetailId,
 * shared by the driver's userId and a controller, holding one greeting. The tests sign in, open
 * the chat from the job list's badge or from a job's screen, and act on both sides: the driver
 * through the views, the controller by posting straight to the server. They check texts, photo
 * uploads with progress, video and PDF viewers, notifications only while the chat is closed, link
 * previews, and view holders clearing a failed receipt on rebind.
 */
package chat

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.chat.holder.PdfMessageViewHolder
import app.chat.holder.ServiceRequestViewHolder
import app.chat.holder.UrlMessageViewHolder
import com.sendbird.android.FileMessage
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdServer
import com.sendbird.android.UserMessage
import com.zenlenix.hcs.chat.utils.MediaPlayerActivity
import com.zenlenix.hcs.chat.utils.PhotoViewerActivity
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.WebViewActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.DeviceSteps
import io.zenlenix.thailand.dms.prod.Steps
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress

/**
 * The driver's chat with the controller: the channel named by the driver detail id, opened from the
 * job list; the controller's side is driven through the chat stand-in's server (SendBirdServer).
 */
@RunWith(RobolectricTestRunner::class)
class GroupChatFragmentTest {

    /**
     * The controller's user id on the chat server; the driver's id comes from the backend profile
     * instead.
     */
    private val controller = "controller"
    private lateinit var channelUrl: String
    private lateinit var driverUserId: String

    @Before
    fun driversChannel() {
        DeviceSteps.device()
        SendBirdServer.reset()
        // The backend's part: each driver has a channel named by the driver detail id, shared by the
        // driver (the chat user is the profile's userId) and the controller.
        val profile = StandIns.backend.profile("1001")
        channelUrl = profile["driverDetailId"].asString
        driverUserId = profile["userId"].asString
        SendBirdServer.putUser(controller, "Controller", "")
        SendBirdServer.createGroupChannel(channelUrl, profile["fullName"].asString, listOf(driverUserId), listOf(controller))
        // Every test starts with this controller message in the channel, and seeing it on screen
        // is how the tests know the channel has loaded.
        SendBirdServer.postUserMessage(channelUrl, controller, "Good morning", "", "")
    }

    @Test
    fun theDriverAndTheControllerChat() {
        val (main, rows) = openChatFromTheJobList()
        assertTrue(texts(rows).contains("Good morning"))
        // The chat header names a job whose reference begins with ZEN-.
        assertTrue(main.findViewById<TextView>(R.id.tvChatJob).text.startsWith("ZEN-"))

        send(main, "Is gate 3 open?")
        // The driver's text is checked on the server, sent under the driver's user id, not only on
        // screen.
        Steps.waitUntil("the text reaches the controller") {
            SendBirdServer.getMessages(channelUrl).any { it is UserMessage && it.message == "Is gate 3 open?" && it.sender.userId == driverUserId }
        }
        // The controller's answer must appear in the open chat with no refresh by the test.
        SendBirdServer.postUserMessage(channelUrl, controller, "Yes, go ahead", "", "")
        Steps.waitUntil("the answer shows") { texts(rows).contains("Yes, go ahead") }

        // A photo from the gallery: uploaded with its progress, then opened in the viewer.
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Tapping attach opens a chooser dialog; the click on its item at position 1 is expected
        // to launch the gallery picker for a result.
        main.findViewById<View>(R.id.ivChatAttach).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // A 2048-byte file; that size is how the uploaded FileMessage is recognised on the server
        // below.
        val photo = File(main.cacheDir, "gate.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val gallery = shadowOf(main).nextStartedActivityForResult
        // The picker started for a result is answered directly with RESULT_OK and the photo's file
        // uri, as a gallery app would return it.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        Steps.waitUntil("the photo is uploaded") {
            SendBirdServer.getMessages(channelUrl).any { it is FileMessage && it.size == 2048 }
        }
        var photoRow: View? = null
        Steps.waitUntil("the photo's row") { photoRow = rowWith(rows, R.id.cbDriverProgress); photoRow != null }
        // A progress of 100 shows the upload had finished when the row was found.
        assertEquals(100, photoRow!!.findViewById<ProgressBar>(R.id.cbDriverProgress).progress)
        // The row shows the sent message once the channel's copy replaces the pending one.
        var viewer: Intent? = null
        // The click is retried on every poll, since an earlier click may start nothing or a viewer
        // whose url does not yet end in .jpg; nextStartedActivity consumes each started intent, so
        // each poll looks at a fresh one.
        Steps.waitUntil("the sent photo opens in the viewer") {
            rowWith(rows, R.id.cbDriverProgress)?.performClick()
            viewer = shadowOf(main).nextStartedActivity
            viewer?.getStringExtra("url")?.endsWith(".jpg") == true
        }
        assertEquals(PhotoViewerActivity::class.java.name, viewer!!.component?.className)
        Steps.open(viewer!!)
    }

    @Test
    fun opensFromAJob() {
        // Opens the chat from a job's own screen rather than from the badge: the first job row
        // starts the job's activity, whose chat button loads the channel into flChatContainer.
        val main = Steps.signIn()
        Steps.waitUntil("connected to the chat") { SendBird.getCurrentUser()?.userId == driverUserId }
        val jobs = main.findViewById<RecyclerView>(R.id.rvJobList)
        Steps.waitUntil("the job list") { jobs.childCount > 0 }
        jobs.getChildAt(0).findViewById<View>(R.id.clJobItem).performClick()
        val job = Steps.open(shadowOf(main).nextStartedActivity) as FragmentActivity
        Steps.waitUntil("the job's chat button") { job.findViewById<View>(R.id.btn_job_list_chat)?.isShown == true }

        job.findViewById<View>(R.id.btn_job_list_chat).performClick()
        // Any visible TextView under the container counts, so the greeting may sit in any message
        // row.
        Steps.waitUntil("the channel's messages") { "Good morning" in texts(job.findViewById(R.id.flChatContainer)) }
        assertTrue(job.findViewById<TextView>(R.id.tvChatJob).text.startsWith("ZEN-"))
    }

    /** Which screen a tapped attachment opens: a video its player, a PDF its document. */
    @Test
    fun attachmentsOpenTheirViewers() {
        // A 4096-byte local file whose file uri is posted as the controller's video url, and the
        // player intent must carry that same uri.
        val video = File(RuntimeEnvironment.getApplication().cacheDir, "gate.mp4").apply { writeBytes(ByteArray(4096)) }
        SendBirdServer.postFileMessage(channelUrl, controller, Uri.fromFile(video).toString(), "gate.mp4", "video/mp4", 4096)
        val epod = "${StandIns.backend.rootUrl()}files/epod-3001.pdf"
        // Posted as the driver's own message carrying the epod url and "PDF", so it renders in the
        // driver's PDF row found below by tvDriverPdfName.
        SendBirdServer.postUserMessage(channelUrl, driverUserId, "ePOD ZEN-EXP-24001.pdf", epod, "PDF")
        val (main, rows) = openChatFromTheJobList()

        // Rows are laid out only once the list binds them, so the video row is waited for before
        // it is clicked.
        Steps.waitUntil("the video's row") { rowWith(rows, R.id.ivControllerFile) != null }
        rowWith(rows, R.id.ivControllerFile)!!.performClick()
        val player = shadowOf(main).nextStartedActivity
        assertEquals(MediaPlayerActivity::class.java.name, player.component?.className)
        assertEquals(Uri.fromFile(video).toString(), player.getStringExtra("url"))
        Steps.open(player)

        rowWith(rows, R.id.tvDriverPdfName)!!.performClick()
        val document = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, document.component?.className)
        // The extra's key is not fixed here: any extra whose value equals epod satisfies the
        // check.
        assertTrue(document.extras!!.keySet().any { document.extras!!.get(it) == epod })
    }

    @Test
    fun notifiesWhileTheChatIsClosedOnly() {
        val (main, rows) = openChatFromTheJobList()
        val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
        // Only notifications on the channel "HCS" count as chat notifications; anything else the
        // app posts is ignored.
        fun chatNotifications() = notifications.allNotifications.filter { it.channelId == "HCS" }

        SendBirdServer.postUserMessage(channelUrl, controller, "Where are you now?", "", "")
        Steps.waitUntil("the message shows") { texts(rows).contains("Where are you now?") }
        // While the chat is open, the message only shows in the list and no chat notification is
        // posted.
        assertEquals(0, chatNotifications().size)

        // Closing the chat is what switches the next incoming message to a notification.
        main.findViewById<View>(R.id.ivChatClose).performClick()
        SendBirdServer.postUserMessage(channelUrl, controller, "Please call me", "", "")
        Steps.waitUntil("a chat notification") { chatNotifications().isNotEmpty() }
        // "android.text" is the key Notification.EXTRA_TEXT names, read here by its literal value.
        assertEquals("Please call me", chatNotifications()[0].extras.getCharSequence("android.text").toString())
        // The badge counts only the message posted after the chat was closed, so it must read
        // exactly 1.
        Steps.waitUntil("the unread count on the badge") { main.findViewById<TextView>(R.id.badgeChat).text.toString() == "1" }
    }

    @Test
    fun aLinkIsSentWithItsPreview() {
        // A local HTTP server serves one page with og:title and og:site_name meta tags; the
        // preview expected below is built from these two values.
        val page = MockWebServer().apply {
            enqueue(MockResponse().setBody(
                "<html><head><meta property=\"og:title\" content=\"Port gate hours\"/>" +
                    "<meta property=\"og:site_name\" content=\"Laem Chabang Port\"/></head><body></body></html>"
            ))
            // Started before the link is typed, so page.port is known when the message text is
            // built.
            start()
        }
        val (main, rows) = openChatFromTheJobList()

        // A link names a host the way people type it (a name with a domain, or an address): the loopback's address.
        send(main, "Gates: http://${InetAddress.getLoopbackAddress().hostAddress}:${page.port}/gates")
        // The preview travels with the sent message itself: a UserMessage with custom type
        // url_preview appears on the server.
        Steps.waitUntil("the link's message with its preview") {
            SendBirdServer.getMessages(channelUrl).any { it is UserMessage && it.customType == "url_preview" }
        }
        Steps.waitUntil("the preview shows") { texts(rows).contains("Port gate hours") }
        // The site name is shown with an "@ " prefix.
        assertTrue(texts(rows).contains("@ Laem Chabang Port"))
        page.shutdown()
    }

    /** A failed message sent again is bound to its row anew: while pending, the row no longer says it failed. */
    @Test
    fun aResentMessageNoLongerShowsFailed() {
        val context = RuntimeEnvironment.getApplication()
        // Never attached to an activity; it is only passed twice to each holder for its callback
        // arguments.
        val chat = GroupChatFragment()
        // Inflated against a FrameLayout parent without attaching, so the row's layout params
        // resolve while it stays detached.
        fun row(layout: Int) = LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)
        // Binds once as failed and then as sent: the receipt must first read message_failed and
        // then be empty, which shows that a rebind overwrites the failed text.
        fun check(receipt: TextView, bind: (sent: Boolean, failed: Boolean) -> Unit) {
            bind(false, true)
            assertEquals(context.getString(R.string.message_failed), receipt.text.toString())
            bind(true, false)
            assertEquals("", receipt.text.toString())
        }
        // Posted only to obtain real message objects to bind; each has the custom type its holder
        // expects.
        val text = SendBirdServer.postUserMessage(channelUrl, driverUserId, "Is gate 3 open?", "", "")
        val pdf = SendBirdServer.postUserMessage(channelUrl, driverUserId, "ePOD ZEN-EXP-24001.pdf", "", "PDF")
        val request = SendBirdServer.postUserMessage(channelUrl, driverUserId, "Service request", "{}", "SERVICE_REQUEST")
        val url = UrlMessageViewHolder(context, row(R.layout.item_chat_driver_url), chat, chat)
        // Between the two binds only the sent and failed arguments change; the others stay null,
        // false, false and 0.
        check(url.itemView.findViewById(R.id.tvDriverMsgReadReceipt)) { sent, failed -> url.bind(text, null, false, false, sent, failed, 0) }
        val document = PdfMessageViewHolder(context, row(R.layout.item_chat_driver_pdf), chat, chat)
        check(document.itemView.findViewById(R.id.tvDriverPdfReadReceipt)) { sent, failed -> document.bind(pdf, null, false, false, sent, failed, 0) }
        val service = ServiceRequestViewHolder(row(R.layout.item_chat_service_request), context, chat, chat)
        check(service.itemView.findViewById(R.id.tvDriverMsgReadReceipt)) { sent, failed -> service.bind(request, null, false, false, sent, failed, 0) }
    }

    /**
     * Signs in, waits until the chat user is the profile's userId and the job list has items, then
     * opens the chat from badgeChat and waits for at least one message row; returns the activity
     * and that list.
     */
    private fun openChatFromTheJobList(): Pair<MainActivity, RecyclerView> {
        val main = Steps.signIn()
        Steps.waitUntil("connected to the chat") { SendBird.getCurrentUser()?.userId == driverUserId }
        Steps.waitUntil("the job list") { (main.findViewById<RecyclerView>(R.id.rvJobList)?.adapter?.itemCount ?: 0) > 0 }
        main.findViewById<View>(R.id.badgeChat).performClick()
        // Looked up again on each poll, since findViewById gives null until the chat view is
        // present.
        var rows: RecyclerView? = null
        Steps.waitUntil("the channel's messages") {
            rows = main.findViewById(R.id.rvChatMessages)
            (rows?.adapter?.itemCount ?: 0) > 0
        }
        return main to rows!!
    }

    /**
     * Types into etChatMessage and taps send, as the driver would; callers check the result on the
     * server or on screen.
     */
    private fun send(main: MainActivity, text: String) {
        main.findViewById<EditText>(R.id.etChatMessage).setText(text)
        main.findViewById<View>(R.id.ivChatSend).performClick()
    }

    /**
     * Collects the text of every visible TextView in the tree, depth first. Only the TextView's
     * own visibility is checked, so one inside a hidden parent still counts.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Searches only the rows currently attached as children, so an off-screen row is not found;
     * the first row containing the view id wins.
     */
    private fun rowWith(rows: RecyclerView, id: Int): View? =
        (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<View>(id) != null }
}
