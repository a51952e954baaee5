/*
 * Shows a pop-up about a job, built from intent extras: a reminder text when a reference code is
 * present, otherwise the given title and body. The cancel button closes it, and for the titles
 * "Job Cancelled" and "Job Ended" it may also send the user back to MainActivity when the job
 * details or attachment screen is showing. The view button opens the job's details screen through
 * NewJobDetailsActivity.buildFullIntent, passing along the broadcast flag that onCreate parses.
 * The paused flag is set in onPause and read in onResume, so a dialog that went to the background
 * closes when it returns.
 */
package com.zenlenix.hcs.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.network.UserPrefs
import app.ui.ext.hide
import app.ui.ext.makeVisible
import base.BaseDialogActivity
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import kotlin.UninitializedPropertyAccessException

class NotificationDialog : BaseDialogActivity() {

    /**
     * Set in onPause and read in onResume, so the dialog finishes after it has been in the
     * background; onDestroy clears it.
     */
    private var paused: Boolean = false
    private val titleExtra = "EXT_TITLE"
    private val jobIdExtra = "EXT_JOB_ID"
    private val contentExtra = "EXT_CONTENT"
    private val bodyExtra = "EXT_BODY"
    private val referenceCodeExtra = "EXT_REFERENCE_CODE"
    /**
     * Stays false when the extra is missing or empty; toBoolean gives true only for "true" in any
     * letter case, so "TRUE" gives true and "yes" gives false.
     */
    private var isBroadcast: Boolean = false

    @Inject
    lateinit var userManager: UserPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_dialog)


        // The lateinit must be injected before this line runs, or the access throws
        // UninitializedPropertyAccessException.
        userManager.setNotifications(true)
        setFinishOnTouchOutside(true)

        val isBrodcast = getBroadcastFlag()

        if (!isBrodcast.isNullOrEmpty())
            isBroadcast = isBrodcast.toBoolean()

        Log.d("Reminder", "RefCode: ${getReferenceCode()}, JobId: ${getJobId()}")
        try {
            // The presence of a reference code picks the reminder layout, and the code is
            // formatted into the message string.
            if (getReferenceCode() != null) {

                findViewById<TextView>(R.id.dialog_title).text = resources.getString(R.string.dialog_alarm_reminder)
                findViewById<TextView>(R.id.dialog_message).text = resources.getString(R.string.dialog_reminder_title, getReferenceCode() ?: "")
                findViewById<Button>(R.id.btnView).setText(R.string.action_open)
            } else {

                // The title view is made visible only in this branch; the reminder branch leaves
                // its visibility as the layout sets it.
                findViewById<TextView>(R.id.dialog_title).apply {
                    makeVisible()
                    text = getDialogTitle() ?: ""
                }

                findViewById<TextView>(R.id.dialog_message).text = getBody() ?: ""
                findViewById<Button>(R.id.btnView).setText(R.string.action_view)

            }

            // The titles must match exactly, letter case included; a null title takes the else
            // branch. For these two titles the view button is hidden and cancel reads as okay.
            if (getDialogTitle() == "Job Cancelled" || getDialogTitle() == "Job Ended"){
                findViewById<Button>(R.id.btnView).hide()
                findViewById<Button>(R.id.cancel_b).setText(R.string.action_okay)
            }else{
                findViewById<Button>(R.id.btnView).makeVisible()
                findViewById<Button>(R.id.cancel_b).setText(R.string.action_cancel)
            }
        }catch (e:NullPointerException){
            e.printStackTrace()

        }

        // The listeners are attached outside the try, so they are still set when the block above
        // catches.
        findViewById<Button>(R.id.cancel_b).setOnClickListener {
            onCancelClick(it) }

        findViewById<Button>(R.id.btnView).setOnClickListener {
            onViewClick(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        paused = false
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        Log.d("MYDialog", "Dialog On resume -> sent To background: $paused")
        // The dialog is closed once it comes back from the background
        if (paused) {
            finish()
        }
    }

    private fun getBody() = intent.getStringExtra(bodyExtra)

    private fun getBroadcastFlag() = intent.getStringExtra("EXT_IS_BROADCAST")

    private fun getJobId() = intent.getStringExtra(jobIdExtra)

    private fun getReferenceCode() = intent.getStringExtra(referenceCodeExtra)

    private fun getDialogTitle() = intent.getStringExtra(titleExtra)

    /**
     * finish() is called first, and the redirects below still start from this activity while it is
     * finishing.
     */
    private fun onCancelClick(v: View) {
        finish()
        try {
            // Goes back to MainActivity only when the details screen exists and is active, and the
            // title is one of the two end states.
            if (NewJobDetailsActivity.currentActivity() != null &&
                    (getDialogTitle() == "Job Cancelled" || getDialogTitle() == "Job Ended"))
                 if (NewJobDetailsActivity.currentActivity()!!.isActive){
                Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }.also { startActivity(it) }
            }
            if (AttachmentActivity.getInstance2() != null &&
                    (getDialogTitle() == "Job Cancelled" || getDialogTitle() == "Job Ended")) {
                if(AttachmentActivity.getInstance2()!!.isResumed){
                // Redirects only when the resumed attachment screen shows the same job, comparing
                // its Int id with this dialog's id string parsed as Int.
                if(AttachmentActivity.getInstance2()!!.getJobId() != null && AttachmentActivity.getInstance2()!!.getJobId() == getJobId()?.toInt()){
                    Intent(this, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }.also { startActivity(it) }
                }
            }}
        }catch (e : UninitializedPropertyAccessException){
            e.printStackTrace()
        }
    }

    private fun onViewClick(v: View) {

        Log.d("job_noti", "is Broadcast: $isBroadcast")

        finish()
        // Requires EXT_JOB_ID to be present and numeric, because the !! and toInt throw otherwise.
        // The reminder argument is true whenever the reference code is non-empty.
        NewJobDetailsActivity.buildFullIntent(
                this,
                getJobId()!!.toInt(),
                true,
                !getReferenceCode().isNullOrEmpty(),
                isBroadcast).apply {
            // With CLEAR_TOP, an activity already in the task is brought forward and the screens
            // above it are removed.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }.also { startActivity(it) }
    }
}
