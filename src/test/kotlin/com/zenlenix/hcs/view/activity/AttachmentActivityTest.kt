/*
 * Walks a driver from the job list to job 3003's screen at its drop-off, then into
 * AttachmentActivity through the attach button's gallery option, and feeds picked images through a
 * registered content URI. The first photo is waited for at the backend. The second, empty one is
 * sent while uploads are slowed, and the driver goes back to the job screen, where a failure
 * dialog must then appear. In the end only one attachment is stored.
 */
package com.zenlenix.hcs.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.hcs.view.activity.JobScreens.clickWhenShown
import com.zenlenix.hcs.view.activity.JobScreens.findText
import io.zenlenix.thailand.dms.prod.DeviceSteps
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration

/**
 * Photos of a job at its drop-off picked from the gallery and uploaded by AttachmentWorker
 * (WorkManager); an upload the server refuses is reported on the job's screen.
 */
@RunWith(RobolectricTestRunner::class)
class AttachmentActivityTest {

    /**
     * A real 8 by 8 JPEG, so the upload holds decodable image bytes, unlike the empty array of the
     * second pick.
     */
    private fun photo(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** The gallery app hands back [bytes] as the picked image. */
    private fun pick(screen: Activity, name: String, bytes: ByteArray) {
        val uri = Uri.parse("content://com.example.gallery/images/$name.jpg")
        // Opening this URI through the screen's content resolver then yields these bytes.
        shadowOf(screen.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        val gallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // Delivers RESULT_OK with the URI as data to the screen that asked, as the gallery would
        // when it finishes.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun photosUploadedAndARefusedOneReported() {
        // Set before sign-in so the job list and job screen load 3003 already at its drop-off
        // step.
        StandIns.backend.updateJob(3003, """{"locationStatus":"ToArrived"}""")
        val main = Steps.signIn()
        shadowOf(DeviceSteps.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        JobScreens.row(main, "ZEN-LOC-24003").findViewById<View>(R.id.btJobButton).performClick()
        val jobScreen = Robolectric.buildActivity(NewJobDetailsActivity::class.java, JobScreens.nextForResult(main, NewJobDetailsActivity::class.java)).setup()
        val job = jobScreen.get()
        waitUntil("the job at its drop-off") { job.findViewById<View>(R.id.linearEpodAndEndJob).isShown }
        job.clickWhenShown(R.id.attachButton)
        JobScreens.chooseOption(1) // Choose from the gallery
        val attachmentScreen = Robolectric.buildActivity(AttachmentActivity::class.java, JobScreens.nextForResult(job, AttachmentActivity::class.java))
        // Paused before the attachment screen is set up, as a screen under a newly started one is.
        jobScreen.pause()
        val attachments = attachmentScreen.setup().get()
        val rows = attachments.findViewById<RecyclerView>(R.id.rv_attachment_image_list)

        pick(attachments, "truck", photo())
        // Counts only attachments of type Image, and waits for exactly one.
        waitUntil("uploaded") { StandIns.backend.attachments(3003).count { it.get("attachmentType").asString == "Image" } == 1 }
        assertEquals(1, rows.adapter!!.itemCount)

        // Over a slow network the driver adds an empty picture, which the server refuses, and goes back to the job.
        StandIns.backend.setUploadDuration(Duration.ofMillis(1500))
        attachments.findViewById<View>(R.id.add_attachment_image).performClick()
        JobScreens.chooseOption(1)
        pick(attachments, "empty", ByteArray(0))
        waitUntil("the second row") { rows.adapter!!.itemCount == 2 }
        attachments.onBackPressed()
        attachmentScreen.pause().stop().destroy()
        // The failure dialog is waited for only after the attachment screen is destroyed and the
        // job screen is resumed.
        jobScreen.resume()
        waitUntil("the failure reported") {
            ShadowDialog.getShownDialogs().any { it.isShowing && it.window!!.decorView.findText(job.getString(R.string.upload_attachment_failed_title, "1")) != null }
        }
        assertEquals(1, StandIns.backend.attachments(3003).size)
    }
}
