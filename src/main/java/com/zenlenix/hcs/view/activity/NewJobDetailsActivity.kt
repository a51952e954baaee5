package com.zenlenix.hcs.view.activity

import analytics.AnalyticsSession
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
import ext.disable
import ext.enable
import ext.hide
import ext.makeVisible
import app.chat.ContainerCollectionFragment
import fragment.DeliveryFragment
import helper.AnalyticsTracker
import app.util3.PermissionChecker
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import session.UserSession
import app.util.DateUtil
import app.viewmodel.DriverProfileViewModel
import app.viewmodel.JobDetailViewModel

class NewJobDetailsActivity : BaseActivity(),
    ContainerCollectionFragment.CollectionCallback,
    GroupChatFragment.CloseChatListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var geofencingClient: UserSession

    @Inject
    lateinit var constantDataManager: LocalDataSource

    private lateinit var viewModel: JobDetailViewModel
    private lateinit var profileViewModel: DriverProfileViewModel
    private lateinit var fetchedJobDetails: NewJobListItem
    private var pendingLocation: String? = null
    private var arriveDropoffRequested = false
    private var actionEnabled = false
    private var isChatOpen = false
    private var isFirstResume = true
    private var isActiveFlag = false
    private var broadcastTripcard = false
    private var refreshPending = false
    private var reloadPending = false
    private var detailsLoaded = false
    private var exitRequested = false
    private var acknowledgedFlag = false
    private var currentLocationStatus = ""
    private var currentJobItems: List<NewJobListItem> = emptyList()
    private var currentLocation: LatLng = LatLng(0.0, 0.0)
    private var currentAddress = ""
    private var destinationLocation: LatLng = LatLng(0.0, 0.0)
    private var destinationAddress = ""

    private var analyticsSession: AnalyticsSession? = null

    private val storagePermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

    /**
     * Only RESULT_OK results are forwarded, under request code 1155. Cancelled or failed results
     * are dropped here, so handleActivityResult never sees them.
     */
    private val attachFileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) handleActivityResult(1155, result)
        }

    /**
     * Every result is forwarded, including cancellations. onAttachmentResult has to check the
     * result code itself.
     */
    private val attachmentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAttachmentResult(result)
        }

    private val attachments = ArrayList<AttachmentEntity>()
    private val epodAttachments = ArrayList<AttachmentEntity>()
    private val attachmentRequests = ArrayList<JobAttachmentRequest>()

    private fun showAttachDialog() {
        DialogUtils.showOptionsDialogRes(
            this,
            R.string.attach_file_dialog_title,
            R.array.profile_avatar_dialog_options
        ) { dialog, which ->
            onAttachDialogClick(dialog, which)
        }
    }

    private fun setupClickActions() {
        findViewById<AppCompatImageView?>(R.id.img_jobDetail_add_attachment)?.setOnClickListener {
            exitRequested = true
            finishWithBroadcast()
        }
        MainScope().launch {
            if (!arriveDropoffRequested) {
                findViewById<AppCompatButton>(R.id.btn_job_detail_at_pickup).setOnClickListener {
                    arriveDropoffRequested = true
                    pendingAction = arriveDropoffAction
                    profileViewModel.loadProfile()
                }
            }
        }
        findViewById<AppCompatButton>(R.id.btn_chat_with_support).setOnClickListener {
            onChatButtonClick()
        }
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
            findViewById<AppCompatButton?>(R.id.btn_job_detail_update_action)?.setOnClickListener {
                pendingAction = actionUpdate
                profileViewModel.loadProfile()
            }
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * "which" is an index into the items built in showDirectionsDialog: 0 is the start entry and
     * anything else is the destination entry. Before acknowledgement, both targets come from the
     * fetched job. After acknowledgement, the current location and the destination are used
     * instead.
     */
    private fun onDirectionsChoice(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (which == 0) {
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
                // (0.0, 0.0) is the initial value of destinationLocation and is read as "no
                // destination set". In that case navigation falls back to the job's locationTo
                // coordinates.
                with(destinationLocation) {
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
     * The order of items must match onDirectionsChoice, with the start at index 0 and the
     * destination at index 1. A label prefers the warehouse or company name and falls back to the
     * plain address when that name is null or "".
     */
    private fun showDirectionsDialog() {
        val locationFrom = fetchedJobDetails.locationFromWarehouseOrCompanyName.let { wh ->
            if (!wh.isNullOrEmpty()) wh else fetchedJobDetails.locationFrom
        }
        val locationTo = fetchedJobDetails.locationToWarehouseOrCompanyName.let { wh ->
            if (!wh.isNullOrEmpty()) wh else fetchedJobDetails.locationTo
        }
        val items = if (!acknowledgedFlag) {
            arrayOf(locationFrom ?: "", locationTo ?: "")
        } else {
            with(destinationLocation) {
                // This uses the same (0.0, 0.0) test as onDirectionsChoice, so the label shown is
                // the place that navigation actually opens.
                if (latitude == 0.0 && longitude == 0.0) arrayOf(currentAddress, locationTo ?: "")
                else arrayOf(currentAddress, destinationAddress)
            }
        }
        DialogUtils.showOptionsDialogWithNegative(
            this,
            getString(R.string.job_details_see_direction_messages),
            items.asList().toTypedArray(),
            { dialog, which -> onDirectionsChoice(dialog, which) },
            getString(R.string.action_cancel),
            { dialog, which -> dismissDialogCancel(dialog, which) }
        )
    }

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
     * A null isEpodRequired counts as not required. With any ePOD attachment, End Job is enabled
     * and the ePOD frame is shown only when ePOD is required. With none, the frame is hidden and
     * End Job is disabled only when ePOD is required.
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
     * fetchedJobDetails must already be loaded and its status must be non-null. Otherwise the !!
     * throws before the acknowledge request is sent. The event is tracked with fetchedJobDetails,
     * but the request uses jobItem.id.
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
     * These fields belong to the class, not to one instance. They are shared by every
     * NewJobDetailsActivity and outlive a single activity's lifecycle.
     */
    companion object {
        private var currentJobStatus: JobStatus? = null
        private var broadcastRefreshPending = false
        private var isFirstLoad = true
        private var jobItems: List<NewJobListItem> = emptyList()

        /**
         * Holds one of the action strings below. It is set just before
         * profileViewModel.loadProfile(), so it names the action that the profile load was started
         * for.
         */
        private var pendingAction = ""
        private var reachPickupAction = "reach_pickup"
        private var actionLeftPickup = "left_pickup"
        private var arriveDropoffAction = "arrive_dropoff"
        private var actionUpdate = "action_update"
        private var actionEnd = "action_end"

        private var container1InfoKey = "container_1_info"
        private var container2InfoKey = "container_2_info"

        private var activeInstance: NewJobDetailsActivity? = null
    }

    /**
     * Option 0 takes a photo and needs the camera permission. Option 1 picks a file and needs the
     * storage permission. When the permission is missing, only a request is made (codes 1122 and
     * 1133), and the attachment activity is not launched on this path.
     */
    private fun onAttachDialogClick(
        dialog: DialogInterface,
        which: Int
    ) {
        when (which) {
            0 -> {
                dialog.dismiss()
                if (PermissionChecker.cameraPermissionMissing(this)) {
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

                if (PermissionChecker.storagePermissionMissing(this)) {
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
     * With a DeliveryFragment showing, reconnecting hides the job data only while that fragment is
     * in input mode. The connection banner is left as is and nothing is reloaded. Any other
     * fragment brings back the job view and reloads the trip details and attachments.
     */
    private fun onConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            if (getChatFragment() is DeliveryFragment) {
                if ((getChatFragment() as DeliveryFragment).isInputMode()) {
                    findViewById<RelativeLayout>(R.id.dataJob).hide()
                }
            } else {
                findViewById<RelativeLayout>(R.id.dataJob).makeVisible()
                findViewById<ConstraintLayout>(R.id.connection_layout).hide()
                viewModel.loadTripDetail(getJobId2())
                viewModel.loadAttachments(getJobId2())
            }
        } else {
            // While offline, the connection banner replaces the job data.
            findViewById<ConstraintLayout>(R.id.connection_layout).makeVisible()
            findViewById<RelativeLayout>(R.id.dataJob).hide()
        }

    }

}
