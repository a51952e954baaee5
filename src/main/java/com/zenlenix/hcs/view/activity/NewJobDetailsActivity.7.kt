package com.zenlenix.hcs.view.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.zenlenix.hcs.entity.BroadcastInfo
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.ServerErrorBody
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBirdException
import chat.GroupChatFragment
import extensions.hide
import extensions.makeVisible
import app.chat.ContainerCollectionFragment
import fragments.DeliveryFragment
import fragments.JobListFragment
import io.zenlenix.thailand.dms.prod.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import retrofit2.HttpException
import app.common.DialogUtils
import app.common.GeofenceManager
import app.viewmodel.DriverProfileViewModel
import app.viewmodel.JobDetailViewModel
import java.util.Timer
import java.util.TimerTask

class NewJobDetailsActivity : BaseActivity(),
    ContainerCollectionFragment.CollectionCallback, GroupChatFragment.CloseChatListener {
    private lateinit var viewModel: JobDetailViewModel
    private lateinit var profileViewModel: DriverProfileViewModel
    private var broadcastTripcard: Boolean = false
    private var isLoadedOnce: Boolean = false
    private var isDataLoadPending: Boolean = false
    private lateinit var fetchedJobDetails: NewJobListItem
    private var isActiveFlag: Boolean = false
    private var isContainerVisible: Boolean = false
    private var arriveDropoffRequested: Boolean = false
    private var currentLocationStatus = ""

    private val attachmentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleActivityResult(result.resultCode, result) }

    /**
     * The launcher passes the result code in as requestCode, so a result code of 1155 only clears
     * the pending reminder and skips image handling.
     */
    private fun handleActivityResult(requestCode: Int, result: ActivityResult) {
        val request_img_select = 1155
        if (requestCode == request_img_select) {
            viewModel.setReminderPending(false)
            return
        }
        // Nothing is handled when no DeliveryFragment is current. An uninitialized lateinit is
        // logged instead of crashing the result callback.
        try {
            DeliveryFragment.getCurrent()?.easyImage?.handleActivityResult(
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

    private fun openChatFragment() {
        val groupChatContainer = findViewById<FrameLayout>(
            R.id.flChatContainer
        )
        groupChatContainer.makeVisible()
        // The container is shown before this point, so it stays visible but empty if
        // fetchedJobDetails has not been loaded yet.
        try {
            val groupChannelFragment = GroupChatFragment.newInstanceWithJob(
                fetchedJobDetails, isFromDialog = false, isReminderValue = false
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
     * State kept here outlives any single activity instance. pendingAction is set just before
     * loadProfile and read when the profile response arrives, so the last click wins.
     */
    companion object {
        /**
         * This is only assigned by the ACKNOWLEDGED branch. The actionUpdate path throws if it
         * runs before that.
         */
        private lateinit var tripCardStatus: JobStatus
        private var broadcastRefreshPending = false

        private var reachPickupAction = "reach_pickup"
        private var actionLeftPickup = "left_pickup"
        private var arriveDropoffAction = "arrive_dropoff"
        private var pendingAction = ""
        private var actionUpdate = "action_update"
        private var actionEnd = "action_end"

        /* ---- ContainerFragment ---- */
        private var container1InfoKey = "container_1_info"
        private var container2InfoKey = "container_2_info"

        private fun handleTripStatusResponse(act: NewJobDetailsActivity, it: ViewModelResponse) {
            when (it.status) {
                Status.ACKNOWLEDGED -> {
                    // Assumes data is a non-null JobStatus. The button is updated before the
                    // status is stored.
                    act.updateActionButton(it.data!! as JobStatus)
                    tripCardStatus = it.data as JobStatus
                }

                Status.BROADCASTED -> {
                    act.hideLoading()

                    // When the screen was not opened from a dialog, the caller gets result code 9
                    // with EXT_BROADCAST_JOB = 1. Otherwise the job list skips its next update and
                    // takes the broadcast state directly. Both paths finish the activity.
                    if (!act.isFromDialog()) {
                        val intent = Intent().apply {
                            putExtra("EXT_BROADCAST_JOB", 1)
                        }
                        act.setResult(9, intent)
                    } else {
                        try {
                            JobListFragment.getInstance()?.setSkipNextUpdate(true)
                            val oldContainerCardState =
                                Pair(act.isFromDialog(), BroadcastInfo(false, true))
                            JobListFragment.getInstance()?.setBroadcastState(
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
                    act.userPrefs.setTrailerNo(act.getJobId2().toString())
                    act.userPrefs.setLocationAllowed(false)
                    act.userPrefs.setAuthToken("KEY_FIRST_DOUBLE_" + act.fetchedJobDetails.id)
                    act.endTripcard()
                }

                else -> {
                    DialogUtils.showCommonError(act, it.error?.message!!)
                    act.showLoading()
                }
            }
        }

        /**
         * A successful response advances the location steps "" -> FromArrived -> FromLeft ->
         * ToArrived. The step is written to both the activity and fetchedJobDetails so they stay
         * equal. ToArrived has no branch, so further successes change nothing.
         */
        private fun handleLocationStatusResponse(
            act: NewJobDetailsActivity, it: ViewModelResponse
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
                        // A null isContainerizedJob is treated as false.
                        if (act.fetchedJobDetails.isContainerizedJob != null && act.fetchedJobDetails.isContainerizedJob!!) {
                            act.findViewById<LinearLayoutCompat>(R.id.linearContainerInfo).makeVisible()
                        }
                        act.currentLocationStatus = "FromArrived"
                        act.fetchedJobDetails.locationStatus = "FromArrived"
                        act.updateLocationButtons(true)
                    }

                    "FromArrived" -> {
                        act.findViewById<AppCompatButton>(R.id.btnLeftPickUp).hide()
                        act.findViewById<AppCompatButton>(R.id.btnArrivedDropOff).makeVisible()
                        // TimerTask runs on the timer's own thread, so the scroll is posted to the
                        // main scope after a 1000 ms delay.
                        val timer = Timer()
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                MainScope().launch {
                                    scrollToBottom(act)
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
                        val mainCardToLocationLayout =
                            act.findViewById<LinearLayoutCompat>(R.id.linearEpodAndEndJob)
                        mainCardToLocationLayout.makeVisible()

                        val jobDetailResp = act.fetchedJobDetails
                        val uploadDocumentButton =
                            act.findViewById<AppCompatButton>(R.id.btnAddEpod)

                        // A null isEpodRequired counts as false, which hides both the upload
                        // button and the ePod frame.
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
                // On failure the step is left unchanged. Only the request flag of the step that
                // was attempted is reset, so it can be tried again.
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

        private fun handleJobUpdateResponse(
            act: NewJobDetailsActivity, it: ViewModelResponse
        ) {
            if (it.status == Status.SUCCESS) {
                // Only a response with success set counts. A null body or success == false shows
                // the can't-update dialog, with an empty message when there is none.
                if (it.data != null && (it.data as CommonResponseEntity).success) {
                    DialogUtils.showUpdateToast(act, true)
                    // The end-job status is reloaded only while the step is FromArrived.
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

                    // Throws if the HTTP response or its error body is absent. The body can be
                    // read only once, so it is parsed exactly here.
                    val errorBody = (it.error as HttpException).response()!!.errorBody()!!
                    val error = gson.fromJson(errorBody.string(), ServerErrorBody::class.java)

                    // If the server body has no error object, the fallback dialog shows the
                    // exception's message. Without details, the message is used as the body and
                    // the title is left empty.
                    error.error?.let { it2 ->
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
         * Non-success statuses are ignored here. The reminder is skipped when fetchedJobDetails is
         * still uninitialized, but the detail refresh has already been requested.
         */
        private fun handleJobStartResponse(act: NewJobDetailsActivity, it: ViewModelResponse) {
            if (it.status == Status.SUCCESS) {
                val response = (it.data as CommonResponseEntity?)
                if (response?.success == true) {
                    act.viewModel.refreshJobDetail(act.getJobId2())
                    try {
                        act.viewModel.addReminderJob(act.fetchedJobDetails)
                    } catch (e: UninitializedPropertyAccessException) {
                        e.printStackTrace()
                    }
                } else {
                    DialogUtils.showCustomDialog(
                        act,
                        response?.message!!,
                        "Job cannot start",
                        act.getString(
                            R.string.action_dismiss
                        )
                    )
                }
            }
        }

        /**
         * The profile is stored before anything else. When no prime mover is assigned, the pending
         * action is not run and only the dialog is shown.
         */
        private fun handleProfileResponse(act: NewJobDetailsActivity, it: ViewModelResponse) {
            if (Status.SUCCESS == it.status) {
                act.userPrefs.setDriverProfile(it.data!! as NewDriverProfileEntity)
                if ((it.data as NewDriverProfileEntity).primeMoverNo.isNullOrEmpty()) {
                    val dialogMsg =
                        act.getString(R.string.vehicle_no_vehicle_assigned_message_title)
                    act.showNoVehicleAssignedDialog(dialogMsg)
                } else {
                    when (pendingAction) {
                        actionUpdate -> {
                            // Acknowledged starts the trip only when orders exist. Broadcasted and
                            // Sent acknowledge the job only while broadcastRefreshPending is set.
                            // Otherwise they ask the driver to confirm the license plate.
                            when (tripCardStatus) {
                                JobStatus.Acknowledged -> {
                                    if (act.userPrefs.hasOrders()) {
                                        act.startTrip(act.fetchedJobDetails)
                                    } else {
                                        act.showShiftOffDialog()
                                    }
                                }

                                JobStatus.Broadcasted -> {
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

                        // The three location steps reload the end-job status the same way. The
                        // result is routed by currentLocationStatus, not by the action.
                        reachPickupAction -> {
                            act.viewModel.loadEndJobStatus(act.fetchedJobDetails.id)
                        }

                        actionLeftPickup -> {
                            act.viewModel.loadEndJobStatus(act.fetchedJobDetails.id)
                        }

                        arriveDropoffAction -> {
                            act.viewModel.loadEndJobStatus(act.fetchedJobDetails.id)
                        }

                        actionEnd -> {
                            act.showEndJobDialog(act.fetchedJobDetails.id)
                        }

                        container1InfoKey -> {
                            act.showContainerFragment(1)
                        }

                        container2InfoKey -> {
                            act.showContainerFragment(2)
                        }
                    }
                }
            } else {
                act.show(act.getString((R.string.dialog_common_error_title)))
            }
        }

        /**
         * isContainerVisible is set before the request. The FromArrived failure path clears it
         * again.
         */
        private fun onLeftPickupClick(act: NewJobDetailsActivity, v: View) {
            act.isContainerVisible = true
            pendingAction = actionLeftPickup
            act.profileViewModel.loadProfile()
        }

        /**
         * isActiveFlag is true only when the new id equals this screen's job id. The preferences
         * are written before the id is unwrapped for loading, and the geofences for that id are
         * removed afterwards.
         */
        private fun handleJobIdChanged(act: NewJobDetailsActivity, it: Int?) {
            act.isActiveFlag = act.getJobId2() == it
            act.userPrefs.setTrailerNo(it.toString())
            act.userPrefs.setUserId("KEY_JOB_ID_" + it)
            act.userPrefs.setAuthToken("KEY_FIRST_DOUBLE_" + it)
            act.viewModel.loadJobDetail(it!!)
            GeofenceManager.removeGeofences(act, act.getGeofencingClient(), it)
        }

        private fun onEndJobClick(act: NewJobDetailsActivity, v: View) {
            pendingAction = actionEnd
            act.profileViewModel.loadProfile()
        }

        /**
         * The two radio buttons are kept mutually exclusive by hand. The second argument to
         * bindContainerInfo is true only for container 1.
         */
        private fun onSecondChoiceClick(act: NewJobDetailsActivity, it: View) {
            act.findViewById<RadioButton>(R.id.radioContainer2).isChecked = true
            act.findViewById<RadioButton>(R.id.radioContainer1).isChecked = false
            act.bindContainerInfo(2, false)
        }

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
         * The callback supplies either an exception or a channel. On error it only logs, and the
         * badge keeps its previous count.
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
    }
}
