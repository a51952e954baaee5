package com.zenlenix.hcs.view.activity

import analytics.AnalyticsClient
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ui.weighing.inputs.ContainerCallback
import chat.GroupChatFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.JobAttachmentRequest
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.ChatBadgeNumberView
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import com.sendbird.android.GroupChannel
import app.common.DialogUtils
import extensions.hide
import extensions.makeVisible
import app.chat.ContainerCollectionFragment
import fragment.DeliveryFragment
import helpers.AnalyticsTracker
import app.util3.PermissionChecker
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import io.zenlenix.thailand.dms.prod.R
import app.util.DateUtil
import viewmodel.JobDetailsViewModel

class JobDetailsActivity :
    BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    ContainerCallback,
    GroupChatFragment.CloseChatListener,
    JobDetailContainerView.OnContainerActionListener,
    ContainerCollectionFragment.CollectionCallback {
    private var fromCoordinates: LatLng = LatLng(0.0, 0.0)

    private val logTag = JobDetailsActivity::class.java.simpleName
    private lateinit var fetchedJobDetails: NewJobListItem
    private var trailerNumbers = ArrayList<String>()
    private var hasSeal: Boolean = false
    private lateinit var trailerNoInput: AutoCompleteTextView


    private var attachments = ArrayList<AttachmentEntity>()
    /**
     * Registration has to happen while the activity is being constructed; AndroidX rejects
     * registering once the activity is started, so this stays a property initializer.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onAttachmentResult(it)
        }

    private var attachmentRequests = ArrayList<JobAttachmentRequest>()

    private lateinit var viewModel: JobDetailsViewModel
    private var hasAttachments = false
    private var chatOpened = false
    private var analytics: AnalyticsClient? = null

    private var jobList = emptyList<NewJobListItem>()

    private val storagePermissions: Array<out String> =
        arrayOf()

    private var hasSavedSelection = false

    private fun updateButtonState(jobStatus: JobStatus) {
        F2(jobList)
        Log.d(logTag, "Local allow -> $hasSavedSelection" +
                ", job status-> $jobStatus")
        (n2(ResourceIds.btTripJobButton) as AppCompatButton).makeVisible()
        (n2(ResourceIds.btTripJobButton) as AppCompatButton).background = when (jobStatus) {
            JobStatus.Broadcasted -> {
                ContextCompat.getDrawable(this, R.drawable.orange_btn_bg)
            }
            JobStatus.Acknowledged -> {
                (n2(ResourceIds.btTripJobButton) as AppCompatButton).isEnabled = if (Y2() or X2()) {
                    Log.d(logTag, "Local allow -> ${hasSavedSelection},dialog")
                    intent?.extras?.remove("EXT_FROM_DIALOG")
                    hasSavedSelection
                } else {
                    Log.d(logTag, "Local allow -> ${hasSavedSelection}, normal")

                    X2()
                }
                ContextCompat.getDrawable(this, R.drawable.green_btn_bg)
            }
            JobStatus.Sent -> {
                ContextCompat.getDrawable(this, R.drawable.orange_btn_bg)
            }
            else -> {
                ContextCompat.getDrawable(this, R.drawable.green_btn_bg)
            }
        }
        (n2(ResourceIds.btTripJobButton) as AppCompatButton).text = when (jobStatus) {
            JobStatus.Broadcasted -> resources.getString(R.string.action_acknowledge)
            JobStatus.Acknowledged -> resources.getString(R.string.action_start_job)
            JobStatus.Sent -> resources.getString(R.string.action_acknowledge)
            else -> resources.getString(R.string.job_view_details_button)
        }
    }

    companion object Launcher{
        private var currentJobStatus: JobStatus? = null

        fun getInstance() = JobDetailsActivity.q2()
        fun createIntent(context: Context, jobId: Int, fromDialog: Boolean) =
            Intent(context, JobDetailsActivity::class.java).apply {
                putExtra("EXT_JOB_ID", jobId)
                putExtra("EXT_FROM_DIALOG", fromDialog)
                // This runs as soon as the intent is built, even if the intent is never started.
                JobDetailsActivity.u2(true)
            }

    }

    private fun handleTrailerResponse(tripDetailsActivity: JobDetailsActivity, it: ViewModelResponse) {
        if (Status.SUCCESS == it.status) {
            // A SUCCESS response with null data throws NullPointerException here, and data of
            // another type throws ClassCastException.
            tripDetailsActivity.T2(it.data!! as TrailerResponseEntity)
        }
    }

    private fun showOngoingState(isContainer: Boolean) {
        (n2(ResourceIds.btTripJobButton) as AppCompatButton).hide()

        // The ongoing-state layout is inflated from its stub only once
        var inflatedView = findViewById<View>(R.id.inflateOngoingStub)
        // ViewStub.inflate() works only once because the stub removes itself from the layout, so
        // later calls find the already inflated view by its id and skip the stub.
        if (inflatedView == null) {
            (n2(ResourceIds.ongoingStateStub) as ViewStub)
                .also {
                    it.layoutResource = R.layout.item_trip_details_on_going_state
                    inflatedView = it.inflate()
                }
        }
        (n2(ResourceIds.attachmentDescription) as TextView).text = if (isContainer) {
            getString(R.string.job_details_attachment_desc)
        } else {
            getString(R.string.job_details_attachment_desc_non_container)
        }



        // The observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        viewModel.attachmentsResult.observe(this) {
            updateAttachments(inflatedView, it)
        }

        inflatedView.findViewById<ConstraintLayout>(ResourceIds.attachmentNumberFrame)
            .setOnClickListener {
                openAttachments()
            }
        inflatedView.findViewById<ImageView>(ResourceIds.addAttachmentButton)
            .setOnClickListener {
                onEpodClick(it)
            }
        inflatedView.findViewById<ConstraintLayout>(ResourceIds.ePodFrame)
            .setOnClickListener {
                openDeliveryAttachment()
            }
    }


    private fun acknowledgeJob(trip: NewJobListItem, status: Status) {
        // The event is recorded before the request is sent, so it is logged even if acknowledging
        // fails. fetchedJobDetails must already be set and have a status, or the `!!` throws.
        val tracker = AnalyticsTracker
        tracker.trackJobReceived(
            this.analytics,
            "tripcard_click_acknowledge_tripcard",
            fetchedJobDetails.jobTypeLabel,
            tracker.jobStatusName(fetchedJobDetails.status!!),
            DateUtil.formatIsoUtc(System.currentTimeMillis())
        )

        viewModel.acknowledgeJob(trip.id, status)
    }

    private fun onChatUnreadCount(groupChannel: GroupChannel) {
        Log.d("chat_badge_", "count ${groupChannel.unreadMessageCount}")
        y4(groupChannel.unreadMessageCount)
    }

    private fun onConnectionChanged(isConnected: Boolean) {
        if(isConnected){
            // Reconnecting reloads the trip and its attachments, unless a DeliveryFragment is
            // showing. In input mode the job data stays hidden, and outside input mode nothing is
            // changed.
            when(W2()){
                is DeliveryFragment->{
                    if((W2() as DeliveryFragment).isInputMode()) {
                        (n2(ResourceIds.dataJob) as RelativeLayout).hide()
                    }
                }
                else ->{
                    Log.d("EPOD_Debug","called api")
                    (n2(ResourceIds.dataJob) as RelativeLayout).makeVisible()
                    (n2(ResourceIds.connection_layout) as ConstraintLayout).hide()
                    viewModel.loadTripDetail(b3())
                    viewModel.loadAttachments(b3())
                }
            }
        }else{
            (n2(ResourceIds.connection_layout) as ConstraintLayout).makeVisible()
            (n2(ResourceIds.dataJob) as RelativeLayout).hide()

        }
    }

    private fun onKeyboardVisibilityChanged(b: Boolean) {
        if (b) {
            (n2(ResourceIds.chatBadge) as ChatBadgeNumberView?)?.hide()
            Log.d("keyboard", b.toString())
        } else {
            (n2(ResourceIds.chatBadge) as ChatBadgeNumberView?)?.makeVisible()
            Log.d("keyboard", b.toString())
        }
    }

    private fun onChatClick(view: View) {
        viewModel.setReminderPending(false)
        AnalyticsTracker.trackEvent(analytics, "chat_click_open")
        chatOpened = true
        D3()
    }

    private fun onEpodClick(view: View) {
        viewModel.setReminderPending(false)
        showAttachDialog()
    }

    private fun onAttachmentResult(result: ActivityResult) {
        // A cancelled or failed return is ignored, so the reminder flag is only cleared on
        // RESULT_OK.
        if (result.resultCode == Activity.RESULT_OK) {
            handleAttachmentResult(1155, result)
        }
    }

    private fun handleAttachmentResult(requestCode: Int, result: ActivityResult) {

        // 1155 marks the return from the attachment list screen
        if (requestCode == 1155) {
            viewModel.setReminderPending(false)
            Log.d("my_test", "back from attachment")
            return
        }
        // A null instance makes this a no-op. An access to an uninitialized lateinit property
        // throws UninitializedPropertyAccessException, which is printed so the screen does not
        // crash.
        try {
            DeliveryFragment.getInstance()?.easyImage?.handleActivityResult(
                requestCode,
                result.resultCode,
                result.data,
                this,
                ImagesSelectionCallback()
            )
        }catch (e:UninitializedPropertyAccessException){
            e.printStackTrace()
        }

    }
    private fun onAttachDialogSelected(dialog: DialogInterface, which: Int) {
        // The indices follow the order of R.array.profile_avatar_dialog_options. Option 0 needs
        // the camera permission and option 1 the storage permissions. When the permission is
        // already granted, the action starts at once.
        when (which) {
            0 -> {
                dialog.dismiss()
                if (PermissionChecker.needsCameraPermission(this)) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        1122
                    )
                } else {
                    G3("Take")
                }
            }
            1 -> {
                dialog.dismiss()
                if (PermissionChecker.needsStoragePermissions(this)) {
                    ActivityCompat.requestPermissions(
                        this,
                        storagePermissions,
                        1133
                    )
                } else {
                    G3("Choose")
                }
            }
            else -> {
                Log.d("Attachment", "something went wrong.")
            }
        }
    }

    private fun showAttachDialog() {
        DialogUtils
            .showOptionsDialogRes(
                this,
                R.string.attach_file_dialog_title,
                R.array.profile_avatar_dialog_options
            ) { dialog, which ->
                onAttachDialogSelected(
                    dialog,
                    which
                )
            }
    }

    private fun openDeliveryAttachment() {
        viewModel.setReminderPending(false)
        // Unlike openAttachments, this screen is started without waiting for a result.
        Intent(this@JobDetailsActivity, DeliveryAttachmentActivity::class.java).apply {
            putExtra("EXT_JOB_ID", b3())
            startActivity(this)
        }
    }

    private fun updateAttachments(attachmentsListHolderView: View, result: ViewModelResponse) {
        attachments.clear()
        // A null or empty list shows only the add frame and hides both count frames. The
        // attachment list has already been cleared, so it stays empty.
        if ((result.data as Collection<AttachmentEntity>?).isNullOrEmpty()) {
            hasAttachments = false
            attachmentsListHolderView.findViewById<CoordinatorLayout>(ResourceIds.addAttachmentFrame)
                .makeVisible()
            attachmentsListHolderView.findViewById<ConstraintLayout>(ResourceIds.attachmentNumberFrame)
                .hide()
            attachmentsListHolderView.findViewById<ConstraintLayout>(ResourceIds.ePodFrame)
                .hide()
        } else {
            // Type matching is exact and case-sensitive, and types other than "Image" and "E-POD"
            // are ignored. For example, 3 "Image" and 2 "E-POD" entries show counts of 3 and 2 and
            // build 3 requests.
            val images = (result.data as Iterable<AttachmentEntity>).filter {
                it.attachmentType == "Image"
            }

            val epods = (result.data as Iterable<AttachmentEntity>).filter {
                it.attachmentType == "E-POD"
            }
            if (images.isEmpty()) {
                attachmentsListHolderView.findViewById<CoordinatorLayout>(ResourceIds.addAttachmentFrame)
                    .makeVisible()
                attachmentsListHolderView.findViewById<ConstraintLayout>(ResourceIds.attachmentNumberFrame)
                    .hide()
            } else {
                hasAttachments = true
                attachments.addAll((result.data as Iterable<AttachmentEntity>).filter {
                    it.attachmentType == "Image"
                })
                // The requests are rebuilt from scratch, so each one matches an image in the
                // latest result.
                attachmentRequests.clear()
                if (attachments.isNotEmpty()) {
                    attachments.forEach {
                        val jobAttachment =
                            JobAttachmentRequest(true, it.fileId, it.fileUrl, 100, b3())
                        attachmentRequests.add(jobAttachment)
                    }
                }
                attachmentsListHolderView.findViewById<ConstraintLayout>(ResourceIds.attachmentNumberFrame)
                    .makeVisible()
                attachmentsListHolderView.findViewById<CoordinatorLayout>(ResourceIds.addAttachmentFrame)
                    .hide()
                attachmentsListHolderView.findViewById<TextView>(ResourceIds.attachmentNumber).text =
                    getString(R.string.job_details_attachment_no, images.size.toString())
            }

            if (epods.isNotEmpty()) {
                attachmentsListHolderView.findViewById<ConstraintLayout>(ResourceIds.ePodFrame)
                    .makeVisible()
                attachmentsListHolderView.findViewById<TextView>(ResourceIds.ePodNumber).text =
                    getString(R.string.job_details_epod_no, epods.size.toString())
            } else {
                attachmentsListHolderView.findViewById<ConstraintLayout>(ResourceIds.ePodFrame)
                    .hide()
            }
        }
    }

    private fun openAttachments() {
        viewModel.setReminderPending(false)
        // The current image list goes to the next screen as JSON. Its return is delivered through
        // activityLauncher to onAttachmentResult.
        activityLauncher.launch(
            Intent(
                AttachmentActivity.createAttachmentListIntent(
                    this,
                    b3(),
                    Gson().toJson(attachmentRequests)
                )
            )
        )
    }

}
