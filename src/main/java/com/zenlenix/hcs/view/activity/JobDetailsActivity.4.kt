package com.zenlenix.hcs.view.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.AutoCompleteTextView
import android.widget.RadioButton
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.LatLng
import com.zenlenix.hcs.entity.ContainerTypeEntity
import com.zenlenix.hcs.entity.ContainerTypeList
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.JobUpdateBody
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import app.common.DialogUtils
import chat.GroupChatFragment
import ui.weighing.inputs.ContainerCallback
import io.zenlenix.thailand.dms.prod.R
import app.chat.ContainerCollectionFragment
import javax.inject.Inject
import app.viewmodel.JobDetailViewModel
import app.ui.ext.disable
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.network.AppDependency

class JobDetailsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, ContainerCallback,
    GroupChatFragment.CloseChatListener, JobDetailContainerView.OnContainerActionListener,
    ContainerCollectionFragment.CollectionCallback {

    private val containerTypes: MutableList<ContainerTypeEntity> = ArrayList()
    private var filterReset = true
    private var containerSelected = false
    private var trailerNoInput: AutoCompleteTextView? = null
    private var buttonGroup: Group? = null
    private var errorText: TextView? = null
    private lateinit var viewModel: JobDetailViewModel
    private var hasContainerData = false
    private var isFlagSet = false
    private var labourData: List<ManifestContainerEntity> = emptyList()
    private var testContainerItems: List<ContainerTypeEntity> = emptyList()
    private var fromCoordinates = LatLng(0.0, 0.0)
    private var fromAddress: String? = ""
    private var deliveryLatLng = LatLng(0.0, 0.0)
    private var toAddress: String? = ""
    private val resultLauncher: ActivityResultLauncher<Intent>

    @Inject
    lateinit var appDependency: AppDependency

    companion object {
        /**
         * These live in the companion object, so every instance of this activity shares them.
         */
        private var canSubmit = false
        private var currentJobStatus: JobStatus? = null

        fun createIntent(context: Context, id: Int, fromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", id)
            intent.putExtra("EXT_FROM_DIALOG", fromDialog)
            // Building the intent also sets shouldRefresh as a side effect.
            shouldRefresh = true
            return intent
        }

        fun getInstance(): JobDetailsActivity = instance

        private fun onConfirmClick(activity: JobDetailsActivity, item: NewJobListItem, view: View) {
            activity.viewModel.setReminderPending(true)
            with(activity) { view.submitJobUpdate(2, item) }
        }

    }

    private fun showDirectionDialog(item: NewJobListItem) {
        // A null or empty warehouse/company name falls back to the raw location text.
        val locationFrom = item.locationFromWarehouseOrCompanyName?.takeIf { it.isNotEmpty() }
            ?: item.locationFrom
        val locationTo = item.locationToWarehouseOrCompanyName?.takeIf { it.isNotEmpty() }
            ?: item.locationTo

        val locations = when {

            !containerSelected -> arrayOf(
                locationFrom ?: "",
                locationTo ?: ""
            )


            // A delivery point of exactly (0.0, 0.0) counts as unset, so the job's own destination
            // is used instead.
            deliveryLatLng.latitude == 0.0 && deliveryLatLng.longitude == 0.0 -> arrayOf(
                fromAddress,
                locationTo ?: ""
            )


            else -> arrayOf(
                fromAddress,
                toAddress
            )
        }

        DialogUtils.showOptionsDialogWithNegative(
            this,
            getString(R.string.job_details_see_direction_messages),
            locations.filterNotNull().toTypedArray(),
            itemClickListener = { dialogInterface, i1 ->
                dialogInterface.dismiss()
                when (i1) {
                    0 -> {
                        if (!containerSelected) {
                            openDirections(
                                item.locationFrom ?: "",
                                item.locationFromLatitude,
                                item.locationFromLongitude
                            )
                        } else openDirections(fromAddress ?: "", fromCoordinates.latitude, fromCoordinates.longitude)
                    }

                    else -> {
                        if (containerSelected) {
                            if (deliveryLatLng.latitude == 0.0 && deliveryLatLng.longitude == 0.0) {
                                openDirections(
                                    item.locationTo ?: "",
                                    item.locationToLatitude,
                                    item.locationToLongitude
                                )
                            } else {
                                openDirections(
                                    toAddress ?: "",
                                    deliveryLatLng.latitude,
                                    deliveryLatLng.longitude
                                )
                            }
                        } else {
                            openDirections(
                                item.locationTo ?: "",
                                item.locationToLatitude,
                                item.locationToLongitude
                            )
                        }
                    }
                }
            },
            negativeButtonTitle = getString(R.string.action_cancel),
            negativeButtonClickListener = { dialogInterface, i ->
                dismissDialog(
                    dialogInterface,
                    i
                )
            },
        )
    }

    private fun updateButtonStates(item: NewJobListItem) {
        // Either the status enum or the "Ongoing" label enables this path. `or` evaluates both
        // sides; it does not short-circuit.
        if ((item.status == JobStatus.OnGoing) or (item.jobStatusLabel == "Ongoing")) {
            val isTTrue = resolveTrailerShow(true)
            // This needs containers to be non-null and non-empty, and isBroadcastTripcard to be
            // non-null. Otherwise `!!` or the index throws.
            val container = item.containers!![0]
            if (item.isBroadcastTripcard!!) {
                // Broadcast trip cards need only the type/size and the container number. Other
                // jobs also need the seal number and tare weight.
                canSubmit =
                    !container.containerTypeAndSize.isNullOrEmpty() && !container.containerNumber.isNullOrEmpty()
                // With no trailer number entered, submit stays disabled whatever canSubmit says.
                if (!trailerNoInput?.text.isNullOrEmpty()) {
                    findViewById<AppCompatButton>(R.id.submitUpdateButton)?.isEnabled =
                        canSubmit
                    errorText?.hide()
                } else {
                    findViewById<AppCompatButton>(R.id.submitUpdateButton)?.disable()
                }
            } else {
                canSubmit = !container.containerTypeAndSize.isNullOrEmpty() &&
                        !container.containerNumber.isNullOrEmpty() &&
                        !container.sealNumber.isNullOrEmpty() &&
                        !container.tareWeight.isNullOrEmpty()
                if (!trailerNoInput?.text.isNullOrEmpty()) {
                    findViewById<AppCompatButton>(R.id.submitUpdateButton)?.isEnabled =
                        canSubmit
                    errorText?.hide()
                } else {
                    findViewById<AppCompatButton>(R.id.submitUpdateButton)?.disable()
                }

            }
            val endReqBtn = findViewById<AppCompatButton>(R.id.endButton)
            // On a double-mount job with m2 checked, both containers must be complete and the
            // trailer check must pass. The get(1) call needs a second container.
            endReqBtn?.isEnabled = if (findViewById<RadioButton>(R.id.m2).isChecked && item.isDoubleMount) {
                val isFirstComplete=isContainerComplete(item.containers?.get(0))
                val isSecondComplete=isContainerComplete(item.containers?.get(1))
                Log.d("Container_Info","container: $isFirstComplete"+","+isSecondComplete+",T:"+resolveTrailerShow(true))
                if (isFirstComplete&& isSecondComplete&& isTTrue) {
                    true
                } else {
                    false
                }
            } else {
                val isFirstComplete= isContainerComplete(item.containers?.get(0))
                Log.d("Container_Info","container: $isFirstComplete"+",T:"+ (isFirstComplete&&resolveTrailerShow(true)))
                if (isFirstComplete&& isTTrue) {
                    true
                } else {
                    false
                }
            }
        }

    }

    /**
     * Inside this View extension, findViewById searches the receiver view's subtree, not the whole
     * activity.
     */
    private fun View.submitJobUpdate( i1: Int, item: NewJobListItem) {
        val reminderBody = findViewById<TextView>(R.id.tvSelectCollectError)
        reminderBody.hide()
        filterReset = true
        hasContainerData = true
        userManager.updateJobStatus(jobId.toString(), i1)
        this.observeContainerTypes( i1, item)

    }

    private fun setupEndButtons(item: NewJobListItem) {
        val inflatedView = findViewById<View>(R.id.inflatedSubmitButton)
        // If a NullPointerException is thrown while wiring the buttons, it is printed and the
        // remaining listeners are left unset.
        try {
            if (item.status == JobStatus.OnGoing || item.jobStatusLabel == "Ongoing") {
                inflatedView?.makeVisible()
                // The stub is inflated only when the view is not there yet. On later calls the
                // existing view is just shown.
                if (inflatedView == null) {
                    findViewById<ViewStub>(R.id.messagingReminder).run {
                        layoutResource =
                            R.layout.include_job_details_end_button
                        inflate()
                    }

                }
                findViewById<AppCompatTextView>(R.id.advancedMessageBox)?.setOnClickListener {
                    // Opening chat clears the pending reminder. onConfirmClick sets it before
                    // submitting status 2.
                    viewModel.setReminderPending(false)
                    showChatFragment2()
                }
                findViewById<AppCompatButton>(R.id.endButton)?.setOnClickListener {
                    onJobDetailsClicked(this, item, it)
                }

                findViewById<AppCompatButton>(R.id.submitUpdateButton)?.setOnClickListener {
                    filterReset = true
                    trackTripCardClick(item)
                    Log.d("Filter", "First: ${userManager.isDoubleMount()}")
                    // This log line calls saveContainerDetails itself. It therefore runs on every
                    // click, and a second time when resolveTrailerShow(true) is true.
                    Log.d("Filter", "First: ${saveContainerDetails(item)}")
                    if (resolveTrailerShow(true)) saveContainerDetails(item)
                }
            }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }
    }

    private fun showUpdateError(s1: String?) {
        DialogUtils.createAlertDialogWithMessage(
            this,
            getString(R.string.job_details_cant_update_dialog_title), s1,
            R.string.action_okay,
            DialogInterface.OnClickListener { dialogInterface, i ->
                dismissConfirmation(
                    dialogInterface,
                    i
                )
            })
    }

    private fun View.observeContainerTypes( i1: Int, item: NewJobListItem) {
        findViewById<JobDetailContainerView>(R.id.containerViews).setContainerItemsEventListener(this@JobDetailsActivity)
        viewModel.containerTypeResult.observe(this@JobDetailsActivity) { result: ViewModelResponse ->
            if (Status.SUCCESS == result.status) {
                // The list is cleared first, so each successful result replaces the earlier types
                // instead of appending to them.
                containerTypes.clear()
                // Mode 1 limits the types to double-mount types only when the user is double
                // mount. Every other mode always limits them.
                if (i1 ==1) {
                    if (userManager.isDoubleMount()) {
                        (result.data as ContainerTypeList?)?.containers?.filter { it.isForDoubleMount }?.let {
                            containerTypes.addAll(it)
                        }
                    } else {
                        (result.data as ContainerTypeList?)?.containers?.let { containerTypes.addAll(it) }
                    }
                } else {
                    (result.data as ContainerTypeList?)?.containers?.filter { it.isForDoubleMount }?.let { containerTypes.addAll(it) }
                }
                // This points at the same list object, so a later clear() also empties
                // testContainerItems.
                testContainerItems = containerTypes
                this.findViewById<JobDetailContainerView>(R.id.containerViews).run {
                    setContainerItemsEventListener(this@JobDetailsActivity)
                    setContainers(
                        i1,
                        containerTypes,
                        labourData,
                        item,
                        this@JobDetailsActivity
                    )
                }
            }
        }
        // This runs once per call, outside the observer, so later results do not re-evaluate the
        // buttons.
        updateButtonStates(item)
    }

    /**
     * Picks which container type id to send for container i1. The user's entry wins when the
     * picker is visible, when i1 is past a one-container job, or when the stored id is 0 or -1.
     * Example: a two-container job, picker hidden, stored id 5 gives 5.
     */
    private fun resolveContainerType(
        jobBody: JobUpdateBody, jobDetails: NewJobListItem, i1: Int
    ): Int {
        val containerDetailView = this.findViewById<JobDetailContainerView>(R.id.containerViews)
        val container = containerDetailView.jobUpdateView[i1].containerType
        return if (container?.visibility == View.VISIBLE) {
            jobBody.containerType
        } else if (jobDetails.containers?.size == 1 && i1 != 0) {
            jobBody.containerType
        } else if (jobDetails.containers?.get(i1)?.containerTypeAndSizeId == 0 || jobDetails.containers?.get(
                i1
            )?.containerTypeAndSizeId == -1
        ) {
            jobBody.containerType
        } else {
            // Reaching this line requires containers to be non-null, contain index i1, and hold a
            // non-null id.
            jobDetails.containers!![i1].containerTypeAndSizeId!!
        }
    }

}
