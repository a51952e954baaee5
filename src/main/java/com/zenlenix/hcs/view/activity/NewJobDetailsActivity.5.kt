package com.zenlenix.hcs.view.activity

import analytics.AnalyticsTracker
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import chat.GroupChatFragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.ContainerNumberEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.JobAttachmentRequest
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.ChatBadgeNumberView
import app.common.DialogUtils
import common.LoadingAnimator
import app.chat.ContainerCollectionFragment
import events.VisibilityEvents
import ext.hide
import ext.makeVisible
import io.zenlenix.thailand.dms.prod.R
import kotlin.UninitializedPropertyAccessException
import tracking.AnalyticsSessionData
import app.util.DateUtil
import app.viewmodel.JobDetailViewModel

class NewJobDetailsActivity : BaseActivity(), ContainerCollectionFragment.CollectionCallback,
    GroupChatFragment.CloseChatListener {

    private lateinit var viewModel: JobDetailViewModel
    private lateinit var fetchedJobDetails: NewJobListItem
    private var pendingLocation: String? = null
    private var isDataLoadPending = false
    private var isContainerVisible = false
    private var analyticsSession: AnalyticsSessionData? = null
    private var arriveDropoffRequested = false
    /**
     * Only RESULT_OK results are forwarded, so backing out of the attachment screen leaves the
     * lists and upload state untouched.
     */
    private val attachFileLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            handleActivityResult(1155, result)
        }
    }

    private val storagePermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
    private val attachments = ArrayList<AttachmentEntity>()
    private val epodAttachments = ArrayList<AttachmentEntity>()
    private val attachmentRequests = ArrayList<JobAttachmentRequest>()

    private fun bindJobDetailViews() {
        // The flags overload of Html.fromHtml exists only from API 24, so older devices use the
        // single-argument form. Both branches must set the same views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val flags = Html.FROM_HTML_MODE_COMPACT
            // Null fields render as empty text rather than failing.
            findViewById<TextView>(ResourceIds.jobCodeText).text =
                Html.fromHtml(fetchedJobDetails.jobCode ?: "", flags)
            // Null and empty count alike. With a warehouse or company name, the name becomes the
            // main line and the raw address moves to the secondary view. Without one, the address
            // is the main line and the secondary view is hidden.
            if (fetchedJobDetails.locationToWarehouseOrCompanyName.isNullOrEmpty()) {
                hide(findViewById<TextView>(ResourceIds.tvOldLocationToAddress))
                findViewById<TextView>(ResourceIds.locationToText).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", flags)
            } else {
                makeVisible(findViewById<TextView>(ResourceIds.tvOldLocationToAddress))
                findViewById<TextView>(ResourceIds.locationToText).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "", flags)
                findViewById<TextView>(ResourceIds.tvOldLocationToAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", flags)
            }
            if (fetchedJobDetails.locationFromWarehouseOrCompanyName.isNullOrEmpty()) {
                hide(findViewById<TextView>(ResourceIds.tvOldLocationFromAddress))
                findViewById<TextView>(ResourceIds.locationFromText).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", flags)
            } else {
                makeVisible(findViewById<TextView>(ResourceIds.tvOldLocationFromAddress))
                findViewById<TextView>(ResourceIds.locationFromText).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "", flags)
                findViewById<TextView>(ResourceIds.tvOldLocationFromAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", flags)
            }
        } else {
            findViewById<TextView>(ResourceIds.jobCodeText).text =
                Html.fromHtml(fetchedJobDetails.jobCode ?: "")
            if (fetchedJobDetails.locationToWarehouseOrCompanyName.isNullOrEmpty()) {
                hide(findViewById<TextView>(ResourceIds.tvOldLocationToAddress))
                findViewById<TextView>(ResourceIds.locationToText).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
            } else {
                makeVisible(findViewById<TextView>(ResourceIds.tvOldLocationToAddress))
                findViewById<TextView>(ResourceIds.locationToText).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "")
                findViewById<TextView>(ResourceIds.tvOldLocationToAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
            }
            if (fetchedJobDetails.locationFromWarehouseOrCompanyName.isNullOrEmpty()) {
                hide(findViewById<TextView>(ResourceIds.tvOldLocationFromAddress))
                findViewById<TextView>(ResourceIds.locationFromText).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "")
            } else {
                makeVisible(findViewById<TextView>(ResourceIds.tvOldLocationFromAddress))
                findViewById<TextView>(ResourceIds.locationFromText).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "")
                findViewById<TextView>(ResourceIds.tvOldLocationFromAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "")
            }
        }
        findViewById<View>(ResourceIds.seeDirectionsView).setOnClickListener { v: View ->
            onSeeDirectionsClick(
                v
            )
        }
    }

    private fun onSeeDirectionsClick(view: View) {
        AnalyticsTracker.trackEvent(analyticsSession, "trip_click_see_directions_view")
        showDirectionsDialog()
    }

    private fun showNoVehicleAssignedDialog(status: String) {
        NoVehicleAssignedDialog.show(
            this,
            status,
            object : NoVehicleDialogCallback {
            })
    }

    private fun showShiftOffDialog() {
        DialogUtils.showAlert(
            this,
            R.string.job_details_shift_off_title,
            R.string.joblist_shift_on_confirm_dialog_message,
            R.string.action_okay,
            { dialog: DialogInterface, which: Int -> this.dismissDialogRetry(dialog, which) }
        )
    }

    /**
     * If fetchedJobDetails has not been assigned yet, only the tracking event is skipped; the
     * start request still goes out with the id of the item passed in.
     */
    private fun startTrip(jobDetails: NewJobListItem) {
        try {
            // The event value is the click time as an ISO UTC string, not a time taken from the
            // job.
            val eventValue = DateUtil.formatIsoUtc(System.currentTimeMillis())
            AnalyticsTracker.trackJobReceived(
                analyticsSession,
                "tripcard_click_start_tripcard",
                fetchedJobDetails.jobTypeLabel,
                AnalyticsTracker.jobStatusName(fetchedJobDetails.status!!),
                eventValue
            )
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
        viewModel.startJob(jobDetails.id)
    }

    private fun setupContent() {
        setPageTitle(R.string.job_details_page_title)
        Glide.with(this)
            .load(R.raw.loading_logo)
            .into(findViewById<ImageView>(ResourceIds.loadingImage))
        LoadingAnimator.show(findViewById<RelativeLayout>(ResourceIds.dataJob))
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // `or` evaluates both checks even when the first is true. Attachments load and the list
        // observer registers only if either allows it.
        if (isFromDialog() or isStartAllowed()) {
            viewModel.loadJobAttachments()
            viewModel.getJobListResult()
                .observe(this) { response: ViewModelResponse<*> ->
                    this.onTrailerListLoaded(
                        this,
                        response
                    )
                }
        }
        // The badge shows only while the reported state is not visible. The safe call skips
        // layouts without a badge.
        VisibilityEvents.setListener(this) { visible: Boolean ->
            if (visible) findViewById<ChatBadgeNumberView>(ResourceIds.chatBadge)?.let { hide(it) }
            else findViewById<ChatBadgeNumberView>(ResourceIds.chatBadge)?.let { makeVisible(it) }
        }
    }

    /**
     * Every container overwrites pendingLocation and the same text view, so the last container
     * wins. A null or empty list changes nothing.
     */
    private fun updateTrailerNumbers() {
        val containers = fetchedJobDetails.containers
        if (containers != null) {
            for (containerNumberEntity: ContainerNumberEntity in containers) {
                pendingLocation = containerNumberEntity.trailerNo
                // Null shows "None", an empty string shows "Linked", anything else shows the
                // trailer number.
                if (containerNumberEntity.trailerNo == null) findViewById<AppCompatTextView>(ResourceIds.trailerNoText).text =
                    "None"
                else if (containerNumberEntity.trailerNo!!.isEmpty()) findViewById<AppCompatTextView>(
                    ResourceIds.trailerNoText
                ).text = "Linked"
                else findViewById<AppCompatTextView>(ResourceIds.trailerNoText).text =
                    containerNumberEntity.trailerNo
            }
        }
    }

    private fun bindClickListeners() {
        viewModel.getAttachmentsResult()
            .observe(this) { response ->
                attachments.clear()
                epodAttachments.clear()
                val data = response.data as Collection<*>?
                if (data != null && data.isNotEmpty()) {
                    // Types must match "Image" or "E-POD" exactly, case included. Any other type
                    // is dropped from both lists.
                    this.attachments.addAll(
                        (response.data as Iterable<AttachmentEntity>)
                            .filter { it.attachmentType == "Image" }
                    )
                    this.epodAttachments.addAll(
                        (response.data as Iterable<AttachmentEntity>)
                            .filter { it.attachmentType == "E-POD" }
                    )
                }
                this.updateEndJobVisibility()
                this.updateAttachmentUploadState()
            }
        findViewById<ConstraintLayout>(ResourceIds.attachmentsLayout)
            .setOnClickListener { view: View -> openAttachments(view) }
        findViewById<AppCompatButton>(ResourceIds.attachButton)
            .setOnClickListener { view: View -> onActionButtonClick(view) }
        findViewById<ConstraintLayout>(ResourceIds.deliveryAttachmentsLayout)
            .setOnClickListener { view: View -> openDeliveryAttachments(this, view) }
    }

    /**
     * The offset is where the value starts when the resource places it last. For example, "Seal:
     * %s" with "A12" gives "Seal: A12", length 9, offset 6. Null or empty text hides the view, and
     * the formatted string is not used.
     */
    private fun setFormattedText(textView: TextView, text: String?, resId: Int) {
        val spannableString = getString(resId, text)
        if (text.isNullOrEmpty()) hide(textView)
        else {
            makeVisible(textView)
            textView.text = buildBoldSpannable(
                spannableString.length - text.length, spannableString
            )
        }
    }

    private fun openAttachments(view: View) {
        // Both attachment entry points clear the pending reminder before leaving this screen.
        viewModel.setReminderPending(false)
        val intent = AttachmentActivity.createAttachmentListIntent(
            this,
            getJobId2(),
            Gson().toJson(attachmentRequests)
        )
        attachFileLauncher.launch(Intent(intent))
    }

    private fun onActionButtonClick(view: View) {
        viewModel.setReminderPending(false)
        showAttachDialog()
    }
}
