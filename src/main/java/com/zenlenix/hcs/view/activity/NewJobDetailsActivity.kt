/*
 * Shows one job to the driver and moves it through its states, starting from the job id in the
 * launch intent. JobDetailViewModel loads the job, and applyJobDetails then shows either the
 * acknowledge/start panel (Broadcasted, Sent, Acknowledged) or the on-trip panel for every other
 * status. Most taps do not act directly: they set the static pendingAction and call
 * DriverProfileViewModel.loadProfile, and handleProfileResponse performs the action only if the
 * profile has a prime mover number. On the trip, the location status moves from "" to
 * "FromArrived", then "FromLeft", then "ToArrived", and each step is confirmed by an endJobResult
 * response before the panel is redrawn. Chat, e-POD and container-collection screens are fragments
 * laid over the job view, and onBackPressed removes them in that order of priority. The
 * companion's fields are static, so every instance and every intent builder shares them.
 */
package com.zenlenix.hcs.view.activity

import android.Manifest
import android.content.DialogInterface
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import chat.GroupChatFragment
import com.google.android.gms.maps.model.LatLng
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.request.JobAttachmentRequest
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.ChatBadgeNumberView
import app.common.DialogUtils
import app.network.LocalDataSource
import app.ui.ext.disable
import app.ui.ext.enable
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.chat.ContainerCollectionFragment
import app.util3.PermissionChecker
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.util.DateUtil
import app.viewmodel.DriverProfileViewModel
import app.viewmodel.JobDetailViewModel
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import com.zenlenix.hcs.entity.BroadcastInfo
import app.network.JobRepository
import span.CustomTypefaceSpan
import android.widget.RadioButton
import com.zenlenix.hcs.entity.OrderValidate
import app.ui.ext.disable
import app.ui.ext.enable
import app.ui.ext.hide
import app.ui.ext.makeVisible
import android.os.Build
import android.text.Html
import android.view.View
import androidx.fragment.app.FragmentContainerView
import android.content.Intent
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatTextView
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenlenix.hcs.entity.ContainerNumberEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import common.LoadingAnimator
import keyboard.KeyboardVisibility
import kotlin.UninitializedPropertyAccessException
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import app.ui.ext.hide
import app.ui.ext.makeVisible
import com.zenlenix.hcs.entity.TrailerResponseEntity
import org.json.JSONException
import org.json.JSONObject
import android.widget.FrameLayout
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.ServerErrorBody
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBirdException
import retrofit2.HttpException
import app.common.GeofenceManager
import java.util.Timer
import java.util.TimerTask
import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.chat.DeliveryFragment
import app.chat.JobListFragment
import app.network.NetworkUtils
import app.permission.handlePermissionsResult
import com.google.android.gms.location.GeofencingClient
import app.ui.ext.getOrCreateArguments
import app.util3.AnalyticsTracker
import app.viewmodel.ConnectivityLiveData
import androidx.work.WorkManager
import java.util.Locale

/**
 * Implements two callbacks. ContainerCollectionFragment calls onCollectionDone when a container
 * form finishes, which reloads the job. GroupChatFragment calls onChatClosed, which reloads
 * attachments when the closed chat was opened with "JobDetail".
 */
