package com.zenlenix.hcs.view.activity

import android.Manifest
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.analytics.AnalyticsTracker
import app.chat.ContainerCollectionFragment
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.viewmodel.DriverProfileViewModel
import app.viewmodel.JobDetailViewModel

import chat.GroupChatFragment

import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.entity.request.JobAttachmentRequest
import com.zenlenix.hcs.ui.model.NewJobListItem

import io.zenlenix.thailand.dms.prod.R

import org.json.JSONException
import org.json.JSONObject

class NewJobDetailsActivity : BaseActivity(), ContainerCollectionFragment.CollectionCallback,
    GroupChatFragment.CloseChatListener {

    /**
     * These live in the companion, so pendingAction is shared by every instance of this activity
     * and survives its recreation.
     */
    companion object {
        private var reachPickupAction = "reach_pickup"
        private var pendingAction = ""
    }

    private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var broadcastTripcard: Boolean = false
    private var acknowledgedFlag: Boolean = false
    private var analyticsSession: AnalyticsTracker? = null
    private var isActiveFlag: Boolean = false
    private var isDataLoadPending = false
    private var attachmentRequests = ArrayList<JobAttachmentRequest>()
    private var containerFlag: Boolean = false
    private var arriveDropoffRequested: Boolean = false
    private var currentLocationStatus: String = ""
    private var exitRequested: Boolean = false
    private var isContainerVisible: Boolean = false
    private lateinit var viewModel: JobDetailViewModel
    private lateinit var profileViewModel: DriverProfileViewModel
    private lateinit var fetchedJobDetails: NewJobListItem
    private var actionEnabled: Boolean = false
    private var cachedJobItems: List<NewJobListItem> = emptyList()

    private fun observeViewModels() {
        viewModel.loadingState.observe(this) { handleLoading(it) }
        viewModel.jobDetailResult.observe(this) { handleJobDetailsResponse(it) }
        viewModel.jobItemResult.observe(this) { handleJobUpdate(it) }
        viewModel.trailerResult.observe(this) { handleTrailerResponse(it) }
        viewModel.channelResult.observe(this) { onUnreadCountChanged(it) }
        viewModel.jobUpdateResult.observe(this) { handleJobStartResponse(it) }
        viewModel.alarmJobIdResult.observe(this) { handleJobIdChanged(it) }
        viewModel.endJobResult.observe(this) { handleTripStatusResponse(it) }
        viewModel.jobStatusResult.observe(this) { handleJobUpdateResponse(it) }
        viewModel.containerUpdateResult.observe(this) { handleLocationStatusResponse(it) }
        profileViewModel.profileResult.observe(this) { handleProfileResponse(it) }
        // While this job's attachments are uploading, show the upload banner; otherwise reload them
        registerUploadCallback(object : BaseActivity.UploadingCallback {
            override fun onUploadingChanged(uploadingList: HashMap<String, Boolean>) {
                val jobId = getJobId2()
                val isUploadingAttach = uploadingList[jobId.toString()]
                // A missing entry and a null value both fall through to reloading the attachments.
                if (uploadingList.containsKey(jobId.toString()) && isUploadingAttach != null) {
                    if (isUploadingAttach) {
                        (findCachedView(R.id.layoutUploading) as ConstraintLayout?)?.makeVisible()
                        (findCachedView(R.id.txtUploadMessage) as TextView?)?.text =
                            getString(R.string.uploading_attachment)
                        (findCachedView(R.id.txtAddAttachment) as AppCompatButton?)?.hide()
                        // While uploading, the whole job detail is reloaded rather than only the
                        // attachments.
                        reloadJobDetails()
                    } else {
                        viewModel.loadAttachments(getJobId2())
                    }
                } else {

                    viewModel.loadAttachments(getJobId2())

                }
            }

        })
    }

    private fun openDeliveryAttachments(view: View) {
        // The reminder is cleared before the attachments screen opens.
        viewModel.setReminderPending(false)
        Intent(this, DeliveryAttachmentActivity::class.java).also { servIntent ->
            servIntent.putExtra("EXT_JOB_ID", getJobId2())
            startActivity(servIntent)
        }
    }

    private fun handleLoading(isLoading: Boolean?) {
        // A null loading state counts as not loading.
        if (isLoading == true)
            showProgress()
        else
            hideProgress()
    }

    private fun trackTripReminderClick() {
        // Only launches from a reminder are tracked; a JSONException is printed and the event is
        // not sent.
        if (isFromReminder())
            try {
                val json = JSONObject()
                // A null job type label is sent as "".
                json.put("job_type", fetchedJobDetails.jobTypeLabel ?: "")
                json.put(
                    "trip_type",
                    if (JobStatus.Broadcasted == fetchedJobDetails.status) "broadcast" else "assigned"
                )
                analyticsSession?.trackEvent("trip_reminder_click_view", json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
    }

    private fun handleJobDetailsResponse(response: ViewModelResponse) {
        when (response.status) {
            Status.SUCCESS -> {
                // Results for any other job id are ignored, so a response for a different job
                // cannot overwrite this screen.
                if (response.data != null && getJobId2() == (response.data as NewJobListItem).id) {

                    // Ended jobs are shown in JobDetailsActivity instead
                    fetchedJobDetails = response.data as NewJobListItem
                    // An Ended job is handed off and this activity finishes, but the geofence step
                    // below still runs for it.
                    if (fetchedJobDetails.status == JobStatus.Ended) {
                        (startActivity(
                            JobDetailsActivity.buildIntent(
                                this@NewJobDetailsActivity,
                                (response.data as NewJobListItem).id,
                                false
                            )
                        ))
                        finish()
                    } else {
                        applyJobDetails(fetchedJobDetails)
                        trackTripReminderClick()
                    }
                    val geofenceAlarmInfo =
                        getConstantDataManager().getGeofenceInfo(getJobId2())
                    if (geofenceAlarmInfo != null) {
                        getConstantDataManager().setJobAlarmId(
                            fetchedJobDetails.status!!.entityId,
                            getJobId2()
                        )
                    }
                }
            }

            else -> {
                response.error?.let { handleError(it) }
            }
        }
    }

    private fun updateActionButton(status: JobStatus) {
        // Selection rules are applied to the cached list before the buttons are redrawn.
        applyJobSelectionRules(cachedJobItems)
        (findCachedView(R.id.llOngoingJob) as LinearLayout).hide()
        (findCachedView(R.id.scrollAcknowledgeAndStartJob) as ScrollView).makeVisible()
        val btnNext = findCachedView(R.id.btnAction) as AppCompatButton
        val statusBackground: Drawable? = when (status) {
            JobStatus.Broadcasted, JobStatus.Sent -> ContextCompat.getDrawable(
                this,
                R.drawable.orange_btn_bg
            )

            // `or` does not short-circuit, so isStartAllowed() runs even when opened from the
            // dialog. Removing EXT_FROM_DIALOG makes the dialog path one-shot: later refreshes
            // take the else branch, and enablement then follows isStartAllowed() instead of
            // actionEnabled.
            JobStatus.Acknowledged -> if (isFromDialog() or isStartAllowed()) {
                intent?.extras?.remove("EXT_FROM_DIALOG")
                btnNext.isEnabled = actionEnabled
                ContextCompat.getDrawable(
                    this,
                    R.drawable.green_btn_bg
                )
            } else {
                btnNext.isEnabled = isStartAllowed()
                ContextCompat.getDrawable(
                    this,
                    R.drawable.green_btn_bg
                )
            }

            else -> ContextCompat.getDrawable(this, R.drawable.green_btn_bg)
        }

        btnNext.background = statusBackground
        btnNext.text = when (status) {
            JobStatus.Broadcasted, JobStatus.Sent -> resources.getString(R.string.action_acknowledge)
            JobStatus.Acknowledged -> resources.getString(R.string.action_start_job)
            else -> resources.getString(R.string.job_view_details_button)
        }


    }

    private fun handleJobUpdate(response: ViewModelResponse) {
        when (response.status) {
            Status.SUCCESS -> {
                if (response.data != null) {
                    fetchedJobDetails = response.data as NewJobListItem
                    // Double-mount updates are applied whatever their id; single-mount updates
                    // only when the id matches this job.
                    if (!fetchedJobDetails.isDoubleMount) {
                        if (getJobId2() == (response.data as NewJobListItem).id) {
                            applyJobDetails(fetchedJobDetails)
                        }
                    } else applyJobDetails(fetchedJobDetails)

                }
            }

            else -> {
                // A non-success response must carry an error; a null one throws.
                handleError(response.error!!)
            }
        }
    }

    private fun refreshViews() {
        bindJobDetailViews()
        bindAgentAndNotes()
    }

    private fun handleTrailerResponse(response: ViewModelResponse) {
        if (Status.SUCCESS == response.status)
            // A success response must carry a TrailerResponseEntity; null data throws.
            applyTrailerResponse(response.data!! as TrailerResponseEntity)
    }

    private fun updateLocationButtons(isRetainPrevious: Boolean) {
        (findCachedView(R.id.llOngoingJob) as LinearLayout).makeVisible()
        (findCachedView(R.id.scrollAcknowledgeAndStartJob) as ScrollView).hide()
        // A null location status is stored as "".
        currentLocationStatus = fetchedJobDetails.locationStatus ?: ""
        bindLocationViews()
        // A null or empty location status means the driver has not yet reached pickup.
        if (fetchedJobDetails.locationStatus.isNullOrEmpty()) {
            (findCachedView(R.id.btnReachPickup) as AppCompatButton).makeVisible()
            // Once a profile load is pending, later refreshes leave the existing listener as it
            // is.
            if (!isDataLoadPending)
                (findCachedView(R.id.btnReachPickup) as AppCompatButton).setOnClickListener {
                    isDataLoadPending = true
                    // The action is recorded before the profile request, so it is known when the
                    // profile result arrives.
                    pendingAction = reachPickupAction
                    profileViewModel.loadProfile()
                }
        } else {
            // An unrecognised status changes no button visibility, but still gets the container
            // info and the End Job listener.
            when (fetchedJobDetails.locationStatus) {
                "ToArrived" -> {
                    (findCachedView(R.id.btnReachPickup) as AppCompatButton).hide()
                    (findCachedView(R.id.linearTrailerSection) as LinearLayout).makeVisible()
                    (findCachedView(R.id.btnLeftPickUp) as AppCompatButton).hide()
                    (findCachedView(R.id.btnArrivedDropOff) as AppCompatButton).hide()
                    (findCachedView(R.id.linearEpodAndEndJob) as LinearLayoutCompat).makeVisible()
                    (findCachedView(R.id.btnAddEpod) as AppCompatButton).apply {
                        // A null isEpodRequired counts as not required, which hides both the
                        // button and its frame.
                        if (fetchedJobDetails.isEpodRequired == true)
                            this.makeVisible()
                        else {
                            this.hide()
                            (findCachedView(R.id.ePodFrame) as ConstraintLayout)
                                .hide()
                        }

                    }
                    bindClickListeners()
                }

                "FromArrived" -> {
                    (findCachedView(R.id.btnReachPickup) as AppCompatButton).hide()
                    (findCachedView(R.id.linearTrailerSection) as LinearLayout).makeVisible()
                    // The Left Pickup listener is attached only while the container view is not
                    // showing.
                    if (!isContainerVisible)
                        (findCachedView(R.id.btnLeftPickUp) as AppCompatButton).setOnClickListener {
                            onLeftPickupClick(it)
                        }
                }

                "FromLeft" -> {
                    (findCachedView(R.id.btnReachPickup) as AppCompatButton).hide()
                    (findCachedView(R.id.linearTrailerSection) as LinearLayout).makeVisible()
                    (findCachedView(R.id.btnLeftPickUp) as AppCompatButton).hide()
                    (findCachedView(R.id.btnArrivedDropOff) as AppCompatButton).makeVisible()
                }
            }
            if (fetchedJobDetails.isContainerizedJob == true)
                (findCachedView(R.id.linearContainerInfo) as LinearLayoutCompat).makeVisible()
            (findCachedView(R.id.EndJob) as AppCompatButton?)?.setOnClickListener {
                onEndJobClick(it)
            }
        }
        updateDoubleContainerRadio()
        if (fetchedJobDetails.isContainerizedJob == true) {
            // With rb_1 checked, only container 1 is bound (true); otherwise both containers are
            // bound with false.
            if ((findCachedView(R.id.rb_1) as RadioButton).isChecked)
                bindContainerInfo(1, true)
            else {
                bindContainerInfo(1, false)
                bindContainerInfo(2, false)
            }
            (findCachedView(R.id.rb_1) as RadioButton).setOnClickListener {
                onFirstChoiceClick(it)
            }
            (findCachedView(R.id.rb_2) as RadioButton).setOnClickListener {
                onSecondChoiceClick(it)
            }
        } else if (fetchedJobDetails.locationStatus == "FromArrived") {
            (findCachedView(R.id.btnLeftPickUp) as AppCompatButton).makeVisible()
        }
        // Passing true keeps the trailer numbers already shown.
        if (!isRetainPrevious)
            updateTrailerNumbers()
    }

}
