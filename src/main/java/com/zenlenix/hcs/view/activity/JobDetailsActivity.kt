/*
 * Shows a single job, identified by the "EXT_JOB_ID" extra. The screen lets the driver
 * acknowledge, start and end the job. While the job is ongoing, it also collects container, seal,
 * tare weight and trailer input and submits it. onCreate builds the JobDetailViewModel and calls
 * observeViewModel, whose observers feed job results into bindJobDetails. bindJobDetails stores
 * fetchedJobDetails and inflates the ViewStub layouts that match the job status. User input flows
 * through the resolve* helpers, or through saveContainerDetails, into viewModel.updateJob, and
 * containerUpdateResult reports the outcome. Static fields in the companion object and instance
 * flags such as filterReset, autoFill and hasContainerData are shared across these methods.
 * Together they decide whether a back press prompts to save. Any method that reads the lateinit
 * fetchedJobDetails must run after the first job has been bound.
 */
package com.zenlenix.hcs.view.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.RadioButton
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.chat.ContainerCollectionFragment
import app.chat.JobListFragment
import app.network.JobListLoader
import app.network.LocalDataSource
import app.network.UserPrefs
import com.google.android.gms.location.GeofencingClient
import app.viewmodel.JobDetailViewModel
import chat.GroupChatFragment
import com.google.android.gms.maps.model.LatLng
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.BroadcastInfo
import com.zenlenix.hcs.entity.ContainerTypeEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.request.JobAttachmentRequest
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.ContainerInfoView
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import java.util.ArrayList
import javax.inject.Inject
import kotlin.UninitializedPropertyAccessException
import ui.weighing.inputs.ContainerCallback
import android.os.Build
import android.text.Html
import com.zenlenix.hcs.entity.ContainerNumberEntity
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBirdException
import app.ui.ext.enable
import app.ui.ext.hide
import app.ui.ext.makeVisible
import io.zenlenix.thailand.dms.prod.R
import kotlinx.android.synthetic.main.activity_job_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import android.content.ActivityNotFoundException
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.ViewStub
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.zenlenix.hcs.entity.OrderValidate
import app.ui.ext.enable
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.chat.DeliveryFragment
import io.zenlenix.thailand.dms.prod.R.id as ViewIds
import span.CustomTypefaceSpan
import java.util.Locale
import android.content.DialogInterface
import com.zenlenix.hcs.entity.ContainerTypeList
import com.zenlenix.hcs.entity.JobUpdateBody
import com.zenlenix.hcs.entity.ViewModelResponse
import app.common.DialogUtils
import app.ui.ext.disable
import app.ui.ext.hide
import app.ui.ext.makeVisible
import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.ext.disable
import android.widget.RelativeLayout
import com.zenlenix.hcs.entity.JobUpdateEntity
import app.common.BuddhistDateFormatter
import app.util.DateUtil
import android.text.Editable
import android.text.InputFilter
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageView
import app.common.SimpleTextWatcher
import app.ui.ext.disable
import android.widget.EditText
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import app.common.GeofenceManager
import app.util3.AnalyticsTracker
import com.google.gson.Gson
import com.zenlenix.hcs.entity.ServerErrorBody
import dagger.hilt.android.AndroidEntryPoint
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import android.Manifest
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.ui.widget.ChatBadgeNumberView
import app.util3.PermissionChecker
import app.ui.ext.getOrCreateArguments
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import com.bumptech.glide.Glide
import app.viewmodel.ConnectivityLiveData
import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.network.ReceiverRegistrar
import app.permission.handlePermissionsResult
import keyboard.KeyboardVisibility
import kotlinx.android.synthetic.main.activity_job_details_new.*
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Job details screen.
 */