class NewJobDetailsActivity : BaseActivity(),
    ContainerCollectionFragment.CollectionCallback,
    GroupChatFragment.CloseChatListener {

    /**
     * Builds both view models. It must be set before onCreate reaches the ViewModelProvider calls,
     * because reading an unset lateinit property throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Passed to GeofenceManager.removeGeofences when the job ends and when an alarm reports a job
     * id.
     */
    @Inject
    lateinit var geofencingClient: GeofencingClient

    /**
     * Read after each successful job-detail load. When it holds geofence info for this job, the
     * job's alarm id is stored against the status entityId.
     */
    @Inject
    lateinit var constantDataManager: LocalDataSource

    /**
     * Assigned in onCreate before observeViewModels runs. The companion handlers reach it through
     * the activity argument, so they must only run on an instance that has finished onCreate.
     */
    private lateinit var viewModel: JobDetailViewModel
    /**
     * Profile loads gate nearly every job action. Taps set pendingAction and call loadProfile, and
     * the action runs only when the profile result comes back.
     */
    private lateinit var profileViewModel: DriverProfileViewModel

    /**
     * The last accepted job, written by handleJobDetailsResponse and handleJobUpdate. Several
     * callers catch UninitializedPropertyAccessException because taps and callbacks can arrive
     * before the first load assigns it.
     */
    private lateinit var fetchedJobDetails: NewJobListItem

    /**
     * Holds the trailer number of the last container visited by updateTrailerNumbers and is handed
     * to ContainerCollectionFragment.create. It stays null until a job with containers has been
     * applied with isRetainPrevious false.
     */
    private var pendingLocation: String? = null
    /**
     * Raised when the drop-off arrival tap is handled. handleLocationStatusResponse lowers it when
     * the request fails while the status is "FromLeft".
     */
    private var arriveDropoffRequested = false
    /**
     * Result of applyJobSelectionRules. It enables the start button for an acknowledged job only
     * when the screen was opened from a dialog or with start allowed.
     */
    private var actionEnabled = false
    private var isChatOpen = false
    private var isFirstResume = true
    private var broadcastTripcard = false
    private var refreshPending = false
    private var reloadPending = false
    private var detailsLoaded = false
    private var exitRequested = false
    private var acknowledgedFlag = false
    /**
     * Mirrors the job's location status, where "" means pickup not yet reached.
     * handleLocationStatusResponse switches on it to know which step the server just confirmed,
     * then writes the next value here and into fetchedJobDetails.
     */
    private var currentLocationStatus = ""
    private var currentJobItems: List<NewJobListItem> = emptyList()
    /**
     * After acknowledgement, the first directions option navigates to this point, labelled with
     * currentAddress instead of the job's pickup.
     */
    private var currentLocation: LatLng = LatLng(0.0, 0.0)
    private var currentAddress = ""
    /**
     * A value of exactly (0.0, 0.0) means "not set". In that case showDirectionsDialog and
     * onDirectionsChoice fall back to the job's own drop-off address and coordinates.
     */
    private var destinationLocation: LatLng = LatLng(0.0, 0.0)
    private var destinationAddress = ""

    /**
     * Nullable analytics handle obtained in onCreate. AnalyticsTracker calls receive it as is,
     * trackTripReminderClick uses a safe call, and it is flushed in onDestroy.
     */
    private var analyticsSession: MixpanelAPI? = null

    /**
     * Requested only below API level Q, where onAttachDialogClick still checks storage access
     * before opening the chooser.
     */
    private val storagePermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

    /**
     * Return path from the attachment list screen. Only RESULT_OK is forwarded, and always with
     * code 1155, which handleActivityResult answers by clearing the reminder flag and returning.
     */
    private val attachFileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) handleActivityResult(1155, result)
        }

    /**
     * Return path from the camera or chooser screen. The activity's result code is passed on as
     * the request code, so any value other than 1155 reaches DeliveryFragment's easyImage handler.
     */
    private val attachmentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleActivityResult(result.resultCode, result) }

    /**
     * Files whose attachmentType is "Image". The list is refilled on every attachmentsResult and
     * counted by updateAttachmentView.
     */
    private val attachments = ArrayList<AttachmentEntity>()
    /**
     * Files whose attachmentType is "E-POD". Their count drives the e-POD frame and whether End
     * Job is enabled.
     */
    private val epodAttachments = ArrayList<AttachmentEntity>()
    /**
     * Request list sent as JSON to AttachmentActivity. It is rebuilt from attachments, then
     * extended with this job's queued uploads, with duplicates removed by fileId.
     */
    private val attachmentRequests = ArrayList<JobAttachmentRequest>()

    /**
     * Option 0 is the camera path and option 1 the chooser path. onAttachDialogClick checks the
     * needed permission for each before launching AttachmentActivity.
     */
    private fun showAttachDialog() {
        DialogUtils.showOptionsDialogRes(
            this,
            R.string.attach_file_dialog_title,
            R.array.profile_avatar_dialog_options
        ) { dialog, which ->
            onAttachDialogClick(dialog, which)
        }
    }

    /**
     * Wires the buttons whose targets do not depend on job state. Listeners that depend on state
     * are set later by updateLocationButtons and bindContainerInfo, once a job has been applied.
     */
    private fun setupClickActions() {
        findViewById<AppCompatImageView?>(R.id.img_jobDetail_add_attachment)?.setOnClickListener {
            exitRequested = true
            finishWithBroadcast()
        }
        // The listener is attached from a main-thread coroutine. The arriveDropoffRequested check
        // runs once, when the coroutine runs, not on each tap.
        MainScope().launch {
            if (!arriveDropoffRequested) {
                findViewById<AppCompatButton>(R.id.btnArrivedDropOff).setOnClickListener {
                    // The flag is raised before the profile request, so a failed status call in
                    // the "FromLeft" state can lower it again.
                    arriveDropoffRequested = true
                    pendingAction = arriveDropoffAction
                    profileViewModel.loadProfile()
                }
            }
        }
        // The e-POD button opens DeliveryFragment in the chat container via onChatButtonClick. Its
        // onFinished callback later reloads attachments.
        findViewById<AppCompatButton>(R.id.btnAddEpod).setOnClickListener {
            onChatButtonClick(this, it)
        }
        // Opening chat first clears the reminder-pending flag, then records an analytics event,
        // then slides GroupChatFragment into the chat container.
        findViewById<ChatBadgeNumberView?>(R.id.btn_job_list_chat)?.setOnClickListener {
            viewModel.setReminderPending(false)
            AnalyticsTracker.trackEvent(
                analyticsSession,
                "chat_click_open"
            )
            isChatOpen = true
            openChatFragment()
        }
        try {
            // What the action button does depends on currentJobStatus. The profile response
            // acknowledges a broadcast or sent job, or starts an acknowledged one.
            findViewById<AppCompatButton?>(R.id.btnAction)?.setOnClickListener {
                pendingAction = actionUpdate
                profileViewModel.loadProfile()
            }
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Index 0 is the first label built by showDirectionsDialog and any other index is the second.
     * The two methods must keep the same order and the same fallbacks.
     */
    private fun onDirectionsChoice(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (which == 0) {
            // Before acknowledgement the pickup coordinates come from the job. Afterwards the
            // stored current location and address are used.
            if (!acknowledgedFlag) {
                openMapNavigation(
                    fetchedJobDetails.locationFrom ?: "",
                    fetchedJobDetails.locationFromLatitude,
                    fetchedJobDetails.locationFromLongitude
                )
            } else {
                openMapNavigation(
                    currentAddress,
                    currentLocation.latitude,
                    currentLocation.longitude
                )
            }
        } else {
            if (acknowledgedFlag) {
                with(destinationLocation) {
                    // An unset destination falls back to the job's drop-off fields, matching the
                    // label showDirectionsDialog showed for this index.
                    if (latitude == 0.0 && longitude == 0.0) openMapNavigation(
                        fetchedJobDetails.locationTo ?: "",
                        fetchedJobDetails.locationToLatitude,
                        fetchedJobDetails.locationToLongitude
                    ) else {
                        openMapNavigation(destinationAddress, latitude, longitude)
                    }
                }
            } else
                openMapNavigation(
                    fetchedJobDetails.locationTo ?: "",
                    fetchedJobDetails.locationToLatitude,
                    fetchedJobDetails.locationToLongitude
                )
        }
    }

    /**
     * Builds the two labels shown to the driver. Each side prefers the warehouse or company name
     * and falls back to the raw address. For example, a null name with locationTo "Gate 3" gives
     * the label "Gate 3", and if the address is also null the label is "".
     */
    private fun showDirectionsDialog() {
        val locationFrom = fetchedJobDetails.locationFromWarehouseOrCompanyName.let { wh ->
            if (!wh.isNullOrEmpty()) wh else fetchedJobDetails.locationFrom
        }
        val locationTo = fetchedJobDetails.locationToWarehouseOrCompanyName.let { wh ->
            if (!wh.isNullOrEmpty()) wh else fetchedJobDetails.locationTo
        }
        // After acknowledgement the labels switch to the current address and the stored
        // destination. These are the points onDirectionsChoice will use for the same index.
        val items = if (!acknowledgedFlag) {
            arrayOf(locationFrom ?: "", locationTo ?: "")
        } else {
            with(destinationLocation) {
                if (latitude == 0.0 && longitude == 0.0) arrayOf(currentAddress, locationTo ?: "")
                else arrayOf(currentAddress, destinationAddress)
            }
        }
        // Cancel only dismisses. Choosing an entry dismisses the dialog and starts map navigation.
        DialogUtils.showOptionsDialogWithNegative(
            this,
            getString(R.string.job_details_see_direction_messages),
            items.asList().toTypedArray(),
            { dialog, which -> onDirectionsChoice(dialog, which) },
            getString(R.string.action_cancel),
            { dialog, which -> dismissDialogCancel(dialog, which) }
        )
    }

    /**
     * Shows the server's message when a container update came back with success false. OK only
     * dismisses.
     */
    private fun showCantUpdateDialog(message: String) {
        DialogUtils.createAlertDialogWithMessage(
            this,
            getString(R.string.job_details_cant_update_dialog_title),
            message,
            R.string.action_okay,
            { dialog, which -> dismissDialogOk(dialog, which) }
        )
    }

    /**
     * Keeps the e-POD frame and the End Job button in step with the e-POD count, treating a null
     * isEpodRequired as not required. Example: with e-POD required and no files, the frame is
     * hidden and End Job disabled; after one upload the frame shows "1" and End Job is enabled.
     */
    private fun updateEndJobVisibility() {
        if (epodAttachments.isNotEmpty()) {
            if (fetchedJobDetails.isEpodRequired != null && fetchedJobDetails.isEpodRequired!!) {
                findViewById<ConstraintLayout>(R.id.ePodFrame).makeVisible()
            } else {
                findViewById<ConstraintLayout>(R.id.ePodFrame).hide()
            }
            findViewById<TextView>(R.id.txt_job_details_epod_no)
                .setText(
                    getString(
                        R.string.job_details_epod_no,
                        epodAttachments.size.toString()
                    )
                )
            // Any e-POD file enables End Job, whether or not e-POD is required.
            findViewById<AppCompatButton>(R.id.btnEndJob).enable()
        } else {
            findViewById<ConstraintLayout>(R.id.ePodFrame).hide()
            if (fetchedJobDetails.isEpodRequired != null && fetchedJobDetails.isEpodRequired!!) {
                findViewById<AppCompatButton>(R.id.btnEndJob).disable()
            } else {
                findViewById<AppCompatButton>(R.id.btnEndJob).enable()
            }
        }
    }

    /**
     * Records the acknowledge event before sending the request. The job's status is read with !!,
     * so it must be set. The result arrives on jobStatusResult and is handled by
     * handleTripStatusResponse.
     */
    private fun acknowledgeJob(jobItem: NewJobListItem, jobStatus: Status) {
        AnalyticsTracker.trackJobReceived(
            analyticsSession,
            "tripcard_click_acknowledge_tripcard",
            fetchedJobDetails.jobTypeLabel,
            AnalyticsTracker.jobStatusName(fetchedJobDetails.status!!),
            DateUtil.formatIsoUtc(System.currentTimeMillis())
        )
        viewModel.acknowledgeJob(jobItem.id, jobStatus)
    }

    /**
     * Static state shared by every instance of this screen and by the intent builders.
     * pendingAction is the dispatch key read by handleProfileResponse, and the action names are
     * compared by string value.
     */
    companion object {
        /**
         * Latest status seen. It is set by applyJobDetails and by an ACKNOWLEDGED trip-status
         * response, and read when the action button's profile check completes.
         */
        private var currentJobStatus: JobStatus? = null

        /**
         * When true, acknowledging a broadcast or sent job skips the license-plate confirmation
         * dialog. It is set from outside through setBroadcastRefresh and reset to false on every
         * onPause and onRestart.
         */
        private var broadcastRefreshPending = false
        /**
         * Written only by the intent builders: true for buildFullIntent, buildDialogIntent and
         * buildStartIntent, and false for buildJobListIntent.
         */
        private var isFirstLoad = true
        /**
         * Snapshot of JobListFragment.sharedJobs, taken when buildJobListIntent runs.
         */
        private var jobItems: List<NewJobListItem> = emptyList()

        /**
         * Empty until the first tap. A profile response whose pendingAction matches no branch only
         * stores the profile.
         */
        private var pendingAction = ""
        private var reachPickupAction = "reach_pickup"
        private var actionLeftPickup = "left_pickup"
        private var arriveDropoffAction = "arrive_dropoff"
        private var actionUpdate = "action_update"
        private var actionEnd = "action_end"

        /* ---- ContainerFragment ---- */
        private var container1InfoKey = "container_1_info"

        private var container2InfoKey = "container_2_info"

        /**
         * Set in onCreate and cleared in onDestroy. It refers to the most recently created screen
         * and is null once that screen is destroyed.
         */
        var activeInstance: NewJobDetailsActivity? = null
            private set

        fun currentActivity(): NewJobDetailsActivity? = activeInstance

        /**
         * Lets the caller decide, before the next profile check, whether acknowledgement goes
         * straight to the server.
         */
        fun setBroadcastRefresh(refresh: Boolean) {
            broadcastRefreshPending = refresh
        }

        /**
         * Holds the same text as container1InfoKey. A pendingAction set to this value therefore
         * matches the container1InfoKey branch of handleProfileResponse and opens container 1.
         */
        private var CONTAINER_1_INFO = "container_1_info"

        /**
         * Handles acknowledge, broadcast and end results. ACKNOWLEDGED relabels the action button
         * and records the status; BROADCASTED reports the outcome and closes; ENDED clears stored
         * keys and ends the trip card; any other status shows the error message.
         */
        private fun handleTripStatusResponse(act: NewJobDetailsActivity, it: ViewModelResponse<*>) {
            when (it.status) {
                Status.ACKNOWLEDGED -> {
                    // data is cast to JobStatus with !!, so an ACKNOWLEDGED response must carry
                    // the new status.
                    act.updateActionButton(it.data!! as JobStatus)
                    currentJobStatus = it.data as JobStatus
                }

                Status.BROADCASTED -> {
                    act.hideLoading()

                    // Opened normally, the caller gets result code 9 with EXT_BROADCAST_JOB set to
                    // 1. Opened from a dialog, JobListFragment's shared instance is told to skip
                    // its next update and receives the broadcast state instead.
                    if (!act.isFromDialog()) {
                        val intent = Intent().apply {
                            putExtra("EXT_BROADCAST_JOB", 1)
                        }
                        act.setResult(9, intent)
                    } else {
                        try {
                            JobListFragment.instance?.skipNextUpdate = true
                            val oldContainerCardState =
                                Pair(act.isFromDialog(), BroadcastInfo(false, true))
                            JobListFragment.instance?.broadcastState = (
                                oldContainerCardState
                            )
                        } catch (e: UninitializedPropertyAccessException) {
                            e.printStackTrace()
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }
                    }
                    act.finish()
                }

                Status.ENDED -> {
                    // This job's stored keys are removed before endTripcard runs, because
                    // endTripcard finishes the activity.
                    act.userManager.removeJobPosition(act.jobId.toString())
                    act.userManager.setLocationAllowed(false)
                    act.userManager.removeFirstDoubleKey("KEY_FIRST_DOUBLE_" + act.fetchedJobDetails.id)
                    act.endTripcard()
                }

                else -> {
                    // A missing error message shows as an empty string in the dialog.
                    DialogUtils.showCommonError(act, it.error?.message ?: "")
                    act.hideLoading()
                }
            }
        }

        /**
         * Advances the on-trip status after loadEndJobStatus returns. On success each state moves
         * one step ("" to "FromArrived", then "FromLeft", then "ToArrived"), followed by
         * updateLocationButtons(true). On failure only the current step's guard flag is cleared so
         * the driver can tap again.
         */
        private fun handleLocationStatusResponse(
            act: NewJobDetailsActivity, it: ViewModelResponse<*>
        ) {
            if (it.status == Status.SUCCESS) {
                when (act.currentLocationStatus) {
                    "" -> {
                        act.findViewById<AppCompatButton>(
                                R.id.btnReachPickup
                            ).hide()

                        val mainCardFromLocationLayout =
                            act.findViewById<LinearLayout>(
                                R.id.linearTrailerSection
                            )
                        mainCardFromLocationLayout.makeVisible()
                        // Containerized jobs also show the container panel once pickup is reached.
                        // A null flag counts as not containerized.
                        if (act.fetchedJobDetails.isContainerizedJob != null && act.fetchedJobDetails.isContainerizedJob!!) {
                            act.findViewById<LinearLayoutCompat>(R.id.linearContainerInfo).makeVisible()
                        }
                        act.currentLocationStatus = "FromArrived"
                        act.fetchedJobDetails.locationStatus = "FromArrived"
                        // The status is written first, so updateLocationButtons re-reads
                        // "FromArrived" and wires Left Pickup. Passing true leaves the trailer
                        // numbers as they are.
                        act.updateLocationButtons(true)
                    }

                    "FromArrived" -> {
                        act.findViewById<AppCompatButton>(R.id.btnLeftPickUp).hide()
                        act.findViewById<AppCompatButton>(R.id.btnArrivedDropOff).makeVisible()
                        // The scroll runs after a 1000 ms delay. TimerTask runs on the timer's own
                        // thread, so the view call is posted back through MainScope.
                        val timer = Timer()
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                MainScope().launch {
                                    act.scrollToBottom()
                                }
                            }
                        }, 1000)
                        act.currentLocationStatus = "FromLeft"
                        act.fetchedJobDetails.locationStatus = "FromLeft"
                        act.updateLocationButtons(true)
                    }

                    "FromLeft" -> {
                        act.findViewById<AppCompatButton>(R.id.btnLeftPickUp).hide()
                        act.findViewById<AppCompatButton>(R.id.btnArrivedDropOff).hide()
                        // Reaching the drop-off shows the e-POD and End Job section.
                        val mainCardToLocationLayout =
                            act.findViewById<LinearLayoutCompat>(R.id.linearEpodAndEndJob)
                        mainCardToLocationLayout.makeVisible()

                        val jobDetailResp = act.fetchedJobDetails
                        val uploadDocumentButton =
                            act.findViewById<AppCompatButton>(R.id.btnAddEpod)

                        // Only an explicit true shows the upload button. False or null hides both
                        // the button and the e-POD frame.
                        if (jobDetailResp.isEpodRequired == true) {
                            uploadDocumentButton.makeVisible()
                        } else {
                            uploadDocumentButton.hide()
                            act.findViewById<ConstraintLayout>(R.id.ePodFrame).hide()
                        }
                        act.currentLocationStatus = "ToArrived"
                        act.fetchedJobDetails.locationStatus = "ToArrived"
                        act.updateLocationButtons(true)
                    }
                }
            } else {
                // No state advances on failure. Each reset lets updateLocationButtons attach that
                // step's listener again on the next render, and "ToArrived" or any other value
                // resets nothing.
                when (act.currentLocationStatus) {
                    "" -> {
                        act.isDataLoadPending = false
                    }

                    "FromArrived" -> {
                        act.isContainerVisible = false
                    }

                    "FromLeft" -> {
                        act.arriveDropoffRequested = false
                    }
                }
            }
        }

        /**
         * Handles container-update results. Success true shows a toast and, at "FromArrived",
         * requests the next location step; success false shows the server message. Failures show
         * an alert built from the HTTP error body when it parses into ServerErrorBody, otherwise
         * from the exception's message.
         */
        private fun handleJobUpdateResponse(
            act: NewJobDetailsActivity, it: ViewModelResponse<*>
        ) {
            if (it.status == Status.SUCCESS) {
                if (it.data != null && (it.data as CommonResponseEntity).success) {
                    DialogUtils.showUpdateToast(act, true)
                    if (act.currentLocationStatus == "FromArrived") {
                        act.viewModel.loadEndJobStatus(act.fetchedJobDetails.id)
                    }
                } else {
                    val response = (it.data as CommonResponseEntity?)?.message ?: ""
                    act.showCantUpdateDialog(response)
                }
            } else {
                if (it.error is HttpException) {
                    val gson = Gson()

                    val errorBody = (it.error as HttpException).response()!!.errorBody()!!
                    // The body is parsed inside try. Any parse exception gives null, which falls
                    // through to the generic fallback dialog.
                    val error = try {
                        gson.fromJson(errorBody.string(), ServerErrorBody::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // If the server body is empty, unreadable or has no error object, the fallback
                    // dialog shows the exception's message. Without details, the message is used
                    // as the body and the title is left empty.
                    error?.error?.let { it2 ->
                        if (it2.details.isNullOrEmpty()) {
                            DialogUtils.createAlertDialogWithMessage(
                                act,
                                "",
                                it2.message ?: "",
                                R.string.action_dismiss
                            )
                        } else {
                            DialogUtils.createAlertDialogWithMessage(
                                act,
                                it2.message ?: "",
                                it2.details ?: "",
                                R.string.action_dismiss
                            )
                        }
                    }
                        ?: DialogUtils.createAlertDialogWithMessage(
                            act,
                            act.getString(R.string.job_details_updated_fail),
                            (it.error as HttpException).localizedMessage ?: "",
                            R.string.action_dismiss
                        )
                } else {
                    // Failures that are not HTTP errors show the generic title with the
                    // exception's localized message.
                    DialogUtils.createAlertDialogWithMessage(
                        act,
                        act.getString(R.string.job_details_updated_fail),
                        it.error?.localizedMessage ?: "",
                        R.string.action_dismiss
                    )
                }
            }
        }

        /**
         * Start-job result. On a success body the job is reloaded so the screen redraws in its new
         * state, and the job is passed to addReminderJob. Success false shows the server's
         * message, and other statuses are not handled here.
         */
        private fun handleJobStartResponse(act: NewJobDetailsActivity, it: ViewModelResponse<*>) {
            if (it.status == Status.SUCCESS) {
                val response = (it.data as CommonResponseEntity?)
                if (response?.success == true) {
                    act.viewModel.loadJobDetail(act.jobId)
                    try {
                        // Wrapped in try because fetchedJobDetails may not be assigned yet when
                        // this result arrives.
                        act.viewModel.addReminderJob(act.fetchedJobDetails)
                    } catch (e: UninitializedPropertyAccessException) {
                        e.printStackTrace()
                    }
                } else {
                    DialogUtils.showCustomDialog(
                        act,
                        response?.message ?: "",
                        "Job cannot start",
                        act.getString(
                            R.string.action_dismiss
                        )
                    )
                }
            }
        }

        /**
         * Runs the pending action after a fresh profile check, storing the profile first. A
         * profile without a prime mover number stops every action with the no-vehicle dialog.
         * Example: pendingAction "action_update" with status Acknowledged and orders present calls
         * startTrip; with no orders the shift-off dialog appears instead.
         */
        private fun handleProfileResponse(act: NewJobDetailsActivity, it: ViewModelResponse<*>) {
            if (Status.SUCCESS == it.status) {
                act.userManager.setDriverProfile(it.data!! as NewDriverProfileEntity)
                if ((it.data as NewDriverProfileEntity).primeMoverNo.isNullOrEmpty()) {
                    val dialogMsg =
                        act.getString(R.string.vehicle_no_vehicle_assigned_message_title)
                    act.showNoVehicleAssignedDialog(dialogMsg)
                } else {
                    when (pendingAction) {
                        actionUpdate -> {
                            // A null status, or any status without a branch, only writes a log
                            // line.
                            when (currentJobStatus) {
                                JobStatus.Acknowledged -> {
                                    if (act.userManager.hasOrders()) {
                                        act.startTrip(act.fetchedJobDetails)
                                    } else {
                                        act.showShiftOffDialog()
                                    }
                                }

                                JobStatus.Broadcasted -> {
                                    // Without the refresh flag the driver sees the license-plate
                                    // confirmation dialog. With it, the acknowledge request is
                                    // sent with the matching broadcast or sent status.
                                    if (!broadcastRefreshPending) {
                                        val dialogMsg =
                                            act.getString(R.string.confirm_vehicle_license_plate)
                                        act.showNoVehicleAssignedDialog(dialogMsg)
                                    } else {
                                        act.acknowledgeJob(
                                            act.fetchedJobDetails, Status.BROADCAST
                                        )
                                    }
                                }

                                JobStatus.Sent -> {
                                    if (!broadcastRefreshPending) {
                                        val dialogMsg = act.getString(
                                            R.string.confirm_vehicle_license_plate
                                        )
                                        act.showNoVehicleAssignedDialog(dialogMsg)
                                    } else {
                                        act.acknowledgeJob(act.fetchedJobDetails, Status.SENT)
                                    }
                                }

                                else -> {
                                    Log.d("NewJobDetails_", "status ->>> Out of Job State")
                                }
                            }
                        }

                        // All three location steps send the same request.
                        // handleLocationStatusResponse uses currentLocationStatus, not the action,
                        // to decide which step succeeded.
                        reachPickupAction -> {
                            act.viewModel.loadEndJobStatus(act.fetchedJobDetails.id)
                        }

                        actionLeftPickup -> {
                            act.viewModel.loadEndJobStatus(act.fetchedJobDetails.id)
                        }

                        arriveDropoffAction -> {
                            act.viewModel.loadEndJobStatus(act.fetchedJobDetails.id)
                        }

                        // End Job only opens the confirmation dialog. The end request itself is
                        // sent from the dialog's Yes button.
                        actionEnd -> {
                            act.showEndJobDialog(act.fetchedJobDetails.id)
                        }

                        // Opening a container form also goes through the vehicle check first.
                        container1InfoKey -> {
                            act.showContainerFragment(1)
                        }

                        container2InfoKey -> {
                            act.showContainerFragment(2)
                        }
                    }
                }
            } else {
                DialogUtils.showCommonError(act, act.getString((R.string.dialog_common_error_title)))
            }
        }

        /**
         * Raising isContainerVisible stops updateLocationButtons from attaching this listener
         * again until a failed status call lowers the flag.
         */
        private fun onLeftPickupClick(act: NewJobDetailsActivity, v: View) {
            act.isContainerVisible = true
            pendingAction = actionLeftPickup
            act.profileViewModel.loadProfile()
        }

        /**
         * isActive is true only when the new id equals this screen's job id. The job keys
         * are removed before the id is unwrapped for loading, and the geofences for that id are
         * removed afterwards.
         */
        private fun handleJobIdChanged(act: NewJobDetailsActivity, it: Int?) {
            act.isActive = act.jobId == it
            act.userManager.removeJobPosition(it.toString())
            act.userManager.removeJobAcknowledged("KEY_JOB_ID_" + it)
            act.userManager.removeFirstDoubleKey("KEY_FIRST_DOUBLE_" + it)
            act.viewModel.loadJobDetail(it!!)
            GeofenceManager.removeGeofences(act, act.geofencingClient, it)
        }

        /**
         * The end-job confirmation appears only after the profile check passes.
         */
        private fun onEndJobClick(act: NewJobDetailsActivity, v: View) {
            pendingAction = actionEnd
            act.profileViewModel.loadProfile()
        }

        /**
         * Choosing the second radio binds both container slots with their numbered wording.
         */
        private fun onSecondChoiceClick(act: NewJobDetailsActivity, it: View) {
            act.findViewById<RadioButton>(R.id.radioContainer2).isChecked = true
            act.findViewById<RadioButton>(R.id.radioContainer1).isChecked = false
            act.bindContainerInfo(2, false)
        }

        /**
         * Choosing the first radio binds container 1 alone, with the generic "edit" and "enter"
         * wording.
         */
        private fun onFirstChoiceClick(act: NewJobDetailsActivity, it: View) {
            act.findViewById<RadioButton>(
                R.id.radioContainer1
            ).isChecked = true
            act.findViewById<RadioButton>(
                R.id.radioContainer2
            ).isChecked = false
            act.bindContainerInfo(1, true)
        }

        /**
         * Errors are only logged. On success the channel must be non-null, and its unread count
         * becomes the badge number.
         */
        private fun handleChannelResult(
            act: NewJobDetailsActivity, s: GroupChannel?, ex: SendBirdException?
        ) {
            if (ex != null) {
                Log.i("SendBirdException", "Job Detail Channel Error ${ex.localizedMessage}")
            } else {
                act.setChatBadgeCount(s!!.unreadMessageCount)
            }
        }

        /**
         * Each builder also sets the static isFirstLoad, so building an intent changes shared
         * state even if the intent is never started.
         */
        fun buildFullIntent(
            ctx: Context, jobId: Int, fromDialog: Boolean, fromReminder: Boolean,
            broadcast: Boolean
        ): Intent {
            val intent = Intent(ctx, NewJobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", jobId)
            intent.putExtra("EXT_FROM_DIALOG", fromDialog)
            intent.putExtra("EXT_IS_BROADCAST", broadcast)
            intent.putExtra("EXT_FROM_REMINDER", fromReminder)
            isFirstLoad = true
            return intent
        }

        /**
         * Same as buildFullIntent but without the broadcast and reminder extras, which therefore
         * read as false.
         */
        fun buildDialogIntent(ctx: Context, jobId: Int, fromDialog: Boolean): Intent {
            val intent = Intent(ctx, NewJobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", jobId)
            intent.putExtra("EXT_FROM_DIALOG", fromDialog)
            isFirstLoad = true
            return intent
        }

        /**
         * Sets no flags, so isFromDialog reads false and isStartAllowed falls back to true.
         */
        fun buildJobListIntent(ctx: Context, jobId: Int): Intent {
            val intent = Intent(ctx, NewJobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", jobId)
            jobItems = JobListFragment.sharedJobs
            isFirstLoad = false
            return intent
        }

        /**
         * With allowStartJob false, the start button stays disabled for an acknowledged job not
         * opened from a dialog (see updateActionButton).
         */
        fun buildStartIntent(ctx: Context, jobId: Int, allowStartJob: Boolean): Intent {
            val intent = Intent(ctx, NewJobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", jobId)
            intent.putExtra("EXT_ALLOW_START", allowStartJob)
            isFirstLoad = true
            return intent
        }

        /**
         * Opens the e-POD delivery fragment over the job view.
         */
        private fun onChatButtonClick(activity: NewJobDetailsActivity, view: View) {
            activity.showChatFragment()
        }

        /**
         * Each of these helpers only closes the dialog it is attached to.
         */
        private fun dismissDialogOk(dialog: DialogInterface, whichButton: Int) {
            dialog.dismiss()
        }

        private fun dismissDialogCancel(dialog: DialogInterface, whichButton: Int) {
            dialog.dismiss()
        }

        private fun dismissDialogRetry(dialog: DialogInterface, whichButton: Int) {
            dialog.dismiss()
        }

        /**
         * Null data becomes an empty list, which applyJobSelectionRules treats as having no
         * ongoing and no acknowledged jobs.
         */
        private fun onJobListLoaded(
            activity: NewJobDetailsActivity,
            response: ViewModelResponse<List<NewJobListItem>>
        ) {
            activity.jobListItems = response.data ?: emptyList()
        }

        /**
         * The badge follows the channel's unread message count.
         */
        private fun onUnreadCountChanged(
            activity: NewJobDetailsActivity,
            channel: GroupChannel
        ) {
            activity.setChatBadgeCount(channel.unreadMessageCount)
        }
    }

    /**
     * Routes the chosen attachment option. The camera needs the camera permission, and the chooser
     * needs storage permission only below API Q. When a permission must be asked for first, its
     * request code (1122 or 1133) lets onRequestPermissionsResult open the same screen once it is
     * granted.
     */
    private fun onAttachDialogClick(
        dialog: DialogInterface,
        which: Int
    ) {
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
                    launchAttachmentActivity("Take")
                }
            }

            1 -> {
                dialog.dismiss()

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionChecker.needsStoragePermission(this)) {
                    ActivityCompat.requestPermissions(
                        this,
                        storagePermissions,
                        1133
                    )
                } else {
                    launchAttachmentActivity("Choose")

                }
            }

            else -> {
                Log.d("Attachment", "something went wrong.")
            }
        }
    }

    /**
     * Reacts to connectivity changes. Online with DeliveryFragment in input mode: only the job
     * data is hidden. Online with DeliveryFragment not in input mode: nothing changes. Online
     * otherwise: the data is shown, the offline layout hidden, and trip details and attachments
     * reloaded. Offline: the offline layout is shown and the data hidden.
     */
    private fun onConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            if (getChatFragment() is DeliveryFragment) {
                if ((getChatFragment() as DeliveryFragment).inputMode) {
                    findViewById<RelativeLayout>(R.id.dataJob).hide()
                }
            } else {
                findViewById<RelativeLayout>(R.id.dataJob).makeVisible()
                findViewById<ConstraintLayout>(R.id.connection_layout).hide()
                viewModel.loadTripDetail(jobId)
                viewModel.loadAttachments(jobId)
            }
        } else {
            findViewById<ConstraintLayout>(R.id.connection_layout).makeVisible()
            findViewById<RelativeLayout>(R.id.dataJob).hide()
        }

    }

    /**
     * Merges this job's queued uploads into attachmentRequests without duplicates. Example: if
     * files A and B are queued and A is already listed, only B is added, marked with progress 100.
     */
    private fun addJobAttachments() {
        val attRequests =
            JobRepository.pendingAttachments.filter { it.jobId == jobId }
        if (attRequests.isNotEmpty()) {
            for (request in attRequests) {
                var isMatch = false
                // A fileId already in the list marks the queued request as known.
                for (attachment in attachmentRequests) {
                    if (attachment.fileId == request.fileId) {
                        isMatch = true
                        break
                    }
                }
                if (isMatch.not()) {
                    attachmentRequests.add(
                        JobAttachmentRequest(
                            true,
                            request.fileId,
                            request.fileUrl,
                            100,
                            jobId = jobId
                        )
                    )
                }
            }
        }
    }

    /**
     * Binds the container summary rows. Type 1 shows only container 1, with edit or numbered
     * wording chosen by isEdit. Type 2 relabels container 1 and binds container 2 when there is
     * one. Both paths read containers!![0], so the job needs at least one container.
     */
    private fun bindContainerInfo(containerType: Int, isEdit: Boolean) {
        if (containerType == 1) {
            val container = fetchedJobDetails.containers!![0]

            findViewById<ConstraintLayout>(R.id.constraintSelectedContainer2Info).hide()
            findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).hide()

            // A container counts as entered only when both its number and its type/size are
            // present. Otherwise the enter button replaces the summary and Left Pickup stays
            // hidden.
            if (container.containerNumber.isNullOrEmpty().not() && container.containerTypeAndSize.isNullOrEmpty().not()) {
                findViewById<ConstraintLayout>(R.id.constraintSelectedContainer1Info).makeVisible()
                findViewById<TextView>(R.id.editContainer1Info).text =
                    if (isEdit) getString(R.string.new_job_detail_edit_container_info) else getString(
                        R.string.new_job_detail_edit_container_1_info
                    )

                // Left Pickup is offered only at "FromArrived" and only once the container details
                // are complete.
                if (fetchedJobDetails.locationStatus == "FromArrived")
                    findViewById<AppCompatButton>(R.id.btnLeftPickUp).makeVisible()
                else findViewById<AppCompatButton>(R.id.btnLeftPickUp).hide()

                findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).hide()
                // Seal and tare share one line. Seal "S1" with tare "2200" gives "S1 | 2200 KG",
                // tare alone gives "2200 KG", seal alone gives "S1", and neither hides the row.
                if (container.sealNumber.isNullOrEmpty().not() && container.tareWeight.isNullOrEmpty()
                        .not()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).text =
                        "${container.sealNumber} | ${container.tareWeight} KG"
                } else if (container.sealNumber.isNullOrEmpty() && container.tareWeight.isNullOrEmpty()
                        .not()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).text =
                        "${container.tareWeight} KG"
                } else if (container.sealNumber.isNullOrEmpty().not() && container.tareWeight.isNullOrEmpty()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).text = container.sealNumber
                } else findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).hide()


                // Size and number follow the same pattern, for example "40HC | ABCU1234567" when
                // both are present.
                if (container.containerTypeAndSize.isNullOrEmpty().not() && container.containerNumber.isNullOrEmpty().not()) {
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).text =
                        "${container.containerTypeAndSize} | ${container.containerNumber}"
                } else if (container.containerTypeAndSize.isNullOrEmpty()
                        && container.containerNumber.isNullOrEmpty().not()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).text = container.containerNumber
                } else if (container.containerTypeAndSize.isNullOrEmpty()
                        .not() && container.containerNumber.isNullOrEmpty()
                ) {
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).makeVisible()
                    findViewById<TextView>(R.id.tvContainer1SizeAndNumber).text =
                        container.containerTypeAndSize
                } else findViewById<TextView>(R.id.tvContainer1SizeAndNumber).hide()
            } else {
                findViewById<ConstraintLayout>(R.id.constraintSelectedContainer1Info).hide()
                findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).makeVisible()
                findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).text = if (isEdit) getString(
                    R.string.new_job_detail_enter_container_info
                ) else getString(R.string.new_job_detail_enter_container_1_info)
                findViewById<AppCompatButton>(R.id.btnLeftPickUp).hide()
            }

            // Either tap runs the profile check again, then opens container 1's form through the
            // container1InfoKey branch.
            findViewById<RelativeLayout>(R.id.containerInfoContainer0).setOnClickListener {
                profileViewModel.loadProfile()
                pendingAction = CONTAINER_1_INFO
            }
            findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).setOnClickListener {
                profileViewModel.loadProfile()
                pendingAction = CONTAINER_1_INFO
            }
        } else {
            // Container 1's labels return to the numbered wording whenever slot 2 is bound.
            val container = fetchedJobDetails.containers!![0]
            if (container.containerNumber.isNullOrEmpty().not() && container.containerTypeAndSize.isNullOrEmpty().not()) {
                findViewById<TextView>(R.id.editContainer1Info).text =
                    getString(R.string.new_job_detail_edit_container_1_info)
            } else findViewById<AppCompatButton>(R.id.btnEnterContainer1Info).text = getString(
                R.string.new_job_detail_enter_container_1_info
            )


            // With two or more containers, the second one gets the same summary rules as the
            // first. A third or later container is not shown.
            if (fetchedJobDetails.containers!!.size > 1) {
                val container = fetchedJobDetails.containers!![1]
                if (container.containerNumber.isNullOrEmpty()
                        .not() && container.containerTypeAndSize.isNullOrEmpty().not()
                ) {
                    findViewById<ConstraintLayout>(R.id.constraintSelectedContainer2Info).makeVisible()
                    findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).hide()
                    // Here Left Pickup follows container 2's completeness, overriding what the
                    // container 1 binding set.
                    if (fetchedJobDetails.locationStatus == "FromArrived") findViewById<AppCompatButton>(
                        R.id.btnLeftPickUp
                    ).makeVisible()
                    else findViewById<AppCompatButton>(R.id.btnLeftPickUp).hide()

                    if (container.sealNumber.isNullOrEmpty()
                            .not() && container.tareWeight.isNullOrEmpty().not()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).text =
                            "${container.sealNumber} | ${container.tareWeight} KG"
                    } else if (container.sealNumber.isNullOrEmpty() && container.tareWeight.isNullOrEmpty()
                            .not()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).text =
                            "${container.tareWeight} KG"
                    } else if (container.sealNumber.isNullOrEmpty()
                            .not() && container.tareWeight.isNullOrEmpty()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).text = container.sealNumber
                    } else findViewById<TextView>(R.id.tvContainer2SealAndTareWeight).hide()


                    if (container.containerTypeAndSize.isNullOrEmpty()
                            .not() && container.containerNumber.isNullOrEmpty().not()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).text =
                            "${container.containerTypeAndSize} | ${container.containerNumber}"
                    } else if (container.containerTypeAndSize.isNullOrEmpty()
                            && container.containerNumber.isNullOrEmpty().not()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).text =
                            container.containerNumber
                    } else if (container.containerTypeAndSize.isNullOrEmpty()
                            .not() && container.containerNumber.isNullOrEmpty()
                    ) {
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).makeVisible()
                        findViewById<TextView>(R.id.tvContainer2SizeAndNumber).text =
                            container.containerTypeAndSize
                    } else findViewById<TextView>(R.id.tvContainer2SizeAndNumber).hide()
                } else {
                    findViewById<ConstraintLayout>(R.id.constraintSelectedContainer2Info).hide()
                    findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).makeVisible()
                }

                findViewById<RelativeLayout>(R.id.containerInfoContainer1).setOnClickListener {
                    profileViewModel.loadProfile()
                    pendingAction = container2InfoKey
                }

                findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).setOnClickListener {
                    profileViewModel.loadProfile()
                    pendingAction = container2InfoKey
                }
            } else {
                // With only one container on a two-slot job, the second slot always offers entry.
                // Its tap opens the second container's collection like the two-container case.
                findViewById<ConstraintLayout>(R.id.constraintSelectedContainer2Info).hide()
                findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).makeVisible()
                findViewById<AppCompatButton>(R.id.btnEnterContainer2Info).setOnClickListener {
                    profileViewModel.loadProfile()
                    pendingAction = container2InfoKey
                }
            }

        }
    }

    /**
     * Closes the screen. When opened from a dialog, JobListFragment's shared instance first
     * receives the intent's broadcast flag paired with false. Access to that instance is wrapped
     * in try, so a missing or uninitialized list does not stop the finish.
     */
    private fun finishWithBroadcast() {
        if (isFromDialog()) {
            val jobInfo =
                Pair(isFromDialog(), BroadcastInfo(isBroadcastIntent(), false))
            try {
                JobListFragment.instance?.broadcastState = jobInfo
            } catch (e: UninitializedPropertyAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        finish()
    }

    /**
     * Styles the text from startStyle to the end with normal size, bold style and the bundled bold
     * font. startStyle must lie within 0..text.length; for example, 7 on "Agent: ABC" styles
     * "ABC".
     */
    private fun buildBoldSpannable(startStyle: Int, text: String): Spannable {
        val strSpan = SpannableStringBuilder(text)
        strSpan.setSpan(
            RelativeSizeSpan(1f),
            startStyle,
            strSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        strSpan.setSpan(
            StyleSpan(Typeface.BOLD),
            startStyle,
            strSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The typeface is loaded from assets on every call.
        val boldTypeface = Typeface.createFromAsset(assets, "fonts/common_font_bold.otf")
        strSpan.setSpan(
            CustomTypefaceSpan(boldTypeface),
            startStyle,
            strSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return strSpan
    }

    private var tempJobNumber = ""


    /**
     * Limits the load option to single for some size codes, using the first two characters of the
     * first container's type/size. "40HC" or "45G1" checks single, disables double and shows its
     * cover; "20GP", no containers or no code leave double available. substring(0, 2) needs a
     * value at least two characters long.
     */
    private fun updateDoubleContainerRadio() {
        val list = fetchedJobDetails.containers
        if (list.isNullOrEmpty()) {
            findViewById<View>(R.id.rdContainerDouble).enable()
            findViewById<View>(R.id.coverRdContainerDouble).hide()
        } else {
            val item = list[0]
            val sizeCode = item.containerTypeAndSize
            if (!sizeCode.isNullOrEmpty()) {
                val code = sizeCode.substring(0, 2)
                if (code == "45" || code == "40") {
                    findViewById<RadioButton>(R.id.rdContainerDouble).isChecked = false
                    findViewById<RadioButton>(R.id.rdContainerSingle).isChecked = true
                    findViewById<View>(R.id.rdContainerDouble).disable()
                    findViewById<View>(R.id.coverRdContainerDouble).makeVisible()
                } else {
                    findViewById<View>(R.id.rdContainerDouble).enable()
                    findViewById<View>(R.id.coverRdContainerDouble).hide()
                }
            } else {
                findViewById<View>(R.id.rdContainerDouble).enable()
                findViewById<View>(R.id.coverRdContainerDouble).hide()
            }
        }
    }

    /**
     * Derives location and acknowledgement flags in userManager from the driver's job list, then
     * sets actionEnabled. Ongoing jobs decide the flags; with none, every acknowledged job's key
     * is marked true. When a loop writes the same flag several times, the last container or job
     * visited wins.
     */
    private fun applyJobSelectionRules(jobList: List<NewJobListItem>) {
        var isActionEnable: Boolean
        val onGoingJobLocal: MutableList<NewJobListItem> = ArrayList()
        for (job in jobList) {
            if (job.status == JobStatus.OnGoing) {
                onGoingJobLocal.add(job)
            }
        }
        val acknowledgeJobLocal: MutableList<NewJobListItem> = ArrayList()
        for (job in jobList) {
            if (job.status == JobStatus.Acknowledged) {
                acknowledgeJobLocal.add(job)
            }
        }
        if (onGoingJobLocal.isNotEmpty()) {
            if (onGoingJobLocal.size == 1) {
                val isDriverType = fetchedJobDetails.isDriverToReportContainerType
                val isDoubleMount = fetchedJobDetails.isDoubleMount
                // A driver-reported double-mount job turns both location requirement and location
                // permission off.
                if (isDriverType && isDoubleMount) {
                    userManager.setRequireLocation(!fetchedJobDetails.isDoubleMount)
                    userManager.setLocationAllowed(false)
                } else {
                    val containerList = fetchedJobDetails.containers
                    if (containerList != null) {
                        for (item in containerList) {
                            val type = item.containerTypeAndSize
                            val ongoingJobId = "KEY_JOB_ID_" + fetchedJobDetails.id
                            if (!type.isNullOrEmpty()) {
                                // A type containing "20" anywhere, such as "20GP", requires and
                                // allows location and marks the job acknowledged. Any other
                                // non-empty type clears all three. An empty type requires location
                                // but does not allow it, and still marks the job acknowledged.
                                if (type.contains("20")) {
                                    userManager.setRequireLocation(true)
                                    userManager.setLocationAllowed(true)
                                    userManager.setJobAcknowledged(ongoingJobId, true)
                                } else {
                                    userManager.setRequireLocation(false)
                                    userManager.setLocationAllowed(false)
                                    userManager.setJobAcknowledged(ongoingJobId, false)
                                }
                            } else {
                                userManager.setRequireLocation(true)
                                userManager.setLocationAllowed(false)
                                userManager.setJobAcknowledged(ongoingJobId, true)
                            }
                        }
                    }
                }
            } else {
                // Two or more ongoing jobs always start with location off. Only the first two are
                // checked for empty types, and when both lack a type an OrderValidate of (-1,
                // false, -1) is stored.
                userManager.setRequireLocation(false)
                userManager.setLocationAllowed(false)
                val job1 = onGoingJobLocal[0]
                val job2 = onGoingJobLocal[1]
                val type1 = job1.containers?.firstOrNull()?.containerTypeAndSize
                val type2 = job2.containers?.firstOrNull()?.containerTypeAndSize
                if (type1.isNullOrEmpty() && type2.isNullOrEmpty()) {
                    val orderValidateLocal = OrderValidate(-1, false, -1)
                    userManager.setOrderValidate(orderValidateLocal)
                } else for (item in onGoingJobLocal) {
                    // Otherwise each ongoing job overwrites the stored OrderValidate, so the final
                    // value comes from the last job or container that wrote one.
                    if (item.isDriverToReportContainerType && item.isDoubleMount) {
                        userManager.setLocationAllowed(false)
                        val orderValidateLocal = OrderValidate(item.id, true, 1)
                        userManager.setOrderValidate(orderValidateLocal)
                    } else {
                        val containerList = item.containers
                        if (containerList != null) {
                            for (item1 in containerList) {
                                val type = item1.containerTypeAndSize
                                if (!type.isNullOrEmpty()) {
                                    if (type.contains("20")) {
                                        userManager.setLocationAllowed(true)
                                        val orderValidateLocal = OrderValidate(item.id, false, -1)
                                        userManager.setOrderValidate(orderValidateLocal)
                                    } else {
                                        userManager.setLocationAllowed(false)
                                        val orderValidateLocal = OrderValidate(item.id, true, 1)
                                        userManager.setOrderValidate(orderValidateLocal)
                                    }
                                } else {
                                    Log.d("FilterCon", "one of them empty....")
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no ongoing job, location is required and every acknowledged job in the list is
            // marked acknowledged.
            userManager.setRequireLocation(true)
            for (item in acknowledgeJobLocal) {
                val acknowledgeJob = "KEY_JOB_ID_" + item.id
                userManager.setJobAcknowledged(acknowledgeJob, true)
            }
        }
        // With auto-sync on, the action is enabled only if this job's "KEY_JOB_ID_<id>" flag is
        // true, for example "KEY_JOB_ID_42" for job 42. With auto-sync off the result is false.
        isActionEnable = if (userManager.isAutoSync()) {
            val jobId = "KEY_JOB_ID_" + fetchedJobDetails.id
            userManager.isJobAcknowledged(jobId)
        } else {
            userManager.isAutoSync()
        }
        this.actionEnabled = isActionEnable
    }

    /**
     * Rebuilds attachmentRequests from the image attachments, then uses
     * BaseActivity.uploadingAttachments, keyed by the job id as text, to choose the attachment
     * area. A missing map, a missing key or false shows the normal count view. True shows the
     * uploading banner, hides the upload button and adds the queued uploads.
     */
    private fun updateAttachmentUploadState() {
        attachmentRequests.clear()
        if (attachments.isNotEmpty()) {
            for (item in attachments) {
                attachmentRequests.add(
                    JobAttachmentRequest(
                        true,
                        item.fileId,
                        item.fileUrl,
                        100,
                        jobId
                    )
                )
            }
        }

        val statusMap = BaseActivity.uploadingAttachments

        val key = jobId.toString()

        if (statusMap.isNullOrEmpty() || statusMap[key] == null) {
            updateAttachmentView()
        } else {
            val status = statusMap[key]
            // The value cannot be null here, because the null case took the branch above.
            val uploading = status as Boolean
            if (uploading) {
                findViewById<ConstraintLayout>(R.id.layoutAttachmentUploading)?.makeVisible()
                findViewById<TextView>(R.id.tvAttachmentStatus)?.text =
                    getString(R.string.uploading_attachment)
                findViewById<AppCompatButton>(R.id.btnUploadAttachment)?.hide()
                addJobAttachments()
            } else {
                updateAttachmentView()
            }
        }
    }

    /**
     * Yes hides the loading view and sends endJob; the ENDED status then reaches
     * handleTripStatusResponse, which calls endTripcard. No has no listener and only closes the
     * dialog.
     */
    private fun showEndJobDialog(jobId: Int) {
        DialogUtils.buildAlertDialogWithTitleRes(
            this,
            R.string.job_details_end_job_dialog_title,
            R.string.dialog_job_details_end_confirmation_message,
            R.string.action_yes,
            { dialog, which ->
                run {
                    hideLoading()
                    viewModel.endJob(jobId)
                }
            }, R.string.action_no, null
        )
    }

    private fun bindLocationViews() {
        // When a warehouse or company name is known it takes the main line and the raw address is shown below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the compact HTML mode is used; older devices use the one-argument
            // overload. Both branches set the same texts.
            findViewById<TextView>(R.id.jobCode1).text =
                Html.fromHtml(fetchedJobDetails.jobCode ?: "", Html.FROM_HTML_MODE_COMPACT)

            val locationFromNameValue = fetchedJobDetails.locationFromWarehouseOrCompanyName
            if (locationFromNameValue.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvLocationFromAddress).hide()
                findViewById<TextView>(R.id.jobLocationFrom).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", Html.FROM_HTML_MODE_COMPACT)
                findViewById<TextView>(R.id.directionsLNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                findViewById<TextView>(R.id.tvLocationFromAddress).makeVisible()
                findViewById<TextView>(R.id.jobLocationFrom).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "", Html.FROM_HTML_MODE_COMPACT)
                findViewById<TextView>(R.id.directionsLNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "", Html.FROM_HTML_MODE_COMPACT)
                findViewById<TextView>(R.id.tvLocationFromAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", Html.FROM_HTML_MODE_COMPACT)
            }

            val locationToNameValue = fetchedJobDetails.locationToWarehouseOrCompanyName
            if (locationToNameValue.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvLocationToAddress).hide()
                findViewById<TextView>(R.id.jobLocationTo).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", Html.FROM_HTML_MODE_COMPACT)
                findViewById<TextView>(R.id.directionsRNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                findViewById<TextView>(R.id.tvLocationToAddress).makeVisible()
                findViewById<TextView>(R.id.jobLocationTo).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "", Html.FROM_HTML_MODE_COMPACT)
                findViewById<TextView>(R.id.directionsRNormal).text =
                    Html.fromHtml(
                        fetchedJobDetails.locationToWarehouseOrCompanyName ?: "",
                        Html.FROM_HTML_MODE_COMPACT
                    )
                findViewById<TextView>(R.id.tvLocationToAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            findViewById<TextView>(R.id.jobCode1).text = Html.fromHtml(fetchedJobDetails.jobCode ?: "")

            val locationFromNameValue = fetchedJobDetails.locationFromWarehouseOrCompanyName
            if (locationFromNameValue.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvLocationFromAddress).hide()
                findViewById<TextView>(R.id.jobLocationFrom).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "")
                findViewById<TextView>(R.id.directionsLNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "")
            } else {
                findViewById<TextView>(R.id.tvLocationFromAddress).makeVisible()
                findViewById<TextView>(R.id.jobLocationFrom).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "")
                findViewById<TextView>(R.id.directionsLNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "")
                findViewById<TextView>(R.id.tvLocationFromAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "")
            }

            val locationToNameValue = fetchedJobDetails.locationToWarehouseOrCompanyName
            if (locationToNameValue.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvLocationToAddress).hide()
                findViewById<TextView>(R.id.jobLocationTo).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
                findViewById<TextView>(R.id.directionsRNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
            } else {
                findViewById<TextView>(R.id.tvLocationToAddress).makeVisible()
                findViewById<TextView>(R.id.jobLocationTo).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "")
                findViewById<TextView>(R.id.directionsRNormal).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "")
                findViewById<TextView>(R.id.tvLocationToAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
            }
        }

        // The directions entry is shown and wired every time the on-trip panel is drawn.
        findViewById<ConstraintLayout>(R.id.llSeeDirections).makeVisible()

        findViewById<ConstraintLayout>(R.id.llSeeDirections).setOnClickListener { onSeeDirectionsClick(this, it) }
    }

    /**
     * Used by the on-trip panel. The one-argument overload below serves the acknowledge panel.
     */
    private fun onSeeDirectionsClick(activity: NewJobDetailsActivity, view: View) {
        AnalyticsTracker.trackEvent(activity.analyticsSession, "trip_click_see_directions_view")
        activity.showDirectionsDialog()
    }

    /**
     * The agent line is hidden when the name is null or empty, otherwise shown with the name in
     * bold. The notes section is hidden entirely when notes are empty.
     */
    private fun bindAgentAndNotes() {
        setFormattedText(
            findViewById(R.id.tvAgent), fetchedJobDetails.agentName,
            R.string.job_details_agent_name
        )

        if (fetchedJobDetails.notes.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.tripDetailNoteLayout).hide()
        } else {
            findViewById<ConstraintLayout>(R.id.tripDetailNoteLayout).makeVisible()
            findViewById<TextView>(R.id.quantityNotes).text = fetchedJobDetails.notes
        }
    }

    /**
     * Opens the container collection form over the screen. Bulk quantity is assumed when the job
     * has no containers or the first has no type/size. Slot 2 is flagged by type == 2, and this
     * activity is the callback that reloads the job when collection is done.
     */
    private fun showContainerFragment(type: Int) {
        findViewById<FragmentContainerView>(R.id.containerCollection).makeVisible()
        val isBulkQuantity = fetchedJobDetails.containers.isNullOrEmpty() ||
            fetchedJobDetails.containers!![0].containerTypeAndSize.isNullOrEmpty()
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_from_bottom,
                0
            )
            .replace(
                R.id.containerCollection,
                ContainerCollectionFragment.create(
                    jobId,
                    type,
                    type == 2,
                    pendingLocation,
                    isBulkQuantity,
                    broadcastTripcard,
                    fetchedJobDetails.isContentSelectable ?: false,
                    this
                )
            )
            .commit()
    }

    /**
     * Guard for the Reach Pickup tap. While true, updateLocationButtons does not set the button's
     * listener again; it is cleared when the "" step fails.
     */
    private var isDataLoadPending = false
    /**
     * Same guard for Left Pickup. onLeftPickupClick raises it, and a failed status call at
     * "FromArrived" clears it.
     */
    private var isContainerVisible = false

    /**
     * Fills the acknowledge panel's job code and addresses, using the same name-over-address rule
     * as bindLocationViews.
     */
    private fun bindJobDetailViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val flags = Html.FROM_HTML_MODE_COMPACT
            findViewById<TextView>(ResourceIds.jobCodeText).text =
                Html.fromHtml(fetchedJobDetails.jobCode ?: "", flags)
            if (fetchedJobDetails.locationToWarehouseOrCompanyName.isNullOrEmpty()) {
                findViewById<TextView>(ResourceIds.tvOldLocationToAddress).hide()
                findViewById<TextView>(ResourceIds.locationToText).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", flags)
            } else {
                findViewById<TextView>(ResourceIds.tvOldLocationToAddress).makeVisible()
                findViewById<TextView>(ResourceIds.locationToText).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "", flags)
                findViewById<TextView>(ResourceIds.tvOldLocationToAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "", flags)
            }
            if (fetchedJobDetails.locationFromWarehouseOrCompanyName.isNullOrEmpty()) {
                findViewById<TextView>(ResourceIds.tvOldLocationFromAddress).hide()
                findViewById<TextView>(ResourceIds.locationFromText).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", flags)
            } else {
                findViewById<TextView>(ResourceIds.tvOldLocationFromAddress).makeVisible()
                findViewById<TextView>(ResourceIds.locationFromText).text =
                    Html.fromHtml(fetchedJobDetails.locationFromWarehouseOrCompanyName ?: "", flags)
                findViewById<TextView>(ResourceIds.tvOldLocationFromAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "", flags)
            }
        } else {
            findViewById<TextView>(ResourceIds.jobCodeText).text =
                Html.fromHtml(fetchedJobDetails.jobCode ?: "")
            if (fetchedJobDetails.locationToWarehouseOrCompanyName.isNullOrEmpty()) {
                findViewById<TextView>(ResourceIds.tvOldLocationToAddress).hide()
                findViewById<TextView>(ResourceIds.locationToText).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
            } else {
                findViewById<TextView>(ResourceIds.tvOldLocationToAddress).makeVisible()
                findViewById<TextView>(ResourceIds.locationToText).text =
                    Html.fromHtml(fetchedJobDetails.locationToWarehouseOrCompanyName ?: "")
                findViewById<TextView>(ResourceIds.tvOldLocationToAddress).text =
                    Html.fromHtml(fetchedJobDetails.locationTo ?: "")
            }
            if (fetchedJobDetails.locationFromWarehouseOrCompanyName.isNullOrEmpty()) {
                findViewById<TextView>(ResourceIds.tvOldLocationFromAddress).hide()
                findViewById<TextView>(ResourceIds.locationFromText).text =
                    Html.fromHtml(fetchedJobDetails.locationFrom ?: "")
            } else {
                findViewById<TextView>(ResourceIds.tvOldLocationFromAddress).makeVisible()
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

    /**
     * Acknowledge-panel handler. It logs the same event and opens the same dialog as the on-trip
     * variant.
     */
    private fun onSeeDirectionsClick(view: View) {
        AnalyticsTracker.trackEvent(analyticsSession, "trip_click_see_directions_view")
        showDirectionsDialog()
    }

    /**
     * Used both for the no-vehicle message and for the license-plate confirmation. The callback
     * object overrides nothing.
     */
    private fun showNoVehicleAssignedDialog(status: String) {
        NoVehicleAssignedDialog.show(
            this,
            status,
            object : NoVehicleDialogCallback {
            })
    }

    /**
     * Shown when an acknowledged job is started while userManager reports no orders. OK only
     * dismisses.
     */
    private fun showShiftOffDialog() {
        DialogUtils.buildAlertDialogWithTitleRes(
            this,
            R.string.job_details_shift_off_title,
            R.string.joblist_shift_on_confirm_dialog_message,
            R.string.action_okay,
            { dialog: DialogInterface, which: Int -> dismissDialogRetry(dialog, which) }
        )
    }

    /**
     * Analytics are best effort: if fetchedJobDetails is not assigned, the stack trace is printed
     * and the start request is still sent. The result arrives on jobUpdateResult.
     */
    private fun startTrip(jobDetails: NewJobListItem) {
        try {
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

    /**
     * Prepares the screen before data arrives: title, animated loading logo, screen kept on while
     * this window is shown, and chat badge hidden while the keyboard is up. The job list used by
     * applyJobSelectionRules is loaded only when the screen was opened from a dialog or with start
     * allowed; isStartAllowed defaults to true.
     */
    private fun setupContent() {
        setToolbarTitleRes(R.string.job_details_page_title)
        Glide.with(this)
            .load(R.raw.loading_logo)
            .into(findViewById<ImageView>(ResourceIds.loadingImage))
        LoadingAnimator.show(findViewById<RelativeLayout>(ResourceIds.dataJob))
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (isFromDialog() or isStartAllowed()) {
            viewModel.loadJobAttachments()
            viewModel.jobListResult
                .observe(this) { response ->
                    onJobListLoaded(
                        this,
                        response
                    )
                }
        }
        KeyboardVisibility.setEventListener(this) { visible: Boolean ->
            if (visible) findViewById<ChatBadgeNumberView>(ResourceIds.chatBadge)?.hide()
            else findViewById<ChatBadgeNumberView>(ResourceIds.chatBadge)?.makeVisible()
        }
    }

    /**
     * Writes one trailer label from the job's containers. Each container overwrites the previous
     * one, so the last container decides: null shows "None", an empty string shows "Linked", and
     * anything else is shown as is.
     */
    private fun updateTrailerNumbers() {
        val containers = fetchedJobDetails.containers
        if (containers != null) {
            for (containerNumberEntity: ContainerNumberEntity in containers) {
                pendingLocation = containerNumberEntity.trailerNo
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

    /**
     * Registers the attachments observer and the three attachment click targets. Each result
     * clears both lists, refills them by attachmentType, then refreshes the End Job state and then
     * the upload area.
     */
    private fun bindClickListeners() {
        viewModel.attachmentsResult
            .observe(this) { response ->
                attachments.clear()
                epodAttachments.clear()
                // A null or empty result leaves both lists empty. That hides the e-POD frame and
                // shows the attach button.
                val data = response.data as Collection<*>?
                if (data != null && data.isNotEmpty()) {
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
            .setOnClickListener { view: View -> openDeliveryAttachments(view) }
    }

    /**
     * Inserts the text into the string resource and bolds the end of the result. Example: format
     * "Agent: %s" with "ABC" gives "Agent: ABC", so bolding starts at 10 − 3 = 7. The inserted
     * value must be at the end of the formatted string for this offset to be right.
     */
    private fun setFormattedText(textView: TextView, text: String?, resId: Int) {
        val spannableString = getString(resId, text)
        if (text.isNullOrEmpty()) textView.hide()
        else {
            textView.makeVisible()
            textView.text = buildBoldSpannable(
                spannableString.length - text.length, spannableString
            )
        }
    }

    /**
     * Sends the current request list to AttachmentActivity as JSON. The result comes back through
     * attachFileLauncher.
     */
    private fun openAttachments(view: View) {
        viewModel.setReminderPending(false)
        val intent = AttachmentActivity.createAttachmentListIntent(
            this,
            jobId,
            Gson().toJson(attachmentRequests)
        )
        attachFileLauncher.launch(Intent(intent))
    }

    /**
     * Clears the reminder-pending flag before offering the camera or chooser.
     */
    private fun onActionButtonClick(view: View) {
        viewModel.setReminderPending(false)
        showAttachDialog()
    }

    /**
     * Set true in onPause, onStop and onDestroy, and false in onResume.
     */
    private var containerFlag: Boolean = false
    private var cachedJobItems: List<NewJobListItem> = emptyList()

    /**
     * Connects every LiveData of both view models to its handler, and also installs the upload
     * listener used by BaseActivity. It must run after both view models are assigned in onCreate.
     */
    private fun observeViewModels() {
        viewModel.loadingState.observe(this) { handleLoading(it) }
        viewModel.jobDetailResult.observe(this) { handleJobDetailsResponse(it) }
        viewModel.jobItemResult.observe(this) { handleJobUpdate(it) }
        viewModel.trailerResult.observe(this) { handleTrailerResponse(it) }
        // The value is cast to GroupChannel, so channelResult must deliver a non-null channel.
        viewModel.channelResult.observe(this) { onUnreadCountChanged(this, it as GroupChannel) }
        viewModel.jobUpdateResult.observe(this) { handleJobStartResponse(this, it) }
        viewModel.alarmJobIdResult.observe(this) { handleJobIdChanged(this, it) }
        viewModel.endJobResult.observe(this) { handleLocationStatusResponse(this, it) }
        viewModel.jobStatusResult.observe(this) { handleTripStatusResponse(this, it) }
        viewModel.containerUpdateResult.observe(this) { handleJobUpdateResponse(this, it) }
        profileViewModel.getProfileResult().observe(this) { handleProfileResponse(this, it) }
        // While this job's attachments are uploading, show the upload banner; otherwise reload them
        uploadingListener = (object : BaseActivity.UploadingListener {
            // For this job's key, true shows the uploading banner and reloads the job. False or no
            // entry reloads only the attachments.
            override fun onUploadStatusChanged(uploadingList: HashMap<String, Boolean>) {
                val jobId = jobId
                val isUploadingAttach = uploadingList[jobId.toString()]
                if (uploadingList.containsKey(jobId.toString()) && isUploadingAttach != null) {
                    if (isUploadingAttach) {
                        (findCachedView(R.id.layoutUploading) as ConstraintLayout?)?.makeVisible()
                        (findCachedView(R.id.txtUploadMessage) as TextView?)?.text =
                            getString(R.string.uploading_attachment)
                        (findCachedView(R.id.txtAddAttachment) as AppCompatButton?)?.hide()
                        viewModel.loadJobDetail(jobId)
                    } else {
                        viewModel.loadAttachments(jobId)
                    }
                } else {

                    viewModel.loadAttachments(jobId)

                }
            }

        })
    }

    /**
     * Opens the delivery attachment screen for this job. Nothing is read back from it.
     */
    private fun openDeliveryAttachments(view: View) {
        viewModel.setReminderPending(false)
        Intent(this, DeliveryAttachmentActivity::class.java).also { servIntent ->
            servIntent.putExtra("EXT_JOB_ID", jobId)
            startActivity(servIntent)
        }
    }

    /**
     * Null counts as not loading.
     */
    private fun handleLoading(isLoading: Boolean?) {
        if (isLoading == true)
            showLoading()
        else
            hideLoading()
    }

    /**
     * Sends one event, only when the screen was opened from a reminder. trip_type is "broadcast"
     * for a broadcasted job and "assigned" for any other status. On a JSON error the stack trace
     * is printed and the event is dropped.
     */
    private fun trackTripReminderClick() {
        if (isFromReminder())
            try {
                val json = JSONObject()
                json.put("job_type", fetchedJobDetails.jobTypeLabel ?: "")
                json.put(
                    "trip_type",
                    if (JobStatus.Broadcasted == fetchedJobDetails.status) "broadcast" else "assigned"
                )
                analyticsSession?.track("trip_reminder_click_view", json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
    }

    /**
     * Accepts a job only when its id matches this screen's job id; other ids are ignored. An ended
     * job is handed to JobDetailsActivity and this screen finishes, while other jobs are drawn
     * here. Non-success statuses pass their error, if any, to onError.
     */
    private fun handleJobDetailsResponse(response: ViewModelResponse<*>) {
        when (response.status) {
            Status.SUCCESS -> {
                if (response.data != null && jobId == (response.data as NewJobListItem).id) {

                    // Ended jobs are shown in JobDetailsActivity instead
                    fetchedJobDetails = response.data as NewJobListItem
                    if (fetchedJobDetails.status == JobStatus.Ended) {
                        (startActivity(
                            JobDetailsActivity.createIntent(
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
                    // Runs for ended jobs too. When geofence info exists for this job, the alarm
                    // id is stored against the status's entityId, so the status must be set.
                    val geofenceAlarmInfo =
                        constantDataManager.getGeofenceInfo(jobId)
                    if (geofenceAlarmInfo != null) {
                        constantDataManager.setJobAlarmId(
                            fetchedJobDetails.status!!.entityId,
                            jobId
                        )
                    }
                }
            }

            else -> {
                response.error?.let { onError(it) }
            }
        }
    }

    /**
     * Shows the acknowledge/start panel and styles its button by status. Broadcasted and Sent get
     * the orange background and the acknowledge label; Acknowledged gets green and the start
     * label; any other status gets green and the view-details label. applyJobSelectionRules runs
     * first so that actionEnabled is current.
     */
    private fun updateActionButton(status: JobStatus) {
        applyJobSelectionRules(jobListItems)
        (findCachedView(R.id.llOngoingJob) as LinearLayout).hide()
        (findCachedView(R.id.scrollAcknowledgeAndStartJob) as ScrollView).makeVisible()
        val btnNext = findCachedView(R.id.btnAction) as AppCompatButton
        val statusBackground: Drawable? = when (status) {
            JobStatus.Broadcasted, JobStatus.Sent -> ContextCompat.getDrawable(
                this,
                R.drawable.orange_btn_bg
            )

            // Opened from a dialog or with start allowed, the button follows actionEnabled, and
            // EXT_FROM_DIALOG is removed so later isFromDialog calls read false. Otherwise
            // isStartAllowed is false on this path, so the button is disabled.
            JobStatus.Acknowledged -> if (isFromDialog() or isStartAllowed()) {
                intent?.removeExtra("EXT_FROM_DIALOG")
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

    /**
     * Receives updated job items. A job that is not double-mount is taken only if its id matches;
     * a double-mount job replaces the current job whatever its id. On failure the error must be
     * non-null.
     */
    private fun handleJobUpdate(response: ViewModelResponse<*>) {
        when (response.status) {
            Status.SUCCESS -> {
                if (response.data != null) {
                    val updatedJob = response.data as NewJobListItem
                    if (!updatedJob.isDoubleMount) {
                        if (jobId == updatedJob.id) {
                            fetchedJobDetails = updatedJob
                            applyJobDetails(fetchedJobDetails)
                        }
                    } else {
                        fetchedJobDetails = updatedJob
                        applyJobDetails(fetchedJobDetails)
                    }

                }
            }

            else -> {
                onError(response.error!!)
            }
        }
    }

    /**
     * Redraws the acknowledge panel's texts.
     */
    private fun refreshViews() {
        bindJobDetailViews()
        bindAgentAndNotes()
    }

    /**
     * Only successful trailer results are forwarded, and their data must be non-null.
     */
    private fun handleTrailerResponse(response: ViewModelResponse<*>) {
        if (Status.SUCCESS == response.status)
            onTrailerListReceived(response.data!! as TrailerResponseEntity)
    }

    /**
     * Draws the on-trip panel from fetchedJobDetails.locationStatus. An empty status shows Reach
     * Pickup; "FromArrived", "FromLeft" and "ToArrived" each show their own buttons; any non-empty
     * status wires End Job. Containerized jobs then rebind their container rows. isRetainPrevious
     * false also refreshes trailer numbers: full applies do this, step updates skip it.
     */
    private fun updateLocationButtons(isRetainPrevious: Boolean) {
        (findCachedView(R.id.llOngoingJob) as LinearLayout).makeVisible()
        (findCachedView(R.id.scrollAcknowledgeAndStartJob) as ScrollView).hide()
        currentLocationStatus = fetchedJobDetails.locationStatus ?: ""
        bindLocationViews()
        if (fetchedJobDetails.locationStatus.isNullOrEmpty()) {
            (findCachedView(R.id.btnReachPickup) as AppCompatButton).makeVisible()
            // The listener is attached only while no reach-pickup request is pending.
            if (!isDataLoadPending)
                (findCachedView(R.id.btnReachPickup) as AppCompatButton).setOnClickListener {
                    isDataLoadPending = true
                    pendingAction = reachPickupAction
                    profileViewModel.loadProfile()
                }
        } else {
            when (fetchedJobDetails.locationStatus) {
                "ToArrived" -> {
                    (findCachedView(R.id.btnReachPickup) as AppCompatButton).hide()
                    (findCachedView(R.id.linearTrailerSection) as LinearLayout).makeVisible()
                    (findCachedView(R.id.btnLeftPickUp) as AppCompatButton).hide()
                    (findCachedView(R.id.btnArrivedDropOff) as AppCompatButton).hide()
                    (findCachedView(R.id.linearEpodAndEndJob) as LinearLayoutCompat).makeVisible()
                    (findCachedView(R.id.btnAddEpod) as AppCompatButton).apply {
                        if (fetchedJobDetails.isEpodRequired == true)
                            this.makeVisible()
                        else {
                            this.hide()
                            (findCachedView(R.id.ePodFrame) as ConstraintLayout)
                                .hide()
                        }

                    }
                    // Reaching the drop-off also registers the attachment observer and click
                    // targets.
                    bindClickListeners()
                }

                "FromArrived" -> {
                    (findCachedView(R.id.btnReachPickup) as AppCompatButton).hide()
                    (findCachedView(R.id.linearTrailerSection) as LinearLayout).makeVisible()
                    // The Left Pickup listener is attached only while no left-pickup request is
                    // pending. Its visibility is set by the container binding below.
                    if (!isContainerVisible)
                        (findCachedView(R.id.btnLeftPickUp) as AppCompatButton).setOnClickListener {
                            onLeftPickupClick(this, it)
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
            (findCachedView(R.id.btnEndJob) as AppCompatButton?)?.setOnClickListener {
                onEndJobClick(this, it)
            }
        }
        // Runs on every draw, so the single/double choice follows the first container's size code.
        updateDoubleContainerRadio()
        // If rb_1 is checked only container 1 is bound; otherwise both slots are bound. Jobs that
        // are not containerized show Left Pickup directly at "FromArrived", since they need no
        // container details.
        if (fetchedJobDetails.isContainerizedJob == true) {
            if ((findCachedView(R.id.rb_1) as RadioButton).isChecked)
                bindContainerInfo(1, true)
            else {
                bindContainerInfo(1, false)
                bindContainerInfo(2, false)
            }
            (findCachedView(R.id.rb_1) as RadioButton).setOnClickListener {
                onFirstChoiceClick(this, it)
            }
            (findCachedView(R.id.rb_2) as RadioButton).setOnClickListener {
                onSecondChoiceClick(this, it)
            }
        } else if (fetchedJobDetails.locationStatus == "FromArrived") {
            (findCachedView(R.id.btnLeftPickUp) as AppCompatButton).makeVisible()
        }
        if (!isRetainPrevious)
            updateTrailerNumbers()
    }

    private var isLoadedOnce: Boolean = false

    /**
     * Code 1155 marks the return from the attachment list and only clears the reminder flag. Any
     * other code goes to DeliveryFragment's image picker with the returned data, and the safe call
     * skips it when no fragment exists.
     */
    private fun handleActivityResult(requestCode: Int, result: ActivityResult) {
        val request_img_select = 1155
        if (requestCode == request_img_select) {
            viewModel.setReminderPending(false)
            return
        }
        try {
            DeliveryFragment.getInstance()?.easyImage?.handleActivityResult(
                requestCode,
                result.resultCode,
                result.data,
                this,
                NewJobImagesSelectionCallback()
            )
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the chat container and places a GroupChatFragment for this job in it. If the job is
     * not loaded yet, the exception's stack trace is printed.
     */
    private fun openChatFragment() {
        val groupChatContainer = findViewById<FrameLayout>(
            R.id.flChatContainer
        )
        groupChatContainer.makeVisible()
        try {
            val groupChannelFragment = GroupChatFragment.newInstanceWithJob(
                fetchedJobDetails, fromNotification = false, fromTruckAssignedPopUp = false
            )
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_from_bottom, 0
                )
                .replace(R.id.flChatContainer, groupChannelFragment)
                .commit()
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * True when the last alarm job id matched this screen's job. Cleared in onDestroy.
     */
    var isActive: Boolean = false
        private set

    /**
     * Store used by findCachedView. Entries are kept for the whole life of the activity.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * The last job list from jobListResult. updateActionButton passes it to
     * applyJobSelectionRules.
     */
    private var jobListItems: List<NewJobListItem> = emptyList()

    /**
     * Slides the e-POD DeliveryFragment into the chat container. When it reports it has finished,
     * attachments are reloaded on the main thread after 500 ms.
     */
    private fun showChatFragment() {
        AnalyticsTracker.trackPageView(analyticsSession, "e-pod")
        val fragment = DeliveryFragment.newInstance(
            "JobDetail", this.jobId,
            object : DeliveryFragment.EpodListener {
                override fun onFinished() {
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        viewModel.loadAttachments(jobId)
                    }, 500)
                }
            })
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_from_bottom,  // enter
                R.anim.slide_out_to_bottom // exit
            )
            .replace(R.id.flChatContainer, fragment)
            .commit()
    }

    /**
     * Builds a maps link and opens it in the Google Maps app. Example: (13.75, 100.5, "Port")
     * gives "...daddr=13.750000,100.500000 (Port)". Locale.ENGLISH keeps a decimal point whatever
     * the device language.
     */
    private fun openMapNavigation(label: String, latitude: Double, longitude: Double) {
        val uri = String.format(
            Locale.ENGLISH,
            "http://maps.google.com/maps?daddr=%f,%f (%s)", latitude, longitude, label
        )
        val gmmIntentUri = Uri.parse(uri)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        try {
            startActivity(mapIntent)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
            // Google Maps is not installed; let any map-capable app handle the link
            val unrestrictedIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            startActivity(unrestrictedIntent)
        }
    }

    /**
     * type selects the flow in AttachmentActivity: "Take" for the camera path, the chooser value
     * otherwise. The result comes back through attachmentLauncher.
     */
    private fun launchAttachmentActivity(type: String) {
        val intent = Intent(AttachmentActivity.createImageIntent(this, type, this.jobId))
        this.attachmentLauncher.launch(intent)
    }

    /**
     * With no images the attach button shows. Otherwise the count frame shows the number of
     * images, for example "3" for three.
     */
    private fun updateAttachmentView() {
        if (attachments.isEmpty()) {
            (findCachedView(ResourceIds.btnAttachImage) as AppCompatButton).makeVisible()
            (findCachedView(ResourceIds.attachmentNumberFrame) as ConstraintLayout).hide()
        } else {
            (findCachedView(ResourceIds.attachmentNumberFrame) as ConstraintLayout).makeVisible()
            (findCachedView(ResourceIds.btnAttachImage) as AppCompatButton).hide()
            (findCachedView(ResourceIds.tvAttachmentNumber) as TextView).text =
                getString(R.string.job_details_attachment_no, attachments.size.toString())
        }
    }

    /**
     * Chooses the panel for the current job. It reads fetchedJobDetails, not its argument, so
     * callers assign fetchedJobDetails first, and its status must be set (read with !!).
     * Broadcasted, Sent and Acknowledged show the acknowledge/start panel; OnGoing and all other
     * statuses show the on-trip panel with trailer numbers refreshed.
     */
    fun applyJobDetails(jobDetails: NewJobListItem) {
        currentJobStatus = fetchedJobDetails.status!!
        if (fetchedJobDetails.isBroadcastTripcard != null) {
            broadcastTripcard = fetchedJobDetails.isBroadcastTripcard!!
        }
        when (fetchedJobDetails.status) {
            JobStatus.Broadcasted -> {
                updateActionButton(JobStatus.Broadcasted)
                refreshViews()
            }

            JobStatus.Sent -> {
                updateActionButton(JobStatus.Sent)
                refreshViews()
            }

            JobStatus.Acknowledged -> {
                updateActionButton(JobStatus.Acknowledged)
                refreshViews()
            }

            JobStatus.OnGoing -> updateLocationButtons(false)

            else -> updateLocationButtons(false)
        }
    }

    /**
     * Closes out a finished job. It cancels background work tagged with the job id, prunes
     * finished work, drops queued attachments, records completion, removes geofences, returns
     * result code 1 with the job id, and finishes.
     */
    fun endTripcard() {
        WorkManager.getInstance(this).cancelAllWorkByTag(jobId.toString())
        WorkManager.getInstance(this).pruneWork()
        JobRepository.pendingAttachments.removeAll { it.jobId == jobId }
        val now = DateUtil.formatIsoUtc(System.currentTimeMillis())
        AnalyticsTracker.trackJobCompleted(
            analyticsSession,
            "tripcard_click_end_tripcard",
            fetchedJobDetails.jobTypeLabel,
            AnalyticsTracker.jobStatusName(fetchedJobDetails.status!!),
            DateUtil.reformatDateString(fetchedJobDetails.jobReceivedDateTime, "yyyy-MM-dd'T'HH:mm:ss"),
            now
        )
        GeofenceManager.removeGeofences(this, geofencingClient, jobId)
        val intent = Intent()
        intent.putExtra("EXT_JOB_ID", jobId)
        setResult(1, intent)
        finish()
    }

    /**
     * Restores the main job view after the collection or chat overlay closes. The toolbar view
     * must exist.
     */
    fun showJobDetailsView() {
        findCachedView(ResourceIds.toolBarMain)!!.makeVisible()
        (findCachedView(ResourceIds.containerCollection) as FragmentContainerView).hide()
        (findCachedView(ResourceIds.dataJob) as RelativeLayout).makeVisible()
    }

    /**
     * Chat and e-POD fragments share this container, so its current fragment shows which overlay
     * is open.
     */
    private fun getChatFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.flChatContainer)
    }

    /**
     * Only chats opened with "JobDetail" trigger an attachment reload.
     */
    override fun onChatClosed(from: String?) {
        if (from == "JobDetail") {
            viewModel.loadAttachments(jobId)
        }
    }

    /**
     * Back closes the topmost overlay first. DeliveryFragment in input mode is removed; otherwise
     * its input box is shown. A GroupChatFragment is removed, and attachments reload if it came
     * from "JobDetail". An open collection form is removed. With no overlay, the screen finishes
     * and, if it was opened from a dialog, passes broadcast state to the job list.
     */
    override fun onBackPressed() {
        when {
            getChatFragment() is DeliveryFragment -> {
                val deliveryFragment = getChatFragment() as DeliveryFragment

                if (deliveryFragment.inputMode) {
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            0,
                            R.anim.slide_in_from_bottom
                        )
                        .remove(deliveryFragment)
                        .commit()
                    showJobDetailsView()
                } else {
                    DeliveryFragment.getInstance()?.showInputBox()
                }
            }

            getChatFragment() is GroupChatFragment -> {
                val chatFragment = getChatFragment() as GroupChatFragment
                val fromType : String? = chatFragment.getOrCreateArguments().getString("EXT_FROM_TYPE")

                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_out_to_bottom,  // enter
                        0 // exit
                    )
                    .remove(chatFragment)
                    .commit()
                showJobDetailsView()
                if (fromType == "JobDetail") {
                    viewModel.loadAttachments(jobId)
                }
            }

            supportFragmentManager.findFragmentById(R.id.containerCollection) is ContainerCollectionFragment -> {
                val containerFragment =
                    supportFragmentManager.findFragmentById(R.id.containerCollection) as ContainerCollectionFragment

                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_out_to_bottom,  // enter
                        0  // exit
                    )
                    .remove(containerFragment)
                    .commit()
                showJobDetailsView()
            }

            else -> {
                exitRequested = true
                finishWithBroadcast()
            }
        }
    }

    /**
     * Order matters here. The layout must exist before any view lookup, and the view models before
     * setupContent and observeViewModels. A stored driver profile is required (read with !!)
     * before the chat channel lookup.
     */
    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_details_new_layout)
        activeInstance = this
        this.analyticsSession = AnalyticsTracker.getMixpanel(this)

        //initialize viewModel
        profileViewModel =
            ViewModelProvider(this, viewModelFactory)[DriverProfileViewModel::class.java]
        viewModel = ViewModelProvider(this, viewModelFactory)[JobDetailViewModel::class.java]
        setupContent()

        observeViewModels()
        registerCallbacks()
        viewModel.registerConnections()
        setupClickActions()
        val driverProfile: NewDriverProfileEntity = userManager.getDriverProfile()!!
        // The channel is looked up by the driver detail id, and its unread count sets the first
        // badge number.
        GroupChannel.getChannel(driverProfile.driverDetailId) { channel, e ->
            handleChannelResult(this, channel, e)
        }
        GroupChatFragment.setCloseChatListener(this)
    }

    /**
     * Flushes analytics, marks the screen inactive, unregisters the view model's connections and
     * clears the static reference to this instance.
     */
    override protected fun onDestroy() {
        super.onDestroy()
        containerFlag = true
        AnalyticsTracker.flush(this.analyticsSession)
        isActive = false
        viewModel.unregisterConnections()
        activeInstance = null
    }

    /**
     * Leaving the screen drops any refresh request, so the next acknowledgement shows the
     * confirmation dialog unless the flag is set again.
     */
    override protected fun onPause() {
        super.onPause()
        containerFlag = true
        broadcastRefreshPending = false
    }

    /**
     * Forwards results to the shared permission handler, where a result of 0 means granted. Code
     * 1122 reopens the camera flow and 1133 the chooser flow, using the "choose" string resource.
     * A refusal returns without action.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,

        ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionsResult(requestCode, permissions, grantResults)
        // Open the attachment screen only when every requested permission was granted
        if (grantResults.isNotEmpty() && grantResults.all { it == 0 }) {
            when (requestCode) {
                1122 -> launchAttachmentActivity("Take")

                1133 ->
                    launchAttachmentActivity(getString(R.string.choose))

                else -> {
                    Log.d("Attachment", "Other request permission")
                }
            }
        } else {
            return
        }
    }

    /**
     * Returning from the stopped state also clears the refresh request.
     */
    override protected fun onRestart() {
        super.onRestart()
        broadcastRefreshPending = false
    }

    /**
     * Each resume with a connection and no e-POD input open fetches trip details and attachments
     * again. When offline, nothing is reloaded here.
     */
    override protected fun onResume() {
        super.onResume()
        containerFlag = false
        observeUploads()

        if (NetworkUtils.isNetworkConnected(this) == true) {
            if (getChatFragment() is DeliveryFragment) {
                val deliveryFragment = getChatFragment() as DeliveryFragment
                if (deliveryFragment.inputMode) {
                    (findCachedView(ResourceIds.dataJob) as RelativeLayout).hide()
                }
            } else {
                (findCachedView(ResourceIds.dataJob) as RelativeLayout).makeVisible()
                (findCachedView(ResourceIds.connection_layout) as ConstraintLayout).hide()
                viewModel.loadTripDetail(jobId)
                viewModel.loadAttachments(jobId)
            }
        }
    }

    override protected fun onStop() {
        super.onStop()
        containerFlag = true
    }

    /**
     * After a container form finishes, the job is reloaded so the container rows show the new
     * data.
     */
    override fun onCollectionDone() {
        viewModel.loadJobDetail(jobId)
    }

    fun onTrailerListReceived(trailerList: TrailerResponseEntity) {
    }

    /**
     * Connectivity changes drive onConnectionChanged for the life of the activity.
     */
    private fun registerCallbacks() {
        // Monitor connectivity Changes and Update UI
        ConnectivityLiveData(this).observe(
            this,
            { isConnected ->
                onConnectionChanged(isConnected)
            })
    }

    /**
     * Defaults to true when the launching intent did not set EXT_ALLOW_START.
     */
    private fun isStartAllowed(): Boolean =
        this.intent.getBooleanExtra("EXT_ALLOW_START", true)

    private fun isFromDialog(): Boolean =
        this.intent.getBooleanExtra("EXT_FROM_DIALOG", false)

    private fun isFromReminder(): Boolean =
        this.intent.getBooleanExtra("EXT_FROM_REMINDER", false)

    /**
     * Set only by buildFullIntent. It feeds the broadcast flag that finishWithBroadcast passes to
     * the job list.
     */
    private fun isBroadcastIntent(): Boolean =
        this.intent.getBooleanExtra("EXT_IS_BROADCAST", false)

    /**
     * Read from the intent on each access. A missing extra gives 0.
     */
    private val jobId: Int
        get() = this.intent.getIntExtra("EXT_JOB_ID", 0)

    /**
     * showLoading and hideLoading only toggle the loading overlay, and it must exist in the
     * layout.
     */
    fun showLoading() {
        (findCachedView(ResourceIds.loadingView) as RelativeLayout).makeVisible()
    }

    fun hideLoading() {
        (findCachedView(ResourceIds.loadingView) as RelativeLayout).hide()
    }

    /**
     * Returns the cached view when one is stored. A lookup that finds nothing is not cached and is
     * tried again on the next call.
     */
    fun findCachedView(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = findViewById(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }

    /**
     * Sets the unread number on the chat icon, which must be a ChatBadgeNumberView.
     */
    fun setChatBadgeCount(number: Int) {
        val badgeView = findCachedView(ResourceIds.ivDetailChatIcon) as ChatBadgeNumberView
        badgeView.setBadgeNumber(number)
    }
}
