/*
 * Drives the e-POD flow at the drop-off of job 3003 from sign-in to the stored PDF, in one test
 * that must run in this order. The job is moved to ToArrived on the backend before sign-in, and
 * the e-POD screen is opened from the job's screen. A gallery photo is added, the pad is signed,
 * the recipient is entered and the preview is confirmed before submitting. The attachment saved on
 * the backend is then read back as PDF text. The job's screen is reopened and followed through its
 * attachments list to the document screen, which must receive the same file URL.
 */
package app.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.williamww.silkysignature.views.SignaturePad
import com.zenlenix.hcs.view.activity.JobScreens
import com.zenlenix.hcs.view.activity.JobScreens.clickWhenShown
import com.zenlenix.hcs.view.activity.DeliveryAttachmentActivity
import com.zenlenix.hcs.view.activity.NewJobDetailsActivity
import com.zenlenix.hcs.view.activity.WebViewActivity
import io.zenlenix.thailand.dms.prod.DeviceSteps
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.signIn
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** The e-POD at the drop-off: a photo, the recipient's signature and name, the PDF made and saved on the job, then listed and shown. */
@RunWith(RobolectricTestRunner::class)
class DeliveryFragmentTest {

    /**
     * Draws one stroke of three events that share the time t: x goes 5, 40, 80 and y = 10 + x/4
     * gives 11.25, 20, 30, so the pad holds a real line and the PDF can report the signature as
     * attached.
     */
    private fun sign(pad: SignaturePad) {
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 80f)) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10f + x / 4, 0))
        }
    }

    @Test
    fun epodSubmittedAtTheDropOff() {
        // Written before sign-in so the job the app loads is already in the ToArrived state.
        StandIns.backend.updateJob(3003, """{"locationStatus":"ToArrived"}""")
        val main = signIn()
        // Granted up front so no permission request is started between the clicks below.
        shadowOf(DeviceSteps.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val (job, _) = JobScreens.open(main, "ZEN-LOC-24003", button = true)
        job.clickWhenShown(R.id.btnAddEpod)
        // The same container may hold another fragment at first, so the wait checks that a view is
        // shown before the cast below, which would fail on any other fragment type.
        waitUntil("e-POD screen") { job.supportFragmentManager.findFragmentById(R.id.flChatContainer)?.view?.isShown == true }
        val epod = job.supportFragmentManager.findFragmentById(R.id.flChatContainer) as DeliveryFragment
        val screen = epod.requireView()

        // A photo of the delivered container from the gallery.
        val images = screen.findViewById<RecyclerView>(R.id.rvImages)
        // Position 0 is the add tile; the photo is appended after it.
        waitUntil("add tile") { images.findViewHolderForAdapterPosition(0) != null }
        images.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_view_placeholder).performClick()
        // Option 1 is the gallery, answered below as a result for the activity the choice started.
        JobScreens.chooseOption(1)
        val uri = Uri.parse("content://com.example.gallery/images/delivered.jpg")
        // A real 8x8 JPEG, so whatever reads the URI gets decodable image bytes.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(job.contentResolver).registerInputStream(uri, ByteArrayInputStream(jpeg.toByteArray()))
        val gallery = shadowOf(job).nextStartedActivityForResult
        shadowOf(job).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Two items are the add tile plus the one photo.
        waitUntil("photo added") { images.adapter!!.itemCount >= 2 }

        sign(screen.findViewById(R.id.signaturePad))
        screen.findViewById<EditText>(R.id.acceptedPerson).setText("Mana Srisuk")
        screen.findViewById<View>(R.id.btConfirm).performClick()
        waitUntil("the preview with the photo") { screen.findViewById<RecyclerView>(R.id.rvPdfImages).childCount == 1 }
        screen.findViewById<View>(R.id.btnDeliverySubmit).performClick()

        waitUntil("e-POD saved on the job") { StandIns.backend.attachments(3003).any { it.get("attachmentType").asString == "E-POD" } }
        val pdf = StandIns.backend.attachments(3003).first { it.get("attachmentType").asString == "E-POD" }.get("fileUrl").asString
        // ISO-8859-1 maps each byte to one char, so the PDF's binary parts cannot break decoding
        // and the plain text lines stay searchable.
        val text = String(StandIns.backend.file(pdf), Charsets.ISO_8859_1)
        assertTrue(text.contains("Recipient: Mana Srisuk"))
        assertTrue(text.contains("Signature: attached"))
        // Counts the one picked photo, not the add tile.
        assertTrue(text.contains("Proof images: 1"))
        // No address is found for the position, so none is written.
        assertFalse(text.contains("Location: null"))
        // The job's screen opens afresh with its e-POD; the e-POD list opens the PDF's document screen.
        val again = Steps.open(JobScreens.next(job, NewJobDetailsActivity::class.java))
        val count = again.findViewById<android.widget.TextView>(R.id.txt_job_details_epod_no)
        waitUntil("the e-POD counted") { count.isShown && count.text.toString() == again.getString(R.string.job_details_epod_no, "1") }
        again.clickWhenShown(R.id.deliveryAttachmentsLayout)
        val files = Steps.open(JobScreens.next(again, DeliveryAttachmentActivity::class.java))
        val list = files.findViewById<RecyclerView>(R.id.deliveriesAttachmentLayout)
        waitUntil("the e-POD listed") { list.adapter?.itemCount == 1 }
        DriverSteps.clickRow(list, 0)
        val document = JobScreens.next(files, WebViewActivity::class.java)
        // The document screen is handed the same fileUrl the backend stored for the E-POD.
        assertEquals(pdf, document.getStringExtra("EXT_URL"))
    }
}