@AndroidEntryPoint
class JobDetailsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, ContainerCallback,
    GroupChatFragment.CloseChatListener, JobDetailContainerView.OnContainerActionListener, ContainerCollectionFragment.CollectionCallback {

    /**
     * Companion fields are static, so they outlive each activity instance and are shared by every
     * instance. instance is set in onCreate. It is cleared in onDestroy only while it still points
     * at the activity being destroyed.
     */
    companion object {
        private var instance: JobDetailsActivity? = null

        /**
         * Written by updateButtonStates from the stored container fields. Read by the trailer
         * TextWatcher, which uses it as the enabled state of btnUpdate whenever the trailer input
         * holds non-blank text.
         */
        private var canSubmit = false

        /**
         * Copied from the job in bindJobDetails only when the job's flag is non-null. A job with a
         * null flag therefore keeps the previous job's value. The value is handed to
         * ContainerCollectionFragment as isBroadcastJob.
         */
        private var broadcastTripcard: Boolean = false

        private var allJobs: List<NewJobListItem> = emptyList()

        private var firstLoad = true

        /**
         * Puts the job id and from-dialog flag under the same literal keys that getJobId and
         * isFromDialog read back.
         */
        fun createIntent(context: Context, id: Int, isFromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", id)
            intent.putExtra("EXT_FROM_DIALOG", isFromDialog)
            firstLoad = true
            return intent
        }

        // Shared companion state for job details
        private var jobStatus: JobStatus? = null

        /**
         * Holds the status of the bound job, set in bindJobDetails and again when jobStatusResult
         * reports ACKNOWLEDGED. onTripCardClick switches on it to pick the main button's action.
         */
        private var currentJobStatus: JobStatus? = null
        private var jobDetailsActivity: JobDetailsActivity? = null

        private var shouldRefresh: Boolean = true

        /**
         * Returns the live activity, or null once it has been destroyed and no newer instance has
         * replaced it.
         */
        fun getInstance(): JobDetailsActivity? = instance

        /**
         * Marks a reminder as pending, then records mounting position 2 through the View extension
         * submitJobUpdate. The with block is needed because that extension is a member of the
         * activity and is only callable with the activity as receiver.
         */
        private fun onConfirmClick(activity: JobDetailsActivity, item: NewJobListItem, view: View) {
            activity.viewModel.setReminderPending(true)
            with(activity) { view.submitJobUpdate(2, item) }
        }

        private const val EXT_JOB_ID = "EXT_JOB_ID"
        private const val EXT_FROM_DIALOG = "EXT_FROM_DIALOG"

        private var jobList: List<NewJobListItem> = emptyList()

        /**
         * Builds the same extras as createIntent. The only difference is that it sets
         * shouldRefresh instead of firstLoad.
         */
        fun newIntent(context: Context, id: Int, fromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", id)
            intent.putExtra("EXT_FROM_DIALOG", fromDialog)
            shouldRefresh = true
            return intent
        }

        fun currentInstance(): JobDetailsActivity? = getInstance()

        fun current(): JobDetailsActivity? = instance

        /**
         * Callback for activityLauncher, which openAttachments uses for the attachment list
         * screen. On RESULT_OK it passes request code 1155, so handleAttachmentResult only clears
         * the reminder flag and returns.
         */
        private fun onTrailerResult(activity: JobDetailsActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK)
                activity.handleAttachmentResult(1155, result)
        }

        /**
         * Switches the trailer view back to input mode and restores the last trailer number.
         */
        private fun onResetClick(
            inflatedTrailerNumber: View,
            activity: JobDetailsActivity
        ) {
            // Switches the trailer block from its read-only label back to the editable input. The
            // hint text becomes the mandatory label when the driver must report the trailer.
            inflatedTrailerNumber.apply {
                findViewById<Group>(R.id.inputFieldGroup).makeVisible()
                findViewById<Group>(R.id.labelEditableGp).hide()
                findViewById<AppCompatTextView>(R.id.resetTrailer).text =
                    if (activity.driverToReportTrailer)
                        activity.getText(R.string.job_details_trailer_label_mandatory)
                    else activity.getString(R.string.job_details_trailer_label)

                // containerNo holds the last trailer number shown in the label, as set by
                // bindTrailerField and updateTrailerField. Putting it back into the input restores
                // the value that was there before editing.
                findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput).setText(activity.containerNo)
            }
        }

        private fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        /**
         * Handler for the end button. It only opens the confirmation dialog; the job is ended from
         * onEndJobConfirmed when the driver answers yes.
         */
        private fun onJobDetailsClicked(activity: JobDetailsActivity, jobDetails: NewJobListItem, view: View?) {
            activity.showEndJobConfirmation(jobDetails.id)
        }

        private fun dismissConfirmation(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        private fun dismissPrompt(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        /**
         * Used as the filter of the trailer text stream, so an empty field never triggers a
         * trailer search.
         */
        private fun hasText(charSequence: CharSequence): Boolean = charSequence.length > 0

        // Errors of the text change stream are ignored
        private fun ignoreTextError(e: Throwable) {
        }
    }

    /**
     * Computed at the end of applyContainerFilter. updateButtonState uses it as the enabled state
     * of the start button when the screen was opened from a dialog or starting is allowed.
     */
    private var hasSavedSelection: Boolean = false
    /**
     * Set from each container in bindTrailerField. The last container iterated decides the value,
     * which onResetClick and updateTrailerField then read.
     */
    private var driverToReportTrailer: Boolean = false
    /**
     * True after bindContainer picks a manifest container, false after onReset.
     * showDirectionDialog uses it to choose between the job's own addresses and the selected
     * container's addresses.
     */
    private var containerSelected: Boolean = false
    /**
     * Set through setIsHidden. In the save dialog of a job that is not container-type, validation
     * and submission run only when this or buttonsEnabled is true.
     */
    private var hasTrailer: Boolean = false
    private var hasSeal: Boolean = false
    /**
     * Recomputed by updateCanExit right before handleBackPress reads it. When false, an ongoing
     * job's screen finishes without offering the save dialog.
     */
    private var autoFill: Boolean = false
    /**
     * Reflects whether the last attachments result contained image attachments; it is set in
     * updateAttachments.
     */
    private var hasAttachments: Boolean = false

    private lateinit var analytics: MixpanelAPI

    @Inject
    lateinit var receiverRegistrar: ReceiverRegistrar

    @Inject
    lateinit var jobListLoader: JobListLoader

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var preferences: UserPrefs

    @Inject
    lateinit var localDataSource: LocalDataSource
    @Inject
    lateinit var geofencingClient2: GeofencingClient

    /**
     * Set when the chat badge is tapped, before the chat fragment is shown.
     */
    private var chatOpened: Boolean = false

    /**
     * Tracks the focus of the trailer input. onTrailerListLoaded opens the suggestion dropdown
     * only while the field is focused.
     */
    private var hasSearchFocus: Boolean = false

    /**
     * This field and the trailer views below are assigned in bindTrailerField for jobs that are
     * not ended. They stay null before that and for ended jobs, which is why every reader uses
     * safe calls or null checks.
     */
    private var trailerNoInput: AutoCompleteTextView? = null
    /**
     * Disposed before each new subscription in bindTrailerField and again in onDestroy, so a
     * rebind never leaves two search streams running.
     */
    private var trailerSearchDisposable: Disposable? = null
    /**
     * Kept so that a rebind can remove the previous watcher before adding a new one. Without this,
     * the input would collect one extra watcher per job reload.
     */
    private var trailerTextWatcher: SimpleTextWatcher? = null
    private var trailerLabel: TextView? = null
    private var buttonGroup : Group? = null
    private var editTrailerGroup : Group? = null
    private var errorText: TextView? = null
    private var dateText: TextView? = null

    /**
     * Assigned at the start of bindJobDetails. Any read before the first successful job load
     * throws UninitializedPropertyAccessException, which several callers catch, while
     * handleBackPress checks isInitialized instead.
     */
    private lateinit var fetchedJobDetails: NewJobListItem
    private var trailerAdapter: ArrayAdapter<String>? = null
    /**
     * Backs the trailer suggestion adapters. onTrailerListLoaded replaces its contents with the
     * latest search result.
     */
    private var trailerNumbers = ArrayList<String>()


    private lateinit var viewModel: JobDetailViewModel

    /**
     * Set to true by the back paths. showSaveDialog then validates and submits non-container-type
     * jobs and resets it to false.
     */
    private var buttonsEnabled: Boolean = false
    /**
     * True once a mounting position has been chosen or restored. handleBackPress offers the save
     * dialog for a container-type job with unsaved edits only while this is true.
     */
    private var hasContainerData: Boolean = false

    /**
     * Memo table for findViewCached. Views stay cached for the activity's lifetime. Ids that are
     * not found are not stored, so a later lookup can find a view once its stub has been inflated.
     */
    var viewCache : MutableMap<Int, View> = mutableMapOf()
    /**
     * Cleared and refilled on each successful container type result, then handed to
     * JobDetailContainerView.setContainers.
     */
    private val containerTypes = mutableListOf<ContainerTypeEntity>()
    /**
     * Manifest containers from containerResult, replaced by an empty list when that load fails.
     * They are passed to the container views so the driver can pick from them.
     */
    private var manifestContainers: List<ManifestContainerEntity> = emptyList()
    /**
     * Filled by onJobListLoaded, but the observer exists only when the screen was opened from a
     * dialog or starting is allowed. Otherwise the list stays empty. With an empty list,
     * updateCanExit sets autoFill to true and applyContainerFilter takes its no-ongoing branch.
     */
    private var jobList: List<NewJobListItem> = emptyList()
    private var containerTypeItems: List<ContainerTypeEntity> =
        emptyList()
    /**
     * Holds the trailer number currently shown in the trailer label, or an empty string. It is
     * passed as trailerNo to ContainerCollectionFragment and restored by onResetClick.
     */
    private var containerNo: String = ""

    /**
     * (0.0, 0.0) marks that no container origin has been selected. bindContainer sets real
     * coordinates and onReset restores the marker.
     */
    private var fromCoordinates = LatLng(0.0, 0.0)

    private var fromAddress: String = ""
    /**
     * showDirectionDialog treats (0.0, 0.0) as "no delivery point chosen" and falls back to the
     * job's own destination.
     */
    private var deliveryLatLng = LatLng(0.0, 0.0)
    private var toAddress: String = ""
    /**
     * True while there are no unsaved edits. The trailer TextWatcher sets it to false through
     * setShouldShowDialog(false). Choosing a mounting position, tapping submit, or confirming the
     * save dialog sets it back to true. handleBackPress prompts to save only when it is false.
     */
    private var filterReset: Boolean = true

    private var isReadOnly :Boolean = true

    private val logTag: String = "TrackValidation"

    /**
     * Toolbar back arrow. Setting buttonsEnabled first lets the save dialog's confirm path
     * validate and submit for jobs that are not container-type.
     */
    private fun onBackClicked(view: View) {
        buttonsEnabled = true
        handleBackPress()
    }

    /**
     * Decides autoFill for handleBackPress. Container-type jobs with exactly two ongoing jobs
     * derive it from the first radio button when signed in. Otherwise it comes from the stored
     * OrderValidate, being false when that entry is a double for another job or has a sequence
     * other than 1. Example: a stored entry with jobId 7, isDouble true and sequence 1, viewed
     * from job 8, gives false.
     */
    private fun updateCanExit(item: NewJobListItem) {
        item.let {
            if (it.isDriverToReportContainerType) {
                try {

                    val onGoingList = arrayListOf<NewJobListItem>()

                    // Iterate through the list to find matching OnGoing items
                    jobList.forEach { item ->
                        if (item.status == JobStatus.OnGoing) onGoingList.add(item)
                    }

                    // Exactly two ongoing jobs is the only count that takes the double-job checks.
                    // Zero, one, or three or more ongoing jobs set autoFill to true.
                    if (onGoingList.size == 2) {
                        if (userManager.isSignedIn()) {
                            val firstRadio =
                                findViewCached(ResourceIds.jobSelectionRadio) as RadioButton
                            autoFill = !firstRadio.isChecked
                        } else {
                            val dblMountInfo = userManager.getOrderValidate()
                            // A missing OrderValidate, or one that is not a double, yields true. A
                            // double yields true only when it names this job and sequence 1.
                            autoFill = !(dblMountInfo != null && dblMountInfo.isDouble &&
                                    (dblMountInfo.jobId != getJobId() || dblMountInfo.sequence != 1))
                        }

                    } else autoFill = true

                } catch (e: NullPointerException) {
                    // On either caught exception autoFill keeps whatever value it had from the
                    // previous call.
                    Log.d(logTag, "Back press: null pointer")
                    e.printStackTrace()
                } catch (e: IndexOutOfBoundsException) {
                    Log.d(logTag, "Back press: index out of bound ")
                    e.printStackTrace()
                }
            } else autoFill = true
        }
    }

    /**
     * Main trip card button. Broadcasted and Sent jobs are acknowledged with the matching Status.
     * Acknowledged jobs start only when userManager.hasOrders() is true; otherwise the shift-off
     * dialog is shown. Other statuses just log. Both actions read fetchedJobDetails, so a job must
     * already be bound.
     */
    private fun onTripCardClick(view: View) {
        when (currentJobStatus) {
            JobStatus.Broadcasted -> {
                acknowledgeJob(fetchedJobDetails, Status.BROADCAST)
            }

            JobStatus.Sent -> {
                acknowledgeJob(fetchedJobDetails, Status.SENT)
            }

            JobStatus.Acknowledged -> {
                Log.i(logTag, "shift status -> " + userManager.hasOrders())
                if (userManager.hasOrders()) {
                    onTripcardClick(fetchedJobDetails)
                } else {
                    showShiftOffDialog()
                }
            }

            else -> Log.i(logTag, "status ->>> Out of Job State")
        }
    }


    /**
     * Submit path for jobs that are not container-type, reached from validateAllInput. Only the
     * first container is used. For each reported field, a visible input wins, then a stored
     * non-empty value, then the input's current value. A field the driver does not report is taken
     * from the stored container.
     */
    private fun submitContainerInput(item: NewJobListItem) {
        try {
            val containerNo: String? =
                if (item.containers!![0].isDriverToReportContainerNumber) {
                    val editTextContainerNo =
                        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).getEditingContainerView()[0].numberInput
                    if (editTextContainerNo?.isVisible == true) {
                        findViewCached(ResourceIds.containerInfoView)
                            .let { (it as ContainerInfoView).getEditingContainerNo()[0].containerNo ?: "" }
                    }else if (!item.containers!![0].containerNumber.isNullOrEmpty()) {
                        item.containers!![0].containerNumber ?: ""
                    }else {
                        findViewCached(ResourceIds.containerInfoView)
                            .let { (it as ContainerInfoView).getEditingContainerNo()[0].containerNo ?: "" }
                    }

                } else {
                    item.containers!![0].containerNumber
                }

            // The same visible-input, then stored, then input order as the container number,
            // applied to the seal number.
            val sealNo = run {
                if (item.containers!![0].isDriverToReportSealNumber) {
                    val editTextSealNo =
                        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).getEditingSerialView()[0].sealInput
                    if (editTextSealNo?.isVisible == true) {
                        findViewCached(ResourceIds.containerInfoView)
                            .let { (it as ContainerInfoView).getEditingSerialNo()[0].serialNo ?: "" }
                    } else {
                        if (!item.containers!![0].sealNumber.isNullOrEmpty()) {
                            item.containers!![0].sealNumber ?: ""
                        } else {
                            findViewCached(ResourceIds.containerInfoView)
                                .let { (it as ContainerInfoView).getEditingSerialNo()[0].serialNo ?: "" }
                        }
                    }

                } else {
                    item.containers!![0].sealNumber ?: ""
                }
            }
            // For tare weight, a stored value that is empty or exactly "0" counts as missing.
            // Example: stored "0" with the input hidden reads the editing value from
            // ContainerInfoView, and parseTareWeight turns "" into 0.
            var tareWeight2 = 0
            run {
                if (item.containers!![0].isDriverToReportTareWeight) {
                    val editTextTareWeight =
                        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).getEditingTareWeightView()[0].tareWeightInput
                    if (editTextTareWeight?.isVisible == true) {
                        tareWeight2 = (findViewCached(ResourceIds.containerInfoView)
                            .let { (it as ContainerInfoView).getEditingTareWeight()[0].tareWeight }.let {
                                parseTareWeight(it)
                            })
                    } else {
                        if (item.containers!![0].tareWeight.isNullOrEmpty() || (item.containers?.get(0)?.tareWeight?.trim() == "0")) {
                            tareWeight2 = findViewCached(ResourceIds.containerInfoView)
                                .let { (it as ContainerInfoView).getEditingTareWeight()[0].tareWeight }.let {
                                    parseTareWeight(it)
                                }
                        } else {
                            tareWeight2 = parseTareWeight(item.containers!![0].tareWeight)
                        }
                    }

                } else {
                    tareWeight2 = parseTareWeight(item.containers!![0].tareWeight)
                }

            }
            // A visible trailer input always wins. When it is hidden, a stored trailer number is
            // preferred and the input text is the last fallback.
            val trailerNo = run {
                if (trailerNoInput?.isVisible == true) {
                    "${trailerNoInput?.text}"
                } else {
                    if (!item.containers!![0].trailerNo.isNullOrEmpty()) {
                        item.containers!![0].trailerNo ?: ""
                    } else {
                        "${trailerNoInput?.text}"
                    }
                }
            }
            android.util.Log.d("input_single", "c:$containerNo,s:$sealNo,t:$tareWeight2")

            // Positional call. Container type arguments are literal 0s, and the remaining
            // second-container slots are empty strings, 0 or null, because this path collects a
            // single container.
            viewModel.updateJob(
                item.id,
                item.isDoubleMount,
                0,
                containerNo,
                0,
                "",
                trailerNo,
                "",
                sealNo,
                "",
                tareWeight2,
                0,
                null,
                null,
                item.containers!![0].containerContentType,
                null
            )
        }catch (e: IndexOutOfBoundsException){
            e.printStackTrace()
        }
    }


    /**
     * Ongoing job: if autoFill is false, or nothing is unsaved (filterReset true), it finishes. A
     * container-type job with unsaved edits prompts only when a mounting position exists
     * (hasContainerData). A non-container-type job with unsaved edits always prompts. Any other
     * job finishes after optionally reporting broadcast state to the job list.
     */
    private fun handleBackPress() {
        // check in save state
        if (this::fetchedJobDetails.isInitialized) {
            // fetchedJobDetails is only read after the isInitialized check, so a back press before
            // the first load skips straight to the non-ongoing path.
            if (JobStatus.OnGoing == fetchedJobDetails.status) {
                updateCanExit(fetchedJobDetails)
                if (autoFill) {
                    if (!filterReset) {
                        if (fetchedJobDetails.isDriverToReportContainerType) {
                            if (hasContainerData) {
                                showSaveDialog(this)
                                return
                            }
                            finish()
                            return
                        }
                        showSaveDialog(this)
                        return
                    }
                    finish()
                    return
                }
                finish()
                return
            }
        }

        // we are not in an active job. just end the activity
        // return to previous screen
        if (isFromDialog()) {
            // Reports to JobListFragment whether this screen was opened for a broadcast job, taken
            // from the "EXT_IS_BROADCAST" extra, with the acknowledged part of BroadcastInfo set
            // to false.
            val boradcastInfo = BroadcastInfo(isBroadcast(), false)
            val status = Pair(isFromDialog(), boradcastInfo)
            try {
                JobListFragment.instance?.broadcastState = status
            } catch (e: UninitializedPropertyAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        finish()
    }

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity reaches STARTED. openAttachments launches it, and results go to
     * onTrailerResult.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onTrailerResult(this, it)
    }

    private val CAMERA_PERMISSION = arrayOf(
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    private val STORAGE_PERMISSION = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    /**
     * Image attachments from the last attachments result. attachmentRequests mirrors them as
     * request objects, which openAttachments serialises to JSON for the attachment list screen.
     */
    private var attachments = arrayListOf<AttachmentEntity>()
    private var attachmentRequests = arrayListOf<JobAttachmentRequest>()

    /**
     * Launched by onAttachmentClicked for the take-photo and choose-file flows. Its RESULT_OK
     * results reach handleAttachmentResult with code 1155.
     */
    private val attachmentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onAttachmentResult(it)
    }

    /**
     * Alias for trailerNoInput used by the container-type submit path.
     */
    private val edt_trailerNo: AutoCompleteTextView? get() = trailerNoInput


    /**
     * Submit path for container-type jobs, run after validateAllInput passes. One entry in the
     * container view's update list sends a single-mount update. More entries send a double-mount
     * update, where index 0 fills container 1 and every later index overwrites container 2. An
     * empty list routes through onBackPressed instead.
     */
    private fun submitJobUpdate(jobDetails: NewJobListItem) {
        try {
            // getUpdateJob returns one JobUpdateBody per editable container block currently shown
            // in JobDetailContainerView.
            val updateJobs = view_JobDetails_ContainerView.getUpdateJob

            if (updateJobs.size == 1) {
                Log.d("updateJobsize__", "size: " + updateJobs.size)
                var cont1Type = -1
                var cont1No = ""
                var cont1SealNo = ""
                var trailerNo = ""
                var damagedTare = 0


                for ((index, job) in updateJobs.withIndex()) {
                    if (index == 0) {
                        cont1Type = resolveContainerType(
                            jobBody = job,
                            jobDetails,
                            index
                        )
                        cont1No =
                            resolveContainerNumber(
                                job,
                                jobDetails,
                                index
                            )
                        cont1SealNo = resolveSealNumber(
                            job,
                            jobDetails,
                            index
                        )
                        damagedTare = resolveTareWeight(
                            job,
                            jobDetails,
                            index
                        )
                    }
                }

                // A visible trailer input wins. Otherwise the stored trailer number of the first
                // container is used, with the input text as the fallback.
                trailerNo = if (edt_trailerNo != null && edt_trailerNo!!.isVisible) {
                    edt_trailerNo?.text.toString()
                } else {
                    if (jobDetails.containers!![0].trailerNo.isNullOrEmpty()) {
                        edt_trailerNo?.text.toString()
                    } else {
                        jobDetails.containers!![0].trailerNo ?: ""
                    }
                }

                viewModel.updateJob(
                    jobId = jobDetails.id,
                    isDouble = false,
                    containerType1 = cont1Type,
                    containerNo1 = cont1No,
                    containerType2 = -1,
                    containerNo2 = "",
                    trailerNo1 = trailerNo,
                    trailerNo2 = "",
                    sealNo1 = cont1SealNo,
                    sealNo2 = "",

                    tareWeight1 = damagedTare,
                    tareWeight2 = 0,

                    isContainer1SuggestionFoundAndNotAccept = null,
                    isContainer2SuggestionFoundAndNotAccept = null,
                    containerContentType1 = jobDetails.containers!![0].containerContentType,
                    containerContentType2 = null,

                    )

            } else {
                if (updateJobs.size > 0) {
                    Log.d("updateJobsize__", "size: " + updateJobs.size)
                    var cont1Type = -1
                    var cont1No = ""
                    var cont2Type = -1
                    var cont2No = ""
                    var cont1SealNo = ""
                    var cont2SealNo = ""
                    var trailerNo = ""
                    var trailerNo1 = ""
                    var damagedTare = 0
                    var damagedTare2 = 0


                    // With three or more entries, the last entry's values end up in the container
                    // 2 fields.
                    for ((index, job) in updateJobs.withIndex()) {
                        if (index == 0) {
                            cont1Type = resolveContainerType(
                                jobBody = job,
                                jobDetails,
                                index
                            )
                            cont1No =
                                resolveContainerNumber(
                                    job,
                                    jobDetails,
                                    index
                                )
                            cont1SealNo = resolveSealNumber(
                                job,
                                jobDetails,
                                index
                            )
                            damagedTare = resolveTareWeight(
                                job,
                                jobDetails,
                                index
                            )
                        } else {
                            cont2No =
                                resolveContainerNumber(
                                    job,
                                    jobDetails,
                                    index
                                )
                            cont2Type = resolveContainerType(
                                jobBody = job,
                                jobDetails,
                                index
                            )
                            cont2SealNo = resolveSealNumber(
                                job,
                                jobDetails,
                                index
                            )
                            damagedTare2 = resolveTareWeight(
                                job,
                                jobDetails,
                                index
                            )
                        }
                    }

                    trailerNo = if (edt_trailerNo != null && edt_trailerNo!!.isVisible) {
                        edt_trailerNo?.text.toString()
                    } else {
                        if (jobDetails.containers!![0].trailerNo.isNullOrEmpty()) {
                            edt_trailerNo?.text.toString()
                        } else {
                            jobDetails.containers!![0].trailerNo ?: ""
                        }
                    }

                    // For a double-mount job, container 2's trailer follows the same rule using
                    // containers[1]. When the job is not double-mount, the input text is sent for
                    // container 2 as well.
                    if (jobDetails.isDoubleMount) {
                        trailerNo1 = if (edt_trailerNo != null && edt_trailerNo!!.isVisible) {
                            edt_trailerNo?.text.toString()
                        } else {
                            if (jobDetails.containers!![1].trailerNo.isNullOrEmpty()) {
                                edt_trailerNo?.text.toString()
                            } else {
                                jobDetails.containers!![1].trailerNo ?: ""
                            }
                        }
                    } else {
                        trailerNo1 = edt_trailerNo?.text.toString()
                    }

                    viewModel.updateJob(
                        jobId = jobDetails.id,
                        isDouble = true,
                        containerType1 = cont1Type,
                        containerNo1 = cont1No,
                        containerType2 = cont2Type,
                        containerNo2 = cont2No,
                        trailerNo1 = trailerNo,
                        trailerNo2 = trailerNo1,
                        sealNo1 = cont1SealNo,
                        sealNo2 = cont2SealNo,

                        tareWeight1 = damagedTare,
                        tareWeight2 = damagedTare2,

                        isContainer1SuggestionFoundAndNotAccept = null,
                        isContainer2SuggestionFoundAndNotAccept = null,
                        containerContentType1 = jobDetails.containers!![0].containerContentType,
                        containerContentType2 = jobDetails.containers!![1].containerContentType,

                        )
                } else {
                    // No editable container blocks means there is nothing to submit, so the screen
                    // goes through normal back handling, which may finish it.
                    onBackPressed()
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the origin: the company or warehouse name in the main text with the address in the
     * secondary line, or only the address in the main text when there is no name. From API 24 on,
     * the two-argument Html.fromHtml with compact mode is used. Older devices use the
     * single-argument form.
     */
    private fun showFromLocation(from: String?, to: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (from.isNullOrEmpty()) {
                tvLocationFromAddress.hide()
                job_details_drop_location_txt.text =
                    Html.fromHtml(to ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvLocationFromAddress.makeVisible()
                job_details_drop_location_txt.text =
                    Html.fromHtml(from, Html.FROM_HTML_MODE_COMPACT)
                tvLocationFromAddress.text =
                    Html.fromHtml(to ?: "", Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            if (from.isNullOrEmpty()) {
                tvLocationFromAddress.hide()
                job_details_drop_location_txt.text = Html.fromHtml(to ?: "")
            } else {
                tvLocationFromAddress.makeVisible()
                job_details_drop_location_txt.text = Html.fromHtml(from)
                tvLocationFromAddress.text = Html.fromHtml(to ?: "")
            }
        }
    }


    /**
     * Callback of GroupChannel.getChannel in onCreate. An error is only logged. On success, the
     * channel's unread count is shown on the chat badge.
     */
    private fun onJobChannelResult(channel: GroupChannel?, e: SendBirdException?) {
        if (e != null) {    // Error.
            Log.i("SendBirdException", "Job Detail Channel Error " + e.localizedMessage)
        } else {
            updateBadgeCount(channel!!.unreadMessageCount)
        }
    }

    /**
     * Container-type jobs run trailer and container view validation, then submit through
     * submitJobUpdate only when both pass. Other jobs check the trailer first, so its error
     * appears even when the container fields fail, and then submit through submitContainerInput.
     */
    private fun validateAllInput(jobDetails: NewJobListItem) {
        if (jobDetails.isDriverToReportContainerType) {
            CoroutineScope(Dispatchers.Main).launch {
                // Both async blocks run on the main dispatcher, so they execute one after the
                // other on the UI thread. The && awaits both results before deciding.
                val trailerResult = async { this@JobDetailsActivity.validateTrailer() }
                val editingViewResult =
                    async { this@JobDetailsActivity.validateEditingView() }
                val validation = trailerResult.await() && editingViewResult.await()
                Log.e("validate__ ", "validation: $validation")

                if (validation) {
                    submitJobUpdate(jobDetails)
                } else {
                    return@launch
                }
            }
        } else {
            val validateTrailer = resolveTrailerShow(true)
            val strTrailer = validateTrailer

            if (containerInfoView.validateAllFields(true)) {
                if (strTrailer) {
                    submitContainerInput(jobDetails)
                }
            }
        }

        // Runs as soon as the coroutine is launched, not after validation finishes. For
        // container-type jobs the button is re-enabled before the outcome is known.
        btn_upload_data?.enable()


    }

    /**
     * Same name-or-address layout as showFromLocation, applied to the destination views.
     */
    private fun showToLocation(from: String?, to: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (from.isNullOrEmpty()) {
                tvLocationToAddress.hide()
                job_details_pickup_location_txt.text =
                    Html.fromHtml(to ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvLocationToAddress.makeVisible()
                job_details_pickup_location_txt.text =
                    Html.fromHtml(from, Html.FROM_HTML_MODE_COMPACT)
                tvLocationToAddress.text =
                    Html.fromHtml(to ?: "", Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            if (from.isNullOrEmpty()) {
                tvLocationToAddress.hide()
                job_details_pickup_location_txt.text = Html.fromHtml(to ?: "")
            } else {
                tvLocationToAddress.makeVisible()
                job_details_pickup_location_txt.text = Html.fromHtml(from)
                tvLocationToAddress.text = Html.fromHtml(to ?: "")
            }
        }
    }

    /**
     * The chat container is made visible before the transaction. If no job has been bound yet,
     * reading fetchedJobDetails throws, and the exception is caught after that visibility change.
     */
    private fun showChatFragment() {
        flChatContainer.makeVisible()
        try {
            val fragment = GroupChatFragment.newInstanceWithJob(
                job = fetchedJobDetails,
                fromNotification = false,
                fromTruckAssignedPopUp = false
            )
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_bottom, 0)
                .replace(R.id.flChatContainer, fragment)
                .commit()
        } catch (exc: UninitializedPropertyAccessException) {
            exc.printStackTrace()
        }
    }

    /**
     * A container is complete when each field the driver must report has a value and the type and
     * size text is non-empty. A tare weight that parses to 0 counts as missing. A null container
     * is never complete, because its type and size reads as null. Example: seal required but empty
     * gives false even when everything else is filled.
     */
    private fun isContainerComplete(container: ContainerNumberEntity?): Boolean {
        var isCompleted = true
        if (container?.isDriverToReportContainerNumber == true && container.containerNumber.isNullOrEmpty()) {
            isCompleted = false
        }
        if (container?.isDriverToReportSealNumber == true && container.sealNumber.isNullOrEmpty()) {
            isCompleted = false
        }
        if (container?.isDriverToReportTareWeight == true && parseTareWeight(container.tareWeight) == 0) {
            isCompleted = false
        }
        if (container?.containerTypeAndSize.isNullOrEmpty()) {
            isCompleted = false
        }
        return isCompleted
    }

    private var isFromDialog = false

    /**
     * Opens the e-POD DeliveryFragment over the job layout, which showJobViews hides.
     * showJobLayout brings it back on back press. When the e-POD flow finishes, attachments are
     * reloaded 1500 ms later.
     */
    private fun showChatFragment2() {
        AnalyticsTracker.trackPageView(analytics, "e-pod")
        val mDeliveryFragment = DeliveryFragment.newInstance("JobDetail", getJobId(),
            object : DeliveryFragment.EpodListener {
                override fun onFinished() {
                    // Reload the attachments shortly after the e-POD flow finishes
                    Handler(Looper.getMainLooper()).postDelayed({
                        viewModel.loadAttachments(getJobId())
                    }, 1500)
                }
            })
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_from_bottom,
                R.anim.slide_out_to_bottom
            )
            .replace(R.id.flChatContainer, mDeliveryFragment)
            .commit()
        showJobViews()
    }

    private fun onDirectionClick(jobDetails: NewJobListItem) {
        AnalyticsTracker.trackEvent(analytics, "trip_click_see_directions_view")
        showDirectionDialog(jobDetails)
    }

    /**
     * Writes location, offline and acknowledged flags into userManager based on the ongoing jobs
     * in jobList, then derives hasSavedSelection. It reads fetchedJobDetails, so it must run after
     * bindJobDetails has set it.
     */
    private fun applyContainerFilter(jobList: List<NewJobListItem>) {
        val ongoingList = jobList.filter { it.status == JobStatus.OnGoing }
        val acknowledgeList = jobList.filter { it.status == JobStatus.Acknowledged }

        if (ongoingList.isNotEmpty()) {
            // A single ongoing job that is both container-type and double-mount turns location
            // off, because !isDoubleMount is false here, and leaves offline mode off.
            if (ongoingList.size == 1 && (fetchedJobDetails.isDriverToReportContainerType && fetchedJobDetails.isDoubleMount)) {
                userManager.setRequireLocation(!fetchedJobDetails.isDoubleMount)
                userManager.setOfflineMode(false)
            } else if (ongoingList.size == 1) {
                // Each container overwrites the same three flags, so the last container in the
                // list decides the stored values.
                fetchedJobDetails.containers?.forEach {
                    if (!it.containerTypeAndSize.isNullOrEmpty() && it.containerTypeAndSize!!.startsWith("20")) {
                        userManager.setRequireLocation(true)
                        userManager.setOfflineMode(true)
                        userManager.setJobAcknowledged("KEY_JOB_ID_" + fetchedJobDetails.id, true)
                    } else if (!it.containerTypeAndSize.isNullOrEmpty()) {
                        userManager.setRequireLocation(false)
                        userManager.setOfflineMode(false)
                        userManager.setJobAcknowledged("KEY_JOB_ID_" + fetchedJobDetails.id, false)
                    } else {
                        userManager.setRequireLocation(true)
                        userManager.setOfflineMode(false)
                        userManager.setJobAcknowledged("KEY_JOB_ID_" + fetchedJobDetails.id, true)
                    }
                }
            } else {
                // Two or more ongoing jobs: only the first container of the first two jobs is
                // checked for emptiness. Both missing a type stores an OrderValidate with -1
                // values. Otherwise each ongoing job writes an OrderValidate, and the last one
                // written is what updateCanExit later reads.
                userManager.setRequireLocation(false)
                userManager.setOfflineMode(false)
                val first = ongoingList[0]
                val second = ongoingList[1]
                val isFirstItemEmpty = first.containers!![0].containerTypeAndSize.isNullOrEmpty()
                val isSecondItemEmpty = second.containers!![0].containerTypeAndSize.isNullOrEmpty()
                if (isFirstItemEmpty && isSecondItemEmpty) {
                    Log.d("FilterCon", "both empty....")
                    val orderValidate = OrderValidate(-1, false, -1)
                    userManager.setOrderValidate(orderValidate)
                } else {
                    Log.d("FilterCon", "broke condition....")
                    ongoingList.forEach {
                        if (it.isDriverToReportContainerType && it.isDoubleMount) {
                            userManager.setOfflineMode(false)
                            val orderValidate = OrderValidate(it.id, true, 1)
                            userManager.setOrderValidate(orderValidate)
                        } else {
                            it.containers?.forEach { container ->
                                if (!container.containerTypeAndSize.isNullOrEmpty() && container.containerTypeAndSize!!.startsWith(
                                        "20"
                                    )
                                ) {
                                    userManager.setOfflineMode(true)
                                    val orderValidate = OrderValidate(it.id, false, -1)
                                    userManager.setOrderValidate(orderValidate)
                                } else if (!container.containerTypeAndSize.isNullOrEmpty()) {
                                    Log.d("FilterCon", "enter condition....")
                                    userManager.setOfflineMode(false)
                                    val orderValidate = OrderValidate(it.id, true, 1)
                                    userManager.setOrderValidate(orderValidate)
                                } else {
                                    Log.d("FilterCon", "one of them empty....")
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // No ongoing job: location is required and every acknowledged job in the list is
            // marked acknowledged under its "KEY_JOB_ID_" key.
            userManager.setRequireLocation(true)
            acknowledgeList.forEach {
                userManager.setJobAcknowledged("KEY_JOB_ID_" + it.id, true)
            }
        }
        // With auto sync on, the stored acknowledged flag of this job decides. With auto sync off,
        // the else branch returns isAutoSync() itself, which is false there.
        hasSavedSelection = if (userManager.isAutoSync()) {
            userManager.isJobAcknowledged("KEY_JOB_ID_" + fetchedJobDetails.id)
        } else {
            userManager.isAutoSync()
        }
    }

    /**
     * Builds a Google Maps directions URL to the given point with a label. Locale.ENGLISH keeps a
     * dot as the decimal separator. Example: 13.75 stays "13.750000" rather than becoming
     * "13,750000" on a device set to a comma locale. The intent first targets the Maps app
     * package; if that app is missing, the same URL is sent to any handler.
     */
    private fun openGoogleMaps(label: String, latitude: Double, longitude: Double) {
        val mapsUrl = String.format(
            Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)",
            latitude, longitude, label
        )
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl))
        intent.setPackage("com.google.android.apps.maps")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Log.d("NoPlayStore", e.localizedMessage ?: "")
            // Google Maps is not installed, let any other app handle the link
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl)))
        }
    }

    /**
     * Bolds and applies the bundled bold font from startIndex to the end of the text. The
     * RelativeSizeSpan of 1f leaves the size unchanged. The font is loaded from assets on every
     * call.
     */
    private fun makeBoldSpannable(startIndex: Int, text: String): Spannable {
        val spannable = SpannableStringBuilder(text)
        spannable.setSpan(RelativeSizeSpan(1f), startIndex, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val font = Typeface.createFromAsset(assets, "fonts/common_font_bold.otf")
        spannable.setSpan(
            CustomTypefaceSpan(font), startIndex, spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Returns whether the trailer requirement is met. One container defers to
     * validateTrailerNumber(show). Otherwise, when neither of the first two containers requires a
     * trailer, it hides the error and returns true; if either does, it validates with the error
     * shown regardless of show. A null or empty container list ends in a caught exception and
     * returns false.
     */
    internal fun resolveTrailerShow(show: Boolean): Boolean {
        Log.e("error_response", "trailer show status: $show")
        val containers = fetchedJobDetails.containers
        var isTrailerShow = false
        if (containers != null && containers.size == 1) {
            Log.e("error_response", "Once container: $show")
            try {
                isTrailerShow = validateTrailerNumber(show)
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        } else {
            Log.e("error_response", "Tow container: $show")
            try {
                val firstTrailer =
                    if (fetchedJobDetails.containers != null) fetchedJobDetails.containers!![0]?.isDriverToReportTrailer else null
                val lastTrailer =
                    if (fetchedJobDetails.containers != null) fetchedJobDetails.containers!![1]?.isDriverToReportTrailer else null
                isTrailerShow = if (!firstTrailer!!) {
                    if (!lastTrailer!!) {
                        errorText?.hide()
                        true
                    } else {
                        validateTrailerNumber(true)
                    }
                } else {
                    validateTrailerNumber(true)
                }
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        Log.e("error_response", "Tow container: trailer: $isTrailerShow")
        return isTrailerShow
    }

    /**
     * The mode string ("Take" or the choose label) is handed to AttachmentActivity, and the result
     * comes back through attachmentLauncher.
     */
    private fun onAttachmentClicked(attachment: String) {
        val intent = Intent(
            AttachmentActivity.createImageIntent(
                this, attachment, getJobId()
            )
        )
        attachmentLauncher.launch(intent)
    }

    /**
     * Inflates the mounting layout once; later calls find it by id. It then restores the position
     * saved for this job id. -1 means none saved, which leaves hasContainerData false. 1 toggles
     * the first radio button and any other value toggles the second, and either loads the matching
     * container types.
     */
    private fun setupMountingView(job: NewJobListItem) {
        var mountingView = findViewById<View>(R.id.inflatedDiverToReport)
        if (mountingView == null) {
            val mountingViewStub =
                findViewById<ViewStub>(ViewIds.mountingViewStub)
            mountingViewStub.setLayoutResource(R.layout.include_job_details_mounting)
            mountingView = mountingViewStub.inflate()
        }
        mountingView.makeVisible()
        var hasData = true
        when (userManager.getJobPosition(
            getJobId().toString()
        )) {
            -1 -> hasData = false
            1 -> {
                findViewById<RadioButton>(ViewIds.radioPositionOne).toggle()
                mountingView.observeContainerTypes(1, job)
            }

            else -> {
                findViewById<RadioButton>(ViewIds.radioPositionTwo).toggle()
                mountingView.observeContainerTypes(2, job)
            }
        }
        // Set after the when, so a saved position of 1 or 2 marks container data as present even
        // before the types load.
        hasContainerData = hasData
        findViewById<RadioButton>(ViewIds.radioPositionOne).setOnClickListener {
            viewModel.setReminderPending(true)
            mountingView.submitJobUpdate(1, job)
        }
        findViewById<RadioButton>(ViewIds.radioPositionTwo).setOnClickListener {
            viewModel.setReminderPending(true)
            mountingView.submitJobUpdate(2, job)
        }
    }

    /**
     * Runs after a successful container update. It re-enables the submit button and, when the
     * trailer input is visible, swaps it for the read-only label. A mandatory trailer swaps only
     * when text was entered. An optional trailer always swaps, showing "None" and clearing
     * containerNo when the input is empty.
     */
    private fun updateTrailerField() {
        try {
            val submitButton = findViewById<AppCompatButton>(ViewIds.submitButton)
            if (submitButton != null) submitButton.enable()

            // Nothing changes when the input is hidden or was never inflated, for example for
            // ended jobs.
            if (trailerNoInput != null && trailerNoInput!!.visibility == View.VISIBLE) {
                if (driverToReportTrailer) {
                    if (!trailerNoInput!!.text.isNullOrEmpty()) {
                        editTrailerGroup?.hide()
                        findViewById<AppCompatTextView>(ViewIds.trailerHintText)?.hide()
                        buttonGroup?.makeVisible()
                        bindTrailerLabel(
                            trailerLabel!!, trailerNoInput!!.text.toString(),
                            R.string.job_details_editable_trailer
                        )
                        containerNo = trailerNoInput!!.text.toString()
                    }
                } else {
                    editTrailerGroup?.hide()
                    findViewById<AppCompatTextView>(ViewIds.trailerHintText)?.hide()
                    buttonGroup?.makeVisible()
                    if (!trailerNoInput!!.text.isNullOrEmpty()) {
                        bindTrailerLabel(
                            trailerLabel!!, trailerNoInput!!.text.toString(),
                            R.string.job_details_editable_trailer
                        )
                        containerNo = trailerNoInput!!.text.toString()
                    } else {
                        trailerLabel!!.text = getString(
                            R.string.job_details_editable_trailer, "None"
                        )
                        containerNo = ""
                    }
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    private var isFlagSet = false
    private var testContainerItems: List<ContainerTypeEntity> = emptyList()

    /**
     * Offers two destinations: origin first, then destination. Company or warehouse names are
     * preferred over addresses when non-empty. With a selected container and deliveryLatLng still
     * at (0.0, 0.0), the second label and target fall back to the job's own destination.
     */
    private fun showDirectionDialog(item: NewJobListItem) {
        val locationFrom = item.locationFromWarehouseOrCompanyName?.takeIf { it.isNotEmpty() }
            ?: item.locationFrom
        val locationTo = item.locationToWarehouseOrCompanyName?.takeIf { it.isNotEmpty() }
            ?: item.locationTo

        val locations = when {

            !containerSelected -> arrayOf(
                locationFrom ?: "",
                locationTo ?: ""
            )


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
            clickListener = { dialogInterface, i1 ->
                dialogInterface.dismiss()
                when (i1) {
                    // Index 0 opens the origin: the job's coordinates when no container is
                    // selected, otherwise the coordinates stored by bindContainer.
                    0 -> {
                        if (!containerSelected) {
                            openGoogleMaps(
                                item.locationFrom ?: "",
                                item.locationFromLatitude,
                                item.locationFromLongitude
                            )
                        } else openGoogleMaps(fromAddress ?: "", fromCoordinates.latitude, fromCoordinates.longitude)
                    }

                    else -> {
                        // Any other index opens the destination, using the container's delivery
                        // point only when one was set.
                        if (containerSelected) {
                            if (deliveryLatLng.latitude == 0.0 && deliveryLatLng.longitude == 0.0) {
                                openGoogleMaps(
                                    item.locationTo ?: "",
                                    item.locationToLatitude,
                                    item.locationToLongitude
                                )
                            } else {
                                openGoogleMaps(
                                    toAddress ?: "",
                                    deliveryLatLng.latitude,
                                    deliveryLatLng.longitude
                                )
                            }
                        } else {
                            openGoogleMaps(
                                item.locationTo ?: "",
                                item.locationToLatitude,
                                item.locationToLongitude
                            )
                        }
                    }
                }
            },
            negativeBtnTitle = getString(R.string.action_cancel),
            negativeBtnHandler = { dialogInterface, i ->
                dismissDialog(
                    dialogInterface,
                    i
                )
            },
        )
    }

    /**
     * Acts only for ongoing jobs, by status or by the label "Ongoing". It recomputes canSubmit and
     * enables the submit button only when the trailer input has text. It also sets the end button
     * from the completeness of the required containers and the trailer check.
     * resolveTrailerShow(true) also shows the trailer error as a side effect.
     */
    private fun updateButtonStates(item: NewJobListItem) {
        if ((item.status == JobStatus.OnGoing) or (item.jobStatusLabel == "Ongoing")) {
            val isTTrue = resolveTrailerShow(true)
            val container = item.containers!![0]
            if (item.isBroadcastTripcard == true) {
                // Broadcast trip cards need only type, size and container number. Other jobs also
                // need seal number and tare weight text.
                canSubmit =
                    !container.containerTypeAndSize.isNullOrEmpty() && !container.containerNumber.isNullOrEmpty()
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
            // The second container is checked only when the m2 radio button is checked and the job
            // is double-mount. Example: m2 checked, both containers complete, trailer filled gives
            // an enabled end button.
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
     * Extension on the mounting layout. It stores the chosen position (1 or 2) for this job id and
     * marks the state as saved, with filterReset true and hasContainerData true. It then reloads
     * the container views for that position.
     */
    private fun View.submitJobUpdate( i1: Int, item: NewJobListItem) {
        val reminderBody = findViewById<TextView>(R.id.tvSelectCollectError)
        reminderBody.hide()
        filterReset = true
        hasContainerData = true
        userManager.setJobPosition(getJobId().toString(), i1)
        this.observeContainerTypes( i1, item)

    }

    /**
     * Inflates the end-button layout from its stub when it is not present yet. It wires three
     * actions: the message box opens the e-POD fragment, the end button asks for confirmation, and
     * the submit button tracks the tap and saves container details when the trailer check passes.
     */
    private fun setupEndButtons(item: NewJobListItem) {
        val inflatedView = findViewById<View>(R.id.inflatedSubmitButton)
        try {
            if (item.status == JobStatus.OnGoing || item.jobStatusLabel == "Ongoing") {
                inflatedView?.makeVisible()
                if (inflatedView == null) {
                    findViewById<ViewStub>(R.id.messagingReminder).run {
                        layoutResource =
                            R.layout.include_job_details_end_button
                        inflate()
                    }

                }
                findViewById<AppCompatTextView>(R.id.advancedMessageBox)?.setOnClickListener {
                    viewModel.setReminderPending(false)
                    showChatFragment2()
                }
                findViewById<AppCompatButton>(R.id.endButton)?.setOnClickListener {
                    onJobDetailsClicked(this, item, it)
                }

                findViewById<AppCompatButton>(R.id.submitUpdateButton)?.setOnClickListener {
                    filterReset = true
                    trackTripCardClick(item)
                    Log.d("Filter", "First: ${userManager.isRegistered()}")
                    // Container details are saved only when resolveTrailerShow(true) is true.
                    Log.d("Filter", "First: ${item.id}")
                    if (resolveTrailerShow(true)) saveContainerDetails(item)
                }
            }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }
    }

    private fun showUpdateError(s1: String) {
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

    /**
     * Registers the activity as the container view listener and observes container types. On
     * success, position 1 for a registered user and position 2 keep only types marked for double
     * mount. Position 1 for an unregistered user keeps all types. updateButtonStates runs
     * immediately, not when the result arrives.
     */
    private fun View.observeContainerTypes( i1: Int, item: NewJobListItem) {
        findViewById<JobDetailContainerView>(R.id.containerViews).containerItemsEventListener = this@JobDetailsActivity
        viewModel.containerTypeResult.observe(this@JobDetailsActivity) { result: ViewModelResponse<ContainerTypeList> ->
            if (Status.SUCCESS == result.status) {
                containerTypes.clear()
                if (i1 ==1) {
                    if (userManager.isRegistered()) {
                        (result.data as ContainerTypeList?)?.containers?.filter { it.isForDoubleMount }?.let {
                            containerTypes.addAll(it)
                        }
                    } else {
                        (result.data as ContainerTypeList?)?.containers?.let { containerTypes.addAll(it) }
                    }
                } else {
                    (result.data as ContainerTypeList?)?.containers?.filter { it.isForDoubleMount }?.let { containerTypes.addAll(it) }
                }
                testContainerItems = containerTypes
                this.findViewById<JobDetailContainerView>(R.id.containerViews).run {
                    containerItemsEventListener = this@JobDetailsActivity
                    setContainers(
                        i1,
                        containerTypes,
                        manifestContainers,
                        item,
                        this@JobDetailsActivity
                    )
                }
            }
        }
        updateButtonStates(item)
    }

    /**
     * Returns the type id to submit for container i1. The user's choice is used when the type
     * field is visible, for a second slot on a single-container job, or when the stored id is 0 or
     * -1. Otherwise the stored id is used. Example: stored id 12 with the field hidden returns 12.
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
            jobDetails.containers!![i1].containerTypeAndSizeId!!
        }
    }

    private var isDriverToReportTrailer: Boolean = false

    /**
     * Picks the container number to submit: the typed one while its input is shown,
     * otherwise the number already stored on the job where there is one.
     */
    private fun resolveContainerNumber(
        input: JobUpdateBody,
        source: NewJobListItem,
        index: Int
    ): String {
        // Double-mount jobs: for a number the driver must report, a visible input wins, then a
        // stored non-empty number, then the input. A number the driver does not report is taken
        // from the stored container.
        if (source.isDoubleMount) {
            val entity = source.containers?.get(index)
            return if (entity?.isDriverToReportContainerNumber == true) {
                val inflatedView = findViewCached(ResourceIds.inflatedContainerCode) as JobDetailContainerView

                val startedContainer = inflatedView.jobUpdateView.get(index).containerNo

                if (startedContainer?.visibility == View.VISIBLE) {
                    input.containerNo ?: ""
                } else if (!source.containers?.get(index)?.containerNumber.isNullOrEmpty()) {
                    source.containers?.get(index)?.containerNumber ?: ""
                } else {
                    input.containerNo ?: ""
                }
            } else {
                source.containers?.get(index)?.containerNumber ?: ""
            }
        }


        // Single-mount path: a visible input wins. Index 0 prefers the stored number over the
        // input, and any other index uses the input.
        val inflatedView = findViewCached(ResourceIds.inflatedContainerCode) as JobDetailContainerView

        val startedContainer = inflatedView.jobUpdateView.get(index).containerNo

        if (startedContainer?.visibility == View.VISIBLE) {
            return input.containerNo ?: ""
        } else {
            if (index == 0) {
                if (!source.containers?.get(index)?.containerNumber.isNullOrEmpty()) {
                    return source.containers?.get(index)?.containerNumber ?: ""
                } else {
                    return input.containerNo ?: ""
                }
            }
        }



        return input.containerNo ?: ""
    }


    /**
     * Layout for ended jobs. It wires the listener, inflates the mounting layout if needed but
     * keeps it hidden, and shows ContainerInfoView. The view is filled with job and manifest data
     * only when viewModel.enabled is true.
     */
    private fun showContainerInfo(item: NewJobListItem) {
        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).apply {
            containerItemsEventListener = this@JobDetailsActivity
        }

        val view = findViewById<View?>(R.id.inflatedDiverToReport) ?: run {
            val stub = findViewCached(ResourceIds.driverToReportStub) as ViewStub
            stub.layoutResource = R.layout.include_job_details_mounting
            stub.inflate()
        }
        view.hide()

        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).makeVisible()

        if(viewModel.enabled){
            (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).showContainerAndSealView(
                item,
                manifestContainers,
                false
            )
        }
        updateButtonStates(item)
    }



    /**
     * Shows the loading view and asks the view model to end the job. Completion arrives through
     * jobStatusResult as ENDED, which calls endTripcard.
     */
    private fun onEndJobConfirmed(activity: JobDetailsActivity, jobId: Int, di: DialogInterface, i: Int) {
        activity.showLoading()
        Log.d(activity.logTag, "confirm dialog")
        activity.viewModel.endJob(jobId)
    }

    /**
     * The reference id is shown only for ongoing and ended jobs. bindTrailerLabel hides each field
     * whose value is empty, and the notes block is hidden when there are no notes.
     */
    private fun bindJobInfo(item: NewJobListItem) {
        if (JobStatus.OnGoing == item.status || JobStatus.Ended == item.status) {
            bindTrailerLabel(
                findViewCached(ResourceIds.tvJobID) as TextView,
                item.internalReferenceId ?: "",
                R.string.job_details_collection_jobId
            )
        }

        bindTrailerLabel(
            findViewCached(ResourceIds.tvAgent) as TextView,
            item.agentName,
            R.string.job_details_agent_name
        )
        if (item.notes.isNullOrEmpty()) {
            (findViewCached(ResourceIds.tripDetailNoteLayout) as ConstraintLayout).hide()
        } else {
            (findViewCached(ResourceIds.tripDetailNoteLayout) as ConstraintLayout).makeVisible()
            (findViewCached(ResourceIds.notesDetails) as TextView).text = item.notes
        }
    }

    /**
     * Same name-or-address rule as showFromLocation, applied to the ship-to and ship-from views,
     * plus the job code. All values are rendered as HTML.
     */
    private fun bindLocations(item: NewJobListItem) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            (findViewCached(ResourceIds.jobNumberValue) as TextView).text =
                Html.fromHtml(item.jobCode ?: "", Html.FROM_HTML_MODE_COMPACT)
            if (item.locationToWarehouseOrCompanyName.isNullOrEmpty()) {
                (findViewCached(ResourceIds.tvLocationToAddress) as TextView).hide()
                (findViewCached(ResourceIds.shipToValue) as TextView).text =
                    Html.fromHtml(item.locationTo ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                (findViewCached(ResourceIds.tvLocationToAddress) as TextView).makeVisible()
                (findViewCached(ResourceIds.shipToValue) as TextView).text =
                    Html.fromHtml(
                        item.locationToWarehouseOrCompanyName ?: "",
                        Html.FROM_HTML_MODE_COMPACT
                    )
                (findViewCached(ResourceIds.tvLocationToAddress) as TextView).text =
                    Html.fromHtml(item.locationTo ?: "", Html.FROM_HTML_MODE_COMPACT)
            }

            if (item.locationFromWarehouseOrCompanyName.isNullOrEmpty()) {
                (findViewCached(ResourceIds.tvLocationFromAddress) as TextView).hide()
                (findViewCached(ResourceIds.shipFromValue) as TextView).text =
                    Html.fromHtml(item.locationFrom ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                (findViewCached(ResourceIds.tvLocationFromAddress) as TextView).makeVisible()
                (findViewCached(ResourceIds.shipFromValue) as TextView).text =
                    Html.fromHtml(
                        item.locationFromWarehouseOrCompanyName ?: "",
                        Html.FROM_HTML_MODE_COMPACT
                    )
                (findViewCached(ResourceIds.tvLocationFromAddress) as TextView).text =
                    Html.fromHtml(item.locationFrom ?: "", Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            (findViewCached(ResourceIds.jobNumberValue) as TextView).text = Html.fromHtml(item.jobCode ?: "")
            if (item.locationToWarehouseOrCompanyName.isNullOrEmpty()) {
                (findViewCached(ResourceIds.tvLocationToAddress) as TextView).hide()
                (findViewCached(ResourceIds.shipToValue) as TextView).text =
                    Html.fromHtml(item.locationTo ?: "")
            } else {
                (findViewCached(ResourceIds.tvLocationToAddress) as TextView).makeVisible()
                (findViewCached(ResourceIds.shipToValue) as TextView).text =
                    Html.fromHtml(item.locationToWarehouseOrCompanyName ?: "")
                (findViewCached(ResourceIds.tvLocationToAddress) as TextView).text =
                    Html.fromHtml(item.locationTo ?: "")
            }

            if (item.locationFromWarehouseOrCompanyName.isNullOrEmpty()) {
                (findViewCached(ResourceIds.tvLocationFromAddress) as TextView).hide()
                (findViewCached(ResourceIds.shipFromValue) as TextView).text =
                    Html.fromHtml(item.locationFrom ?: "")
            } else {
                (findViewCached(ResourceIds.tvLocationFromAddress) as TextView).makeVisible()
                (findViewCached(ResourceIds.shipFromValue) as TextView).text =
                    Html.fromHtml(item.locationFromWarehouseOrCompanyName ?: "")
                (findViewCached(ResourceIds.tvLocationFromAddress) as TextView).text =
                    Html.fromHtml(item.locationFrom ?: "")
            }
        }

    }


    /**
     * The save button stays disabled while the dialog is open. Confirming re-enables it and runs
     * validation, which submits on success. For jobs that are not container-type, validation runs
     * only when hasTrailer or buttonsEnabled is set. Cancelling re-enables it. The activity is not
     * finished in either case.
     */
    private fun showSaveDialog(activity: Activity) {
        val progress = findViewCached(ResourceIds.btnSaveChanges) as AppCompatButton?
        progress?.disable()
        Log.d("UpdateSaveData", "save: $hasTrailer")
        DialogUtils.createAlertDialog(activity,
            getString(R.string.job_details_update_title),
            R.string.job_details_update_dialog,
            R.string.action_done,
            { dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
                if(fetchedJobDetails.isDriverToReportContainerType){
                    filterReset = true
                    validateAllInput(fetchedJobDetails)
                    val progress = findViewCached(ResourceIds.btnSaveChanges) as AppCompatButton?
                    progress?.enable()
                } else{
                    if (hasTrailer or buttonsEnabled) {
                        validateAllInput(fetchedJobDetails)
                        buttonsEnabled = false
                    }
                    filterReset = true
                    val progress = findViewCached(ResourceIds.btnSaveChanges) as AppCompatButton?
                    progress?.enable()

                }
            },
            R.string.action_cancel,
            { dialogInterface: DialogInterface, i: Int ->
                enableActionButton(dialogInterface, i)
            })
    }

    /**
     * Only the yes button has a handler; no simply closes the dialog.
     */
    private fun showEndJobConfirmation(id: Int) {
        DialogUtils.buildAlertDialogWithTitleRes(
            this,
            R.string.job_details_end_job_dialog_title,
            R.string.dialog_job_details_end_confirmation_message,
            R.string.action_yes, { di, i ->
                onEndJobConfirmed(this, id, di, i)
            },
            R.string.action_no, null
        )
    }

    /**
     * Picks the seal number to submit, using the same visible-input, then stored, then input order
     * as resolveContainerNumber. On single-mount jobs, any index other than 0 uses the input
     * whenever its field is hidden.
     */
    private fun resolveSealNumber(job: JobUpdateBody, fetchedJobDetails: NewJobListItem, i: Int): String {
        var sealNumber = ""
        if (fetchedJobDetails.isDoubleMount) {
            if (fetchedJobDetails.containers?.get(i)?.isDriverToReportSealNumber == true) {
                sealNumber = if (((findViewCached(ResourceIds.jobDetailContainerView) as JobDetailContainerView).jobUpdateView[i] as JobUpdateEntity).sealNo?.visibility == View.VISIBLE) {
                    job.sealNo ?: ""
                } else if (fetchedJobDetails.containers?.get(i)?.sealNumber.isNullOrEmpty()) {
                    job.sealNo ?: ""
                } else {
                    fetchedJobDetails.containers?.get(i)?.sealNumber ?: ""
                }
            } else {
                sealNumber = fetchedJobDetails.containers?.get(i)?.sealNumber ?: ""
            }
        } else {
            sealNumber = if (((findViewCached(ResourceIds.jobDetailContainerView) as JobDetailContainerView).jobUpdateView[i] as JobUpdateEntity).sealNo?.visibility == View.VISIBLE) {
                job.sealNo ?: ""
            } else if (i == 0) {
                if (fetchedJobDetails.containers?.get(i)?.sealNumber.isNullOrEmpty()) {
                    job.sealNo ?: ""
                } else {
                    fetchedJobDetails.containers?.get(i)?.sealNumber ?: ""
                }
            } else {
                job.sealNo ?: ""
            }
        }
        return sealNumber
    }

    /**
     * Re-enables the save button before closing the dialog.
     */
    private fun enableActionButton(di: DialogInterface, i: Int) {
        (findViewCached(ResourceIds.btnSaveChanges) as AppCompatButton?)?.enable()
        di.dismiss()
    }

    /**
     * Picks the tare weight to submit. The order matches the other resolvers, but a stored value
     * that parses to 0 counts as missing. Example: stored "abc" parses to 0, so the input value is
     * used instead.
     */
    private fun resolveTareWeight(
        job: JobUpdateBody,
        fetchedJobDetails: NewJobListItem,
        i: Int
    ): Int {
        var tareWeight: Int
        if (fetchedJobDetails.isDoubleMount) {
            if (fetchedJobDetails.containers?.get(i)?.isDriverToReportTareWeight == true) {

                tareWeight = if (((findViewCached(ResourceIds.jobDetailContainerView) as JobDetailContainerView).jobUpdateView[i] as JobUpdateEntity).tareWeight?.visibility == View.VISIBLE) {
                    parseTareWeight(job.tareWeight ?: "")
                } else if (parseTareWeight(fetchedJobDetails.containers?.get(i)?.tareWeight) == 0) {
                    parseTareWeight(job.tareWeight ?: "")
                } else {
                    parseTareWeight(fetchedJobDetails.containers?.get(i)?.tareWeight ?: "")
                }
            } else {
                tareWeight =  parseTareWeight(fetchedJobDetails.containers?.get(i)?.tareWeight ?: "")

            }
        } else {

            tareWeight = if (((findViewCached(ResourceIds.jobDetailContainerView) as JobDetailContainerView).jobUpdateView[i] as JobUpdateEntity).tareWeight?.visibility == View.VISIBLE) {
                Log.d("button_clicked", "tareweight:" + (job.tareWeight ?: ""))
                parseTareWeight(job.tareWeight ?: "")

            } else if (i == 0) {
                if (parseTareWeight(fetchedJobDetails.containers?.get(i)?.tareWeight) == 0) {
                    parseTareWeight(job.tareWeight ?: "")
                } else {
                    parseTareWeight(fetchedJobDetails.containers?.get(i)?.tareWeight ?: "")
                }
            } else {
                parseTareWeight(job.tareWeight ?: "")
            }
        }
        return tareWeight
    }



    private fun showShiftOffDialog() {
        // Shows the shift-off dialog
        DialogUtils.buildAlertDialogWithTitleRes(
            this,
            R.string.job_details_shift_off_title,
            R.string.joblist_shift_on_confirm_dialog_message,
            R.string.action_okay,
            DialogInterface.OnClickListener { di, i -> dismissPrompt(di, i) }
        )
    }



    private fun showJobViews() {
        // Hides the main toolbar and the job data layout
        findViewCached(ResourceIds.toolBarMain)!!.hide()
        (findViewCached(ResourceIds.dataJob) as RelativeLayout).hide()
    }

    /**
     * Sends the start analytics event and asks the view model to start the job. The outcome
     * arrives through jobUpdateResult. The analytics part reads the bound job, and a missing one
     * is caught.
     */
    private fun onTripcardClick(fetchedJobDetails: NewJobListItem) {
        try {
            val currentTime = DateUtil.formatIsoUtc(System.currentTimeMillis())
            val appJobType = this.fetchedJobDetails.jobTypeLabel

            AnalyticsTracker.trackJobReceived(
                analytics,
                "tripcard_click_start_tripcard",
                appJobType,
                AnalyticsTracker.jobStatusName(this.fetchedJobDetails.status!!),
                currentTime
            )
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
        viewModel.startJob(fetchedJobDetails.id)
    }

    /**
     * The times block is shown only for ended jobs and hidden otherwise. Devices whose language is
     * Thai format the four timestamps with BuddhistDateFormatter. Other languages reformat them
     * with DateUtil into a weekday, day, month, year and time pattern. A null timestamp, or one
     * that fails to format, becomes an empty string.
     */
    private fun showJobTimes(fetchedJobDetails: NewJobListItem) {
        // Reuse the job times layout if it was already inflated
        var jobTimes = findViewById<View>(R.id.inflatedJobTimes)

        if (jobTimes == null) {
            // Inflate the ViewStub and retrieve the inflated layout
            val viewStub = findViewCached(ResourceIds.jobTimesStub) as ViewStub
            jobTimes = viewStub.inflate()
        }


        // The status that is switched on comes from the parameter, while the four timestamps are
        // read from the bound fetchedJobDetails.
        if (Locale.getDefault().language == "th") {
            val jobTimesTextView = jobTimes.findViewById<TextView>(ResourceIds.jobTimesText)
            // Format the dates with the Thai locale if the language is Thai
            jobTimesTextView.text = when (fetchedJobDetails.status) {
                JobStatus.Ended -> {
                    jobTimes.makeVisible()
                    getString(
                        R.string.job_details_job_times_placeholder,
                        if (this.fetchedJobDetails.jobReceivedDateTime != null)
                            BuddhistDateFormatter.parseToBuddhistDisplay(
                                this.fetchedJobDetails.jobReceivedDateTime,
                                "yyyy-MM-dd HH:mm:ss",
                                Locale("Th")
                            ) ?: ""
                        else "",
                        if (this.fetchedJobDetails.jobAcknowledgedDateTime != null)
                            BuddhistDateFormatter.parseToBuddhistDisplay(
                                this.fetchedJobDetails.jobAcknowledgedDateTime,
                                "yyyy-MM-dd HH:mm:ss",
                                Locale("Th")
                            ) ?: ""
                        else "",
                        if (this.fetchedJobDetails.jobStartDateTime != null)
                            BuddhistDateFormatter.parseToBuddhistDisplay(
                                this.fetchedJobDetails.jobStartDateTime,
                                "yyyy-MM-dd HH:mm:ss",
                                Locale("Th")
                            ) ?: ""
                        else "",
                        if (this.fetchedJobDetails.jobEndDateTime != null)
                            BuddhistDateFormatter.parseToBuddhistDisplay(
                                this.fetchedJobDetails.jobEndDateTime,
                                "yyyy-MM-dd HH:mm:ss",
                                Locale("Th")
                            ) ?: ""
                        else ""
                    )
                }
                else -> {
                    jobTimes.hide()
                    ""
                }
            }
        } else {
            // Other languages use the default locale
            val jobTimesTextView = jobTimes.findViewById<TextView>(ResourceIds.jobTimesText)
            jobTimesTextView.text = when (fetchedJobDetails.status) {
                JobStatus.Ended -> {
                    jobTimes.makeVisible()
                    getString(
                        R.string.job_details_job_times_placeholder,
                        if (this.fetchedJobDetails.jobReceivedDateTime != null) DateUtil.convertDateFormat(
                            this.fetchedJobDetails.jobReceivedDateTime,
                            "yyyy-MM-dd HH:mm:ss",
                            "EEE, dd MMM yyyy HH:mm",
                            Locale.getDefault()
                        ) ?: "" else "",
                        if (this.fetchedJobDetails.jobAcknowledgedDateTime != null) DateUtil.convertDateFormat(
                            this.fetchedJobDetails.jobAcknowledgedDateTime,
                            "yyyy-MM-dd HH:mm:ss",
                            "EEE, dd MMM yyyy HH:mm",
                            Locale.getDefault()
                        ) ?: "" else "",
                        if (this.fetchedJobDetails.jobStartDateTime != null) DateUtil.convertDateFormat(
                            this.fetchedJobDetails.jobStartDateTime,
                            "yyyy-MM-dd HH:mm:ss",
                            "EEE, dd MMM yyyy HH:mm",
                            Locale.getDefault()
                        ) ?: "" else "",
                        if (this.fetchedJobDetails.jobEndDateTime != null) DateUtil.convertDateFormat(
                            this.fetchedJobDetails.jobEndDateTime,
                            "yyyy-MM-dd HH:mm:ss",
                            "EEE, dd MMM yyyy HH:mm",
                            Locale.getDefault()
                        ) ?: "" else ""
                    )
                }

                else -> {
                    jobTimes.hide()
                    ""
                }
            }
        }
    }

    /**
     * Created in bindTrailerField for the trailer input, backed by trailerNumbers.
     */
    private lateinit var adapter: ArrayAdapter<String>
    private var isRefreshing = false
    private var isJobLoaded = false

    /**
     * Shows [value] inside the label text, or hides the field when there is no value.
     */
    private fun bindTrailerLabel(field: TextView, value: String?, labelRes: Int) {
        // The value is assumed to sit at the end of the formatted label, so its start is the label
        // length minus the value length. Example: a label formatted as "Trailer: AB12" (13 chars)
        // with value "AB12" (4 chars) starts bolding at 9.
        val trailerLabelText = getString(labelRes, value)
        if (value.isNullOrEmpty()) {
            field.hide()
        } else {
            field.makeVisible()
            field.text = makeBoldSpannable(
                trailerLabelText.length - value.length,
                trailerLabelText
            )
        }
    }

    /**
     * Inflates and configures the trailer field depending on the job status.
     * - Ended jobs: read-only trailer label, the auto-complete field is hidden
     * - All other statuses: editable trailer field
     */
    private fun bindTrailerField(item: NewJobListItem) {
        // Jobs that are not ended get the editable trailer block. Single-mount jobs set it per
        // container, so the last container decides. Double-mount jobs with exactly two containers
        // show the input when either container requires a trailer. Otherwise they show the first
        // non-empty stored trailer as a label. Ended jobs get a read-only label instead.
        if (item.status != JobStatus.Ended) {
            val inflatedTrailerNumber = findViewById<View>(R.id.inflatedTrailerNumber)
                ?: findViewById<ViewStub>(R.id.stubLayout).run {
                    layoutResource = R.layout.include_trailer_text_field
                    inflate()
                }
            // These references are replaced on every bind, so the fields always point at the
            // current inflated layout.
            trailerNoInput = inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput)
            trailerLabel = inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel)
            buttonGroup = inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp)
            editTrailerGroup = inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup)
            errorText = inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.textError)
            dateText = inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.resetTrailer)

            // Make input always uppercase
            inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput).filters =
                arrayOf(InputFilter.AllCaps())

            // Setup adapter for auto-complete dropdown
            adapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                trailerNumbers
            )
            inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput).setAdapter(adapter)

            // Suggestions appear after a single typed character.
            inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.trailerInput).threshold = 1
            if (item.isDoubleMount == false) {
                item.containers?.forEach { booking ->
                    driverToReportTrailer = booking.isDriverToReportTrailer
                    containerNo = booking.trailerNo.orEmpty()
                    if (booking.isDriverToReportTrailer) {
                        if (booking.trailerNo.isNullOrBlank()) {
                            inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).hide()
                            inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).makeVisible()
                            inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.resetTrailer).text =
                                getText(R.string.job_details_trailer_label_mandatory)
                            trailerNoInput?.clearFocus()
                        } else {
                            inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).makeVisible()
                            inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).hide()
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                booking.trailerNo,
                                R.string.job_details_editable_trailer
                            )
                        }
                    } else {
                        inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).hide()
                        inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).makeVisible()
                        containerNo = booking.trailerNo.orEmpty()
                        if (booking.trailerNo.isNullOrEmpty()) {
                            inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel).text = getString(
                                R.string.job_details_editable_trailer,
                                "-"
                            )
                        } else {
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                booking.trailerNo,
                                R.string.job_details_editable_trailer
                            )
                        }

                    }
                }
            }else{
                // Double-mount jobs whose container count is not 2 skip this block, leaving the
                // layout's default visibility.
                try{
                    if(item.containers?.size==2){
                        val value =  (item.containers!![0])
                        val value2 =  (item.containers!![1])
                        if((value.isDriverToReportTrailer || value2.isDriverToReportTrailer )){
                            item.containers?.forEach { booking ->
                                driverToReportTrailer = booking.isDriverToReportTrailer
                                if (booking.isDriverToReportTrailer) {
                                    if (booking.trailerNo.isNullOrBlank()) {
                                        inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).makeVisible()
                                        inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).hide()
                                        inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.resetTrailer).text =
                                            getText(R.string.job_details_trailer_label_mandatory)
                                        trailerNoInput?.clearFocus()
                                    }else{
                                        inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).hide()
                                        inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).makeVisible()
                                        bindTrailerLabel(
                                            inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                            booking.trailerNo,
                                            R.string.job_details_editable_trailer
                                        )
                                        containerNo = booking.trailerNo.orEmpty()
                                    }
                                }
                            }
                        }else{
                            // Neither container requires a trailer, so the block is read-only and
                            // there are no pending edits to prompt for.
                            filterReset=true
                            driverToReportTrailer = false
                            inflatedTrailerNumber.findViewById<Group>(R.id.inputFieldGroup).hide()
                            inflatedTrailerNumber.findViewById<Group>(R.id.labelEditableGp).makeVisible()
                            if(!value.trailerNo.isNullOrEmpty()){
                                bindTrailerLabel(
                                    inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                    value.trailerNo,
                                    R.string.job_details_editable_trailer
                                )
                                containerNo = value.trailerNo.orEmpty()
                            }else if(!value2.trailerNo.isNullOrEmpty()){
                                bindTrailerLabel(
                                    inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel),
                                    value2.trailerNo,
                                    R.string.job_details_editable_trailer
                                )
                                containerNo = value2.trailerNo.orEmpty()
                            }else{
                                inflatedTrailerNumber.findViewById<AppCompatTextView>(R.id.tvTrailerLabel).text = getString(
                                    R.string.job_details_editable_trailer,
                                    "-"
                                )
                            }
                        }
                    }

                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }

            }

            // The reset icon returns the block to input mode with the last shown trailer number.
            inflatedTrailerNumber.findViewById<AppCompatImageView>(R.id.resetLabelToNotEdited).setOnClickListener {
                onResetClick(inflatedTrailerNumber, this)
            }
            // Observe trailer input changes on the main thread
            trailerSearchDisposable?.dispose()
            // RxBinding's textChanges emits the current text on subscribe, so a pre-filled
            // non-empty input triggers a search immediately. Empty text is filtered out. Each
            // emission calls viewModel.searchTrailer, and results come back through trailerResult.
            trailerNoInput?.let { input ->
                trailerSearchDisposable = input.textChanges()
                    .filter { sequence -> hasText(sequence) }
                    .doOnError { e -> ignoreTextError(e) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { sequence -> onSearchTextChanged(sequence) }
            }
            // Removing the previous watcher before adding the new one keeps a single watcher on
            // the input across rebinds.
            trailerTextWatcher?.let { trailerNoInput?.removeTextChangedListener(it) }
            val textWatcher = object : SimpleTextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Non-blank text enables btnUpdate only when canSubmit allows it, while blank
                    // text disables it. Either way the edit marks the screen as having unsaved
                    // changes, so back press will offer the save dialog.
                    if (s.trim().isNotEmpty()) {
                        findViewById<AppCompatButton>(R.id.btnUpdate)
                            ?.isEnabled = canSubmit
                    } else {
                        findViewById<AppCompatButton>(R.id.btnUpdate)
                            .disable()
                    }
                    setShouldShowDialog(false)
                    if(item.isDriverToReportContainerType) {
                        onBackgroundHidden()
                    }else{onNothing()}

                }

                // Any keystroke clears the "trailer required" error until the next validation.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val textView = errorText
                    if (textView != null) {
                        textView.hide()
                    }
                }
            }
            trailerTextWatcher = textWatcher
            trailerNoInput?.addTextChangedListener(textWatcher)
            trailerNoInput?.setOnFocusChangeListener { v, b -> onFocusChanged(v, b) }
        }else {
                val inflatedTrailerNumber = findViewById<View>(R.id.inflatedTrailerNumber)
                    ?: findViewById<ViewStub>(R.id.stubLayout).run {
                        layoutResource = R.layout.include_autocomplete_text_field
                        inflate()
                    }
                // For ended jobs, show read-only version
                item.containers?.forEach { booking ->
                    when {
                        // Ended jobs: a null trailer shows "None", an empty one shows "Linked",
                        // and otherwise the number is shown. All containers write the same view,
                        // so the last one wins.
                        booking.trailerNo == null ->
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<TextView>(R.id.tvTrailer),
                                "None",
                                R.string.job_details_none_editable_trailer_number_label
                            )

                        booking.trailerNo!!.isEmpty() -> {
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<TextView>(R.id.tvTrailer),
                                "Linked",
                                R.string.job_details_none_editable_trailer_number_label
                            )
                        }
                        else -> {
                            bindTrailerLabel(
                                inflatedTrailerNumber.findViewById<TextView>(R.id.tvTrailer),
                                booking.trailerNo,
                                R.string.job_details_none_editable_trailer_number_label
                            )
                        }
                    }
                }

                // Hide the autocomplete field when not needed
                inflatedTrailerNumber.findViewById<AppCompatAutoCompleteTextView>(R.id.autoCompleteInputFieldValue).hide()
            }

        }

    /**
     * Used for the three statuses before a job starts. applyContainerFilter runs first because the
     * Acknowledged branch reads the hasSavedSelection it computes. Broadcasted and Sent get the
     * orange background and the acknowledge text. Acknowledged gets green and the start text, and
     * other statuses get the details text.
     */
    private fun updateButtonState(jobStatus: JobStatus) {
        applyContainerFilter(jobList)
        Log.d(logTag, "Local allow -> $hasSavedSelection" +
                ", job status-> $jobStatus")
        (findViewCached(ResourceIds.btTripJobButton) as AppCompatButton).makeVisible()
        (findViewCached(ResourceIds.btTripJobButton) as AppCompatButton).background = when (jobStatus) {
            JobStatus.Broadcasted -> {
                ContextCompat.getDrawable(this, R.drawable.orange_btn_bg)
            }
            // With the dialog flag or start permission set, the button follows hasSavedSelection.
            // The else branch is reached only when isStartAllowed() is false, so it disables the
            // button.
            JobStatus.Acknowledged -> {
                (findViewCached(ResourceIds.btTripJobButton) as AppCompatButton).isEnabled = if (isFromDialog() or isStartAllowed()) {
                    Log.d(logTag, "Local allow -> ${hasSavedSelection},dialog")
                    // Removing the extra makes isFromDialog() false for the rest of this screen's
                    // life, including later back presses.
                    intent?.removeExtra("EXT_FROM_DIALOG")
                    hasSavedSelection
                } else {
                    Log.d(logTag, "Local allow -> ${hasSavedSelection}, normal")

                    isStartAllowed()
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
        (findViewCached(ResourceIds.btTripJobButton) as AppCompatButton).text = when (jobStatus) {
            JobStatus.Broadcasted -> resources.getString(R.string.action_acknowledge)
            JobStatus.Acknowledged -> resources.getString(R.string.action_start_job)
            JobStatus.Sent -> resources.getString(R.string.action_acknowledge)
            else -> resources.getString(R.string.job_view_details_button)
        }
    }

    /**
     * Pull-to-refresh reloads the job through the view model. The result comes back to the job
     * detail observers.
     */
    override fun onRefresh() {
        viewModel.loadTripDetail(getJobId())
    }

    @Inject
    lateinit var geofencingClient: GeofencingClient

    // Whether the job id delivered by the alarm is the job shown here
    private var isSameJob = false


    /**
     * Called once from onCreate after the view model is created. Each LiveData gets exactly one
     * observer tied to this activity's lifecycle.
     */
    private fun observeViewModel() {
        // Shows a loading spinner while data is being fetched
        viewModel.loadingState.observe(this) { isLoading ->
            if (isLoading == true) showLoading() else hideLoading()
        }

        // Handles the result after fetching container data (success or failure)
        viewModel.containerResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // A successful result is expected to carry a container list; the !! throws
                    // when it is null.
                    manifestContainers = it.data?.containers!!
                }

                else -> {
                    manifestContainers = emptyList()
                }
            }
        }
        // Success with a positive body shows a toast and locks the trailer field. Success with a
        // negative body shows its message. Failures are described below.
        viewModel.containerUpdateResult.observe(this) { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    if (result.data != null && result.data.success) {
                        DialogUtils.showUpdateToast(this, true)

                        updateTrailerField()

                    } else {
                        showUpdateError(result.data?.message ?: "")
                    }
                }

                else -> {
                    // For HTTP errors the server error body is parsed as ServerErrorBody. If there
                    // are no details, the dialog shows its message with an empty title. If there
                    // are details, the message becomes the title. When parsing fails or the body
                    // has no error, a generic failure title with the exception message is used.
                    if (result.error is HttpException) {
                        val gson = Gson()
                        // runCatching turns a malformed or missing body into null instead of
                        // crashing. errorBody().string() consumes the body, so it can be read only
                        // once.
                        val errorResponse = runCatching {
                            gson.fromJson(result.error.response()?.errorBody()?.string(), ServerErrorBody::class.java)
                        }.getOrNull()
                        Log.d("error_response", "update job: $errorResponse")
                        errorResponse?.error?.let {
                            if (it.details.isNullOrEmpty()) {
                                DialogUtils.createAlertDialogWithMessage(this,
                                    titleResId = "",
                                    messageResId = it.message ?: "",
                                    positiveBtnResId = R.string.action_dismiss
                                )
                            } else {
                                DialogUtils.createAlertDialogWithMessage(this,
                                    titleResId = it.message ?: "",
                                    messageResId = it.details ?: "",
                                    positiveBtnResId = R.string.action_dismiss
                                )
                            }
                        } ?: run {
                            DialogUtils.createAlertDialogWithMessage(this,
                                titleResId = getString(R.string.job_details_updated_fail),
                                messageResId = result.error.localizedMessage ?: "",
                                positiveBtnResId = R.string.action_dismiss
                            )
                        }

                    } else {
                        DialogUtils.createAlertDialogWithMessage(this,
                            titleResId = getString(R.string.job_details_updated_fail),
                            messageResId = result.error?.localizedMessage ?: "",
                            positiveBtnResId = R.string.action_dismiss
                        )
                    }
                }
            }
        }

        // Shows the fetched job details when they belong to this job
        viewModel.jobDetailResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    if (it.data?.id?.equals(getJobId()) == true) {
                        bindJobDetails(it.data!!)
                        trackTripReminderClick(it.data!!)
                    }
                }
                else -> it.error?.let { err -> onError(err) }
            }

        }

        // Removes the job keys, then cancels the alarm and geofences of the given job id
        viewModel.alarmJobIdResult.observe(this) { id ->
            isSameJob = if (getJobId() == id) {
                Log.d("EXTRAS", "the same as current job ")
                (true)
            } else {
                (false)
            }
            // Cleanup runs for the alarm's job id whether or not it is the job shown here. It
            // clears the stored position, acknowledged flag and double-mount key, then cancels the
            // alarm and geofences.
            userManager.removeJobPosition(id.toString())
            userManager.removeJobAcknowledged("KEY_JOB_ID_$id")
            userManager.removeFirstDoubleKey("KEY_FIRST_DOUBLE_$id")
            viewModel.cancelAlarm(id)
            GeofenceManager.removeGeofences(this, geofencingClient, id)
        }
        viewModel.jobItemResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    val jobItem = it.data!!
                    // A single-mount item is bound only when it is this job. A double-mount item
                    // is bound whatever its id, replacing the shown job.
                    if (!jobItem.isDoubleMount) {
                        if (getJobId().equals(jobItem.id)) {
                            bindJobDetails(jobItem)
                        }
                    } else {
                        bindJobDetails(jobItem)
                    }
                }
                else -> onError(it.error!!)
            }
        }
        // Result of startJob. On success the job is reloaded so the ongoing layout appears, and a
        // reminder is scheduled for the bound job. On failure the server message is shown; the !!
        // throws if that message is null.
        viewModel.jobUpdateResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    if (it.data?.success == true) {
                        Log.d("error_job", "started")
                        viewModel.loadJobDetail(getJobId())
                        try {
                            viewModel.addReminderJob(fetchedJobDetails)
                        } catch (ex: UninitializedPropertyAccessException) {
                            ex.printStackTrace()
                        }
                    } else {
                        DialogUtils.showCustomDialog(
                            this,
                            message = it.data?.message!!,
                            title = "Job cannot start",
                            getString(R.string.action_dismiss)
                        )
                    }
                }

                else -> {

                }
            }
        }
        viewModel.jobStatusResult.observe(this)
        {
            when (it.status) {
                // The data here is the new JobStatus, so the button is redrawn for it and
                // onTripCardClick acts on it next time.
                Status.ACKNOWLEDGED -> {
                    updateButtonState(it.data!!)
                    currentJobStatus = it.data!!
                }

                // Removes the job keys before the trip card ends.
                Status.ENDED -> {
                    // Clears this job's stored position, location permission flag and double-mount
                    // key before endTripcard finishes the screen.
                    userManager.removeJobPosition(getJobId().toString())
                    userManager.setLocationAllowed(false)
                    userManager.removeFirstDoubleKey("KEY_FIRST_DOUBLE_${fetchedJobDetails.id}")
                    endTripcard()
                }

                // After an acknowledge, a screen not opened from a dialog returns result code 9
                // with "EXT_BROADCAST_JOB" set to 1. A screen opened from a dialog instead tells
                // JobListFragment to skip its next update and marks the job acknowledged. Either
                // way the screen closes.
                Status.BROADCASTED -> {
                    hideLoading()
                    if (!isFromDialog()) {
                        val data = Intent()
                        data.putExtra("EXT_BROADCAST_JOB", 1)
                        setResult(9, data)
                    } else {
                        try {
                            JobListFragment.instance?.skipNextUpdate = true
                            JobListFragment.instance?.broadcastState = (
                                Pair(
                                    first = isFromDialog(),
                                    second = BroadcastInfo(
                                        isBroadcast = false,
                                        isAcknowledged = true
                                    )
                                )
                            )
                        } catch (ex: UninitializedPropertyAccessException) {
                            ex.printStackTrace()
                        } catch (nullEx: NullPointerException) {
                            nullEx.printStackTrace()
                        }
                    }
                    finish()
                }

                else -> {
                    // Any other status shows the error message; the !! throws when the error or
                    // its message is null.
                    DialogUtils.showCommonError(
                        this,
                        it.error?.message!!
                    )
                    hideLoading()
                }
            }

        }
        viewModel.trailerResult.observe(this) { response ->
            handleTrailerResponse(this, response)
        }
        viewModel.channelResult.observe(this, Observer { unreadCount ->
            onChatUnreadCount(unreadCount as GroupChannel)
        })

    }

    /**
     * Parses a tare weight string to Int. Null, empty or non-numeric input yields 0, with the
     * exception only logged. Example: "1500" gives 1500, while "15.5" or " 12" gives 0. Callers
     * treat 0 as "not entered".
     */
    private fun parseTareWeight(value: String?): Int {
        var result = 0

        try {
            result = if (!value.isNullOrEmpty()) {
                value.toInt()
            } else
                0
            Log.d(
                "__tareweight",
                "$value ${(value.isNullOrEmpty())} ,result ->$result "
            )
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
            Log.d("button_clicked", ex.localizedMessage ?: "")

        }
        return result
    }

    /**
     * Extras default to false when absent, so intents without them behave as a normal open.
     */
    private fun isFromDialog(): Boolean = intent.getBooleanExtra("EXT_FROM_DIALOG", false)
    private fun isFromReminder(): Boolean = intent.getBooleanExtra("EXT_FROM_REMINDER", false)

    /**
     * Sends the update-tapped event. double_mount is "yes" only for container-type jobs whose
     * container type radio is not the single option.
     */
    private fun trackTripCardClick(item: NewJobListItem) {
        try {
            val ts = DateUtil.formatIsoUtc(System.currentTimeMillis())
            val doubleMount = if (item.isDriverToReportContainerType &&
                findViewById<RadioGroup>(ResourceIds.rgContainerType).checkedRadioButtonId != R.id.rdContainerSingle
            ) "yes" else "no"
            val json = JSONObject()
            json.put("job_type", item.jobTypeLabel ?: "")
            json.put("trip_type", AnalyticsTracker.jobStatusName(item.status!!))
            json.put("received_at", ts)
            json.put("double_mount", doubleMount)
            analytics?.track("tripcard_click_update_tripcard", json)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * Sent only when the screen was opened from a reminder. Broadcasted jobs are tagged
     * "broadcast" and all others "assigned".
     */
    private fun trackTripReminderClick(item: NewJobListItem) {
        if (isFromReminder()) {
            try {
                val type = if (JobStatus.Broadcasted == item.status) "broadcast" else "assigned"
                val json = JSONObject()
                json.put("job_type", item.jobTypeLabel ?: "")
                json.put("trip_type", type)
                analytics?.track("trip_reminder_click_view", json)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Returns false only when the trailer input exists, is visible and is empty. show decides
     * whether the "trailer required" error is displayed or hidden in that case. A missing or
     * hidden input passes.
     */
    private fun validateTrailerNumber(show: Boolean): Boolean {
        val input = trailerNoInput
        if (input != null) {
            if (input.visibility == View.VISIBLE && (input.text.isNullOrEmpty())) {
                if (show) {
                    errorText?.makeVisible()
                    errorText?.setText(R.string.trailer_number_required)
                } else {
                    errorText?.hide()
                }
                if (input.text.isNullOrEmpty()) {
                    return false
                }
            }
        }
        return true
    }

    private val storagePermissions: Array<out String> =
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Only successful results are forwarded; failed trailer searches leave the current suggestions
     * in place.
     */
    private fun handleTrailerResponse(tripDetailsActivity: JobDetailsActivity, it: ViewModelResponse<*>) {
        if (Status.SUCCESS == it.status) {
            tripDetailsActivity.onTrailerListLoaded(it.data!! as TrailerResponseEntity)
        }
    }

    /**
     * Used for every status not handled by updateButtonState, such as ongoing and ended jobs. It
     * hides the main button, inflates the attachments layout once, picks the description by
     * whether the job is containerized, and observes attachments. Its frames open the attachment
     * list, the add-attachment dialog or the e-POD screen.
     */
    private fun showOngoingState(isContainer: Boolean) {
        (findViewCached(ResourceIds.btTripJobButton) as AppCompatButton).hide()

        // The ongoing-state layout is inflated from its stub only once
        var inflatedView = findViewById<View>(R.id.inflateOngoingStub)
        if (inflatedView == null) {
            (findViewCached(ResourceIds.ongoingStateStub) as ViewStub)
                .also {
                    it.layoutResource = R.layout.item_trip_details_on_going_state
                    inflatedView = it.inflate()
                }
        }
        (findViewCached(ResourceIds.attachmentDescription) as TextView).text = if (isContainer) {
            getString(R.string.job_details_attachment_desc)
        } else {
            getString(R.string.job_details_attachment_desc_non_container)
        }



        // Registered on each call of this method. Each observer updates the inflated attachments
        // layout from the latest result.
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


    /**
     * Sends the acknowledge event and asks the view model to acknowledge the job. The outcome
     * arrives through jobStatusResult.
     */
    private fun acknowledgeJob(trip: NewJobListItem, status: Status) {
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
        updateBadgeCount(groupChannel.unreadMessageCount)
    }

    /**
     * Online: if the e-POD fragment is open in input mode, the job layout stays hidden; if it is
     * open otherwise, nothing changes. With no e-POD fragment, the job layout is restored and the
     * offline banner hidden, then the job and attachments are reloaded. Offline: the banner
     * replaces the job layout.
     */
    private fun onConnectionChanged(isConnected: Boolean) {
        if(isConnected){
            when(getChatFragment()){
                is DeliveryFragment->{
                    if((getChatFragment() as DeliveryFragment).inputMode) {
                        (findViewCached(ResourceIds.dataJob) as RelativeLayout).hide()
                    }
                }
                else ->{
                    Log.d("EPOD_Debug","called api")
                    (findViewCached(ResourceIds.dataJob) as RelativeLayout).makeVisible()
                    (findViewCached(ResourceIds.connection_layout) as ConstraintLayout).hide()
                    viewModel.loadTripDetail(getJobId())
                    viewModel.loadAttachments(getJobId())
                }
            }
        }else{
            (findViewCached(ResourceIds.connection_layout) as ConstraintLayout).makeVisible()
            (findViewCached(ResourceIds.dataJob) as RelativeLayout).hide()

        }
    }

    /**
     * The chat badge is hidden while the soft keyboard is open so it does not cover input, and
     * shown again when it closes.
     */
    private fun onKeyboardVisibilityChanged(b: Boolean) {
        if (b) {
            (findViewCached(ResourceIds.chatBadge) as ChatBadgeNumberView?)?.hide()
            Log.d("keyboard", b.toString())
        } else {
            (findViewCached(ResourceIds.chatBadge) as ChatBadgeNumberView?)?.makeVisible()
            Log.d("keyboard", b.toString())
        }
    }

    private fun onChatClick(view: View) {
        viewModel.setReminderPending(false)
        AnalyticsTracker.trackEvent(analytics, "chat_click_open")
        chatOpened = true
        showChatFragment()
    }

    private fun onEpodClick(view: View) {
        viewModel.setReminderPending(false)
        showAttachDialog()
    }

    private fun onAttachmentResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            handleAttachmentResult(1155, result)
        }
    }

    /**
     * Both shown callers pass 1155 and stop at the early return. Other request codes are handed to
     * the open DeliveryFragment's image picker, which is left alone if the fragment is absent.
     */
    private fun handleAttachmentResult(requestCode: Int, result: ActivityResult) {

        // 1155 marks the return from the attachment list screen
        if (requestCode == 1155) {
            viewModel.setReminderPending(false)
            Log.d("my_test", "back from attachment")
            return
        }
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
    /**
     * Option 0 takes a photo and needs the camera permission (request code 1122). Option 1 chooses
     * a file and needs storage permission (1133) only below Android Q. Without the needed
     * permission the request is made, and onRequestPermissionsResult resumes the flow once it is
     * granted.
     */
    private fun onAttachDialogSelected(dialog: DialogInterface, which: Int) {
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
                    onAttachmentClicked("Take")
                }
            }
            1 -> {
                dialog.dismiss()
                // From Android Q on, file picking does not request the storage permission here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionChecker.needsStoragePermission(this)) {
                    ActivityCompat.requestPermissions(
                        this,
                        storagePermissions,
                        1133
                    )
                } else {
                    onAttachmentClicked("Choose")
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

    /**
     * Opens the e-POD attachment screen for this job id; no result is expected.
     */
    private fun openDeliveryAttachment() {
        viewModel.setReminderPending(false)
        Intent(this@JobDetailsActivity, DeliveryAttachmentActivity::class.java).apply {
            putExtra("EXT_JOB_ID", getJobId())
            startActivity(this)
        }
    }

    /**
     * An empty result shows only the add frame. Otherwise images and e-PODs are counted separately
     * by attachmentType. Images fill attachments and attachmentRequests and show their count.
     * E-PODs show their own frame and count. Example: 2 images and 1 e-POD show counts "2" and
     * "1".
     */
    private fun updateAttachments(attachmentsListHolderView: View, result: ViewModelResponse<*>) {
        attachments.clear()
        if ((result.data as Collection<AttachmentEntity>?).isNullOrEmpty()) {
            hasAttachments = false
            attachmentsListHolderView.findViewById<CoordinatorLayout>(ResourceIds.addAttachmentFrame)
                .makeVisible()
            attachmentsListHolderView.findViewById<ConstraintLayout>(ResourceIds.attachmentNumberFrame)
                .hide()
            attachmentsListHolderView.findViewById<ConstraintLayout>(ResourceIds.ePodFrame)
                .hide()
        } else {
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
                attachmentRequests.clear()
                if (attachments.isNotEmpty()) {
                    attachments.forEach {
                        // Each request is built with true, the file id and URL, a fixed 100, and
                        // the job id. These are the entries serialised for the attachment list
                        // screen.
                        val jobAttachment =
                            JobAttachmentRequest(true, it.fileId, it.fileUrl, 100, getJobId())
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

    /**
     * The serialised attachmentRequests travel in the intent. The list screen's result returns
     * through activityLauncher and onTrailerResult.
     */
    private fun openAttachments() {
        viewModel.setReminderPending(false)
        activityLauncher.launch(
            Intent(
                AttachmentActivity.createAttachmentListIntent(
                    this,
                    getJobId(),
                    Gson().toJson(attachmentRequests)
                )
            )
        )
    }

    private var trailerNo = ""

    /**
     * Submit-button path. It sends the stored container values from the job rather than the typed
     * container inputs, and only the trailer number comes from the input. If the single radio is
     * checked, one container is sent. Otherwise both are sent, but only for a double-mount job
     * with exactly two containers. Any other case sends nothing.
     */
    private fun saveContainerDetails(item: NewJobListItem) {

        val singleMountSelected = radioSingleMount.isChecked

        if (singleMountSelected) {
            // Single mount
            val container = item.containers?.get(0)
            // The visible input wins. Otherwise the stored trailer is used, with the input text as
            // the fallback when it is empty.
            val trailerNo = if (trailerNoInput != null && trailerNoInput!!.isVisible) {
                trailerNoInput?.text.toString()
            } else if (container?.trailerNo.isNullOrEmpty()) {
                trailerNoInput?.text.toString()
            } else {
                container?.trailerNo ?: ""
            }
            viewModel.updateJob(
                jobId = getJobId(),
                isDouble = false,
                containerType1 = container!!.containerTypeAndSizeId,
                containerNo1 = container.containerNumber ?: "",
                trailerNo1 = trailerNo,
                sealNo1 = container.sealNumber ?: "",
                tareWeight1 = parseTareWeight(container.tareWeight),
                isContainer1SuggestionFoundAndNotAccept = null,
                isContainer2SuggestionFoundAndNotAccept = null,
                containerContentType1 = container.containerContentType,
                containerContentType2 = null
            )
        } else if (item.isDoubleMount) {
            // Double mount
            if (item.containers?.size == 2) {
                // Both containers get the same input-first trailer rule, each falling back to its
                // own stored trailer number.
                val container1 = item.containers?.get(0)
                val container2 = item.containers?.get(1)

                val trailerNo1 = if (trailerNoInput != null && trailerNoInput!!.isVisible) {
                    trailerNoInput?.text.toString()
                } else if (container1?.trailerNo.isNullOrEmpty()) {
                    trailerNoInput?.text.toString()
                } else {
                    container1?.trailerNo ?: ""
                }

                val trailerNo2 = if (item.isDoubleMount) {
                    if (trailerNoInput != null && trailerNoInput!!.isVisible) {
                        trailerNoInput?.text.toString()
                    } else if (container2?.trailerNo.isNullOrEmpty()) {
                        trailerNoInput?.text.toString()
                    } else {
                        container2?.trailerNo ?: ""
                    }
                } else {
                    trailerNoInput?.text.toString()
                }

                viewModel.updateJob(
                    jobId = getJobId(),
                    isDouble = true,
                    containerType1 = container1!!.containerTypeAndSizeId,
                    containerNo1 = container1.containerNumber ?: "",
                    containerType2 = container2!!.containerTypeAndSizeId,
                    containerNo2 = container2.containerNumber ?: "",
                    trailerNo1 = trailerNo1,
                    trailerNo2 = trailerNo2,
                    sealNo1 = container1.sealNumber ?: "",
                    sealNo2 = container2.sealNumber ?: "",
                    tareWeight1 = parseTareWeight(container1.tareWeight),
                    tareWeight2 = parseTareWeight(container2.tareWeight),
                    isContainer1SuggestionFoundAndNotAccept = null,
                    isContainer2SuggestionFoundAndNotAccept = null,
                    containerContentType1 = container1.containerContentType,
                    containerContentType2 = container2.containerContentType
                )
            }
        }
    }

    /**
     * Callback when a manifest container is picked. The origin view and coordinates always switch
     * to the container's. The destination switches only when the container has an address but no
     * company name. Otherwise deliveryLatLng stays (0.0, 0.0), and directions fall back to the
     * job's destination.
     */
    override fun bindContainer(container: ManifestContainerEntity) {
        Log.d("SelectedCon", "Item: ${Gson().toJson(container)}")
        containerSelected = true


        showFromLocation(
            container.locationFromWarehouseOrCompanyName,
            container.locationFrom
        )

        val toLocation = container.locationTo

        if (!toLocation.isNullOrEmpty() && container.locationToWarehouseOrCompanyName.isNullOrEmpty()) {
            showToLocation(
                container.locationToWarehouseOrCompanyName,
                container.locationTo
            )
            deliveryLatLng = LatLng(container.locationToLatitude, container.locationToLongitude)
            toAddress = container.locationTo ?: ""
        }


        fromCoordinates = LatLng(container.locationFromLatitude, container.locationFromLongitude)
        fromAddress = container.locationFrom ?: ""

    }

    /**
     * Removes focus only from a field that has it.
     */
    fun clearFocusIfNeeded(text: EditText?) {
        if (text?.hasFocus() == true) {
            text.clearFocus()
        }
    }


    /**
     * Central render step for each job result. fetchedJobDetails and currentJobStatus are set
     * first because updateButtonState and every later helper read them. Pre-start statuses
     * configure the main button. Other statuses show the attachments layout and require
     * isContainerizedJob to be non-null. Ongoing jobs add trailer, end-button and mounting
     * sections. Ended jobs add read-only trailer, container info and times. Stubs are inflated
     * once, so repeated binds reuse them.
     */
    fun bindJobDetails(jobDetails: NewJobListItem) {

        fetchedJobDetails = jobDetails
        currentJobStatus = jobDetails.status!!

        if (jobDetails.isBroadcastTripcard != null) {
            broadcastTripcard = jobDetails.isBroadcastTripcard!!
        }


        when (jobDetails.status) {
            JobStatus.Broadcasted -> updateButtonState(JobStatus.Broadcasted)
            JobStatus.Sent -> updateButtonState(JobStatus.Sent)
            JobStatus.Acknowledged -> updateButtonState(JobStatus.Acknowledged)
            else -> showOngoingState(jobDetails.isContainerizedJob!!)
        }

        if (jobDetails.status == JobStatus.OnGoing) {
            bindTrailerField(jobDetails)
            setupEndButtons(jobDetails)
            setupMountingView(jobDetails)
        }

        bindLocations(jobDetails)
        bindJobInfo(jobDetails)

        if (JobStatus.Ended == jobDetails.status) {
            bindTrailerField(jobDetails)
            showContainerInfo(jobDetails)
            showJobTimes(jobDetails)
        }

        seeDirectionsButton.setOnClickListener {
            onDirectionClick(jobDetails)
        }
    }

    /**
     * Sends the completion event, removes this job's geofences, and returns RESULT_FIRST_USER with
     * the job id before finishing.
     */
    fun endTripcard() {

        val endTime = DateUtil.formatIsoUtc(System.currentTimeMillis())

        AnalyticsTracker.apply {
            trackJobCompleted(
                analytics,
                "tripcard_click_end_tripcard",
                jobTypeName = fetchedJobDetails.jobTypeLabel,
                tripTypeName = jobStatusName(fetchedJobDetails.status!!),
                fixTime = DateUtil.reformatDateString(
                    fetchedJobDetails.jobReceivedDateTime,
                    "yyyy-MM-dd'T'HH:mm:ss"
                ),
                completeTime = endTime
            )
        }

        GeofenceManager.removeGeofences(
            context = this,
            geofencingClient = this.geofencingClient,
            requestId = getJobId()
        )


        val data = Intent()
        data.putExtra("EXT_JOB_ID", getJobId())
        setResult(Activity.RESULT_FIRST_USER, data)
        finish()
    }

    /**
     * Each result builds a new adapter over the refilled list. The dropdown opens only when the
     * input is focused and non-empty; otherwise it is closed.
     */
    fun onTrailerListLoaded(trailerList: TrailerResponseEntity) {
        trailerNumbers.clear()
        trailerNumbers.addAll(trailerList.suggestedTrailerNumbers)

        trailerAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, trailerNumbers)
        trailerNoInput?.setAdapter(trailerAdapter)

        if (hasSearchFocus && trailerNoInput?.text?.length!! > 0) {
            trailerNoInput?.showDropDown()
        } else  {
            trailerNoInput?.dismissDropDown()
        }
    }


    /**
     * Opens the container collection sheet for the tapped position. isEmpty is true when the job
     * has no containers or the first has no type and size. The shown trailer number is passed
     * along. onCollectionDone reloads the job when the sheet finishes.
     */
    override fun onContainerAction(position: Int) {
        Log.d("Add_Con_info", "Clicked: " + position)

        containerCollection.makeVisible()

        val isEmpty = if (fetchedJobDetails.containers == null ||
            fetchedJobDetails.containers!!.size == 0 ||
            fetchedJobDetails.containers!![0].containerTypeAndSize.isNullOrEmpty()) {
            true
        } else {
            false
        }
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_bottom, 0)
            .replace(
                R.id.containerCollection,
                ContainerCollectionFragment.create(
                    jobId = getJobId(),
                    qty = position,
                    doubleMount = radioDoubleMount.isChecked,
                    trailerNo = containerNo,
                    is1stCntrTypeSizeNull = isEmpty,
                    isBroadcastJob = broadcastTripcard,
                    isContainerContentRequired = fetchedJobDetails.isContentSelectable ?: false,
                    clickListener = this@JobDetailsActivity
                )
            )
            .commit()
    }

    /**
     * Restores the toolbar and job layout that the chat and e-POD screens hide, and hides the
     * container collection area.
     */
    fun showJobLayout() {
        toolBarMain.makeVisible()
        containerCollection.hide()
        dataJob.makeVisible()
    }

    /**
     * Forwards every result to each attached fragment, because their own result callbacks are not
     * reached on their own when the activity starts the request.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Order of checks: an e-POD fragment in input mode is removed; one not in input mode switches
     * to input mode and stays open. A chat fragment is removed, reloading attachments when it was
     * opened from job details. An open container collection sheet is removed. Only when none of
     * these is open does the normal back logic run.
     */
    override fun onBackPressed() {

        Log.d("MYBackPressed", "Details")

        if (getChatFragment() is DeliveryFragment) {

            val fragment = getChatFragment() as DeliveryFragment

            if (fragment.inputMode) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(0, R.anim.slide_in_from_bottom)
                    .remove(fragment)
                    .commit()

                showJobLayout()

            } else {
                DeliveryFragment.getInstance()?.showInputBox()
            }

        } else if (getChatFragment() is GroupChatFragment) {
            val fragment = getChatFragment() as GroupChatFragment

            val fromType = fragment.getOrCreateArguments().getString("EXT_FROM_TYPE")

            Log.d("EPOD_Debug","clos chat -> back press: $fromType")

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_out_to_bottom, 0)
                .remove(fragment)
                .commit()
            showJobLayout()


            if (fromType == "JobDetail") {
                // Reload when the chat was opened from the job details screen
                viewModel.loadAttachments(jobId = getJobId())
            }


        } else if (supportFragmentManager.findFragmentById(R.id.containerCollection) is ContainerCollectionFragment) {
            val fragment = supportFragmentManager.findFragmentById(R.id.containerCollection) as ContainerCollectionFragment
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_out_to_bottom, 0)
                .remove(fragment)
                .commit()
        } else {
            // buttonsEnabled lets the save dialog's confirm path validate and submit for jobs that
            // are not container-type.
            buttonsEnabled = true
            handleBackPress()
        }
    }

    @Inject
    override lateinit var userManager: UserPrefs
    /**
     * The view model must exist before observeViewModel, and registerConnections is paired with
     * unregisterConnections in onDestroy. The job itself is requested by onConnectionChanged,
     * onRefresh and the update observers. Here only containers and container types are loaded up
     * front.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics = AnalyticsTracker.getMixpanel(this)

        Log.d("my_test", "lifecycle -> onCreate")
        setContentView(R.layout.activity_job_details_new)
        setToolbarTitleRes(R.string.job_details_page_title)

        instance = this

        viewModel = ViewModelProvider(this, viewModelFactory).get(JobDetailViewModel::class.java)

        observeViewModel()
        val connectivityLiveData = ConnectivityLiveData(this)
        connectivityLiveData.observe(this) { isConnected ->
            onConnectionChanged(isConnected)
        }
        viewModel.registerConnections()
        viewModel.loadContainers(getJobId())
        viewModel.loadContainerTypes(getJobId())
        Log.i("Get Job Id ", "Job Id -> ${getJobId()}")

        Glide.with(this).load(R.raw.loading_logo).into(ivLoadingLogo)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The job list, used by updateCanExit and applyContainerFilter, is loaded only in this
        // case. Otherwise jobList stays empty.
        if (isFromDialog() or isStartAllowed()) {
            viewModel.loadJobAttachments()
            viewModel.jobListResult.observe(this) { response ->
                onJobListLoaded(response)
            }
        }

        KeyboardVisibility.setEventListener(this) { isOpen ->
            onKeyboardVisibilityChanged(isOpen)
        }

        chatBadge?.setOnClickListener { view ->
            onChatClick(view)
        }
        try {
            btStartJob?.setOnClickListener { view ->
                onTripCardClick(view)
            }
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
        ibBack?.setOnClickListener { view ->
            onBackClicked(view)
        }
        // The driver profile must exist, as the !! throws otherwise. Its detail id names the chat
        // channel whose unread count fills the badge.
        val pref = userManager.getDriverProfile()!!
        GroupChannel.getChannel(pref.driverDetailId) { channel, e ->
            onJobChannelResult(channel, e)
        }
        GroupChatFragment.setCloseChatListener(this)
    }


    /**
     * A null payload clears the list; otherwise the payload is cast to a list of job items without
     * a check.
     */
    private fun onJobListLoaded(response: ViewModelResponse<*>) {
        jobList = if (response.data == null) emptyList()
        else {
            response.data as List<NewJobListItem>
        }
    }


    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        hasSearchFocus = hasFocus
    }

    private fun onSearchTextChanged(s: CharSequence) {
        viewModel.searchTrailer(s.toString())
    }

    /**
     * Flushes analytics, unregisters connections, and stops the trailer search stream.
     */
    override fun onDestroy() {
        super.onDestroy()
        AnalyticsTracker.flush(analytics)
        hasSeal = false

        viewModel.unregisterConnections()
        trailerSearchDisposable?.dispose()
        // The identity check keeps a newer instance, created before this one is destroyed, from
        // being cleared.
        if (instance === this) instance = null
    }

    override fun onPause() {
        super.onPause()
        AnalyticsTracker.flush(analytics)
    }

    /**
     * Runs the shared handlePermissionsResult first. When every requested permission is granted,
     * the attachment flow resumes: code 1133 chooses a file and 1122 takes a photo. Denials end
     * the flow silently.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionsResult(requestCode, permissions, grantResults)

        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            // Request codes of the attachment permission requests
            when (requestCode) {
                1133 -> {
                    val type = getString(R.string.choose)
                    onAttachmentClicked(type)
                }

                1122 -> {
                    onAttachmentClicked("Take")
                }

                else -> {
                    Log.d("Attachment", "Other request permission")
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("my_test", "lifecycle -> OnResume")
    }

    /**
     * Chat closed from the job details entry point reloads attachments, since files may have been
     * added in chat.
     */
    override fun onChatClosed(type: String?) {
        Log.d("EPOD_Debug", "override chat closed:$type ")
        if (type == "JobDetail") {
            viewModel.loadAttachments(getJobId())
        }
    }


    /**
     * Undoes bindContainer: the job's own origin and destination are shown again. The coordinates
     * return to the (0.0, 0.0) marker, so directions use the job's points.
     */
    override fun onReset() {
        Log.d("SelectedCon", "clear view}")
        containerSelected = false
        showFromLocation(fetchedJobDetails.locationFromWarehouseOrCompanyName, fetchedJobDetails.locationFrom)
        showToLocation(fetchedJobDetails.locationToWarehouseOrCompanyName, fetchedJobDetails.locationTo)
        fromCoordinates = LatLng(0.0, 0.0)
        fromAddress = ""
        deliveryLatLng = LatLng(0.0, 0.0)
        toAddress = ""
    }

    private fun getChatFragment() = supportFragmentManager.findFragmentById(R.id.flChatContainer)

    /**
     * Returns the view for id, caching it on first success. A miss is not cached, so a view found
     * after stub inflation is picked up on a later call.
     */
    private fun findViewCached(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = findViewById(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }

    fun registerInput(input: EditText) = clearFocusIfNeeded(input)

    /**
     * Starting is allowed by default when the extra is absent.
     */
    private fun isStartAllowed(): Boolean = intent.getBooleanExtra("EXT_ALLOW_START", true)
    private fun isBroadcast(): Boolean = intent.getBooleanExtra("EXT_IS_BROADCAST", false)
    /**
     * A missing id reads as 0, which matches no real job in the id checks of the observers.
     */
    private fun getJobId(): Int = intent.getIntExtra("EXT_JOB_ID", 0)
    /**
     * Reloads the job after the container collection sheet completes, so the new container data is
     * bound.
     */
    override fun onCollectionDone() {
        viewModel.loadJobDetail(getJobId())
    }

    fun onBackgroundHidden() {

    }

    fun onNothing() {
    }


    fun onSecondaryAction() {
        viewModel.loadTripDetail(getJobId())
    }


    /**
     * Passing false marks unsaved edits, so the next back press offers the save dialog.
     */
    fun setShouldShowDialog(boolean: Boolean) {
        filterReset = boolean
    }

    /**
     * Writes hasTrailer, which showSaveDialog checks before validating jobs that are not
     * container-type.
     */
    fun setIsHidden(boolean: Boolean) {
        hasTrailer = boolean
    }

    /**
     * Shown by the loadingState observer and by onEndJobConfirmed.
     */
    fun showLoading() {
        loadingView.makeVisible()
    }

    fun hideLoading() {
        loadingView.hide()
    }


    /**
     * Called with unread counts from the initial channel lookup and from channelResult.
     */
    fun updateBadgeCount(count: Int) {
        chatBadge.setBadgeNumber(count)
    }
}
