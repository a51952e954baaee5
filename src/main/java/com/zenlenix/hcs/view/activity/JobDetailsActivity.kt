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
import app.analytics.AnalyticsTracker
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.chat.ContainerCollectionFragment
import app.chat.JobListFragment
import app.network.DataRepository
import app.network.JobListLoader
import app.network.LocalDataSource
import app.network.UserPrefs
import app.session.UserSession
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

class JobDetailsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, ContainerCallback,
    GroupChatFragment.CloseChatListener, JobDetailContainerView.OnContainerActionListener, ContainerCollectionFragment.CollectionCallback {

    /**
     * State here is shared across all instances and outlives a finished activity.
     */
    companion object {
        /**
         * Readable from anywhere, but only assignable inside this class.
         */
        var instance: JobDetailsActivity? = null
            private set
        private var canSubmit: Boolean = false

        private var broadcastTripcard: Boolean = false

        /**
         * Read in onTripCardClick; reading it before any assignment throws
         * UninitializedPropertyAccessException. Being in the companion, it is shared by every
         * instance.
         */
        private lateinit var tripCardStatus: JobStatus

        private var allJobs: List<NewJobListItem> = emptyList()

        private var firstLoad = true

        /**
         * @param id Job id
         * */
        fun createIntent(context: Context, id: Int, fromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java).apply {
                // These extra keys must match the ones read back when the activity starts.
                putExtra("EXT_JOB_ID", id)
                putExtra("EXT_FROM_DIALOG", fromDialog)
                setShouldRefresh(true)
            }
            return intent
        }
    }

    private var hasSavedSelection: Boolean = false
    private var driverToReportTrailer: Boolean = false
    private var containerSelected: Boolean = false
    private var hasTrailer: Boolean = false
    private var hasSeal: Boolean = false
    private var autoFill: Boolean = false
    private var hasAttachments: Boolean = false

    private var analytics: AnalyticsTracker? = null

    @Inject
    lateinit var repository: DataRepository

    @Inject
    lateinit var jobRepository: JobListLoader

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var preferences: UserPrefs

    @Inject
    lateinit var locationProvider: LocalDataSource
    @Inject
    lateinit var analytics2: UserSession

    private var chatOpened: Boolean = false

    private var hasSearchFocus: Boolean = false

    private var trailerNoInput: AutoCompleteTextView? = null
    private var trailerLabel: TextView? = null
    private var buttonGroup : Group? = null
    private var editTrailerGroup : Group? = null
    private var errorText: TextView? = null
    private var dateText: TextView? = null

    private lateinit var fetchedJobDetails: NewJobListItem
    private var trailerAdapter: ArrayAdapter<String>? = null
    private var trailerNumbers = ArrayList<String>()


    private lateinit var viewModel: JobDetailViewModel

    private var buttonsEnabled: Boolean = false
    private var hasContainerData: Boolean = false

    var viewCache : MutableMap<Int, View> = mutableMapOf()
    private val containerTypes = mutableListOf<ContainerTypeEntity>()
    private var manifestContainers: List<ManifestContainerEntity> = emptyList()
    private var jobList: List<NewJobListItem> = emptyList()
    private var containerTypeItems: List<ContainerTypeEntity> =
        emptyList()
    private var containerNo: String = ""


    private var fromCoordinates: LatLng = LatLng(0.0, 0.0)
    private var fromAddress: String = ""
    private var deliveryLatLng = LatLng(0.0, 0.0)
    private var toAddress: String = ""
    private var filterReset: Boolean = true

    private var isReadOnly :Boolean = true

    private val logTag: String = "TrackValidation"

    private fun onBackClicked(view: View) {
        // Enables buttons before the shared back handling, which may finish the activity.
        buttonsEnabled = true
        handleBackPress()
    }

    /**
     * Sets autoFill, which decides whether leaving needs the save dialog. autoFill is true unless
     * the job reports container type and exactly two OnGoing jobs are listed. If a
     * NullPointerException or IndexOutOfBoundsException is caught, autoFill keeps its previous
     * value.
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

                    // Only exactly two OnGoing jobs count as a double mount; one, three or more
                    // set autoFill to true.
                    if (onGoingList.size == 2) {
                        if (getUserManager().isSignedIn) {
                            val firstRadio =
                                findViewCached(ResourceIds.jobSelectionRadio) as RadioButton
                            autoFill = !firstRadio.isChecked
                        } else {
                            val dblMountInfo = getUserManager().getOrderValidate()
                            // When not signed in, autoFill is false only for a double order on
                            // another job or past the first sequence. For example, isDouble with
                            // the same job id and sequence 1 gives true, while sequence 2 gives
                            // false.
                            autoFill = !(dblMountInfo != null && dblMountInfo.isDouble &&
                                    (dblMountInfo.jobId != getJobId() || dblMountInfo.sequence != 1))
                        }

                    } else autoFill = true

                } catch (e: NullPointerException) {
                    Log.d(logTag, "Back press: null pointer")
                    e.printStackTrace()
                } catch (e: IndexOutOfBoundsException) {
                    Log.d(logTag, "Back press: index out of bound ")
                    e.printStackTrace()
                }
            } else autoFill = true
        }
    }

    private fun onTripCardClick(view: View) {
        // Only Broadcasted, Sent and Acknowledged act; any other status is just logged.
        when (tripCardStatus) {
            JobStatus.Broadcasted -> {
                acknowledgeJob(fetchedJobDetails, Status.BROADCAST)
            }

            JobStatus.Sent -> {
                acknowledgeJob(fetchedJobDetails, Status.SENT)
            }

            JobStatus.Acknowledged -> {
                Log.i(logTag, "shift status -> " + getUserManager().hasOrders())
                // Without orders, the shift-off dialog is shown instead of opening the trip card.
                if (getUserManager().hasOrders()) {
                    onTripcardClick(fetchedJobDetails)
                } else {
                    showShiftOffDialog()
                }
            }

            else -> Log.i(logTag, "status ->>> Out of Job State")
        }
    }


    /**
     * Only the first container is read and submitted. Only IndexOutOfBoundsException is caught, so
     * an empty containers or editing list skips updateJob.
     */
    private fun submitContainerInput(item: NewJobListItem) {
        try {
            // A visible input field wins, then a non-empty stored number, then the editing view's
            // value.
            val containerNo: String? =
                if (item.containers!![0].isDriverToReportContainerNumber) {
                    val editTextContainerNo =
                        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).getEditingContainerView()[0].getNumberInput()
                    if (editTextContainerNo?.isVisible == true) {
                        findViewCached(ResourceIds.containerInfoView)
                            .let { (it as ContainerInfoView).getEditingContainerNo()[0].containerNumber ?: "" }
                    }else if (!item.containers!![0].containerNumber.isNullOrEmpty()) {
                        item.containers!![0].containerNumber ?: ""
                    }else {
                        findViewCached(ResourceIds.containerInfoView)
                            .let { (it as ContainerInfoView).getEditingContainerNo()[0].containerNumber ?: "" }
                    }

                } else {
                    item.containers!![0].containerNumber
                }

            val sealNo = run {
                if (item.containers!![0].isDriverToReportSealNumber) {
                    val editTextSealNo =
                        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).getEditingSerialView()[0].getSealInput()
                    if (editTextSealNo?.isVisible == true) {
                        findViewCached(ResourceIds.containerInfoView)
                            .let { (it as ContainerInfoView).getEditingSerialNo()[0].sealNumber ?: "" }
                    } else {
                        if (!item.containers!![0].sealNumber.isNullOrEmpty()) {
                            item.containers!![0].sealNumber ?: ""
                        } else {
                            findViewCached(ResourceIds.containerInfoView)
                                .let { (it as ContainerInfoView).getEditingSerialNo()[0].sealNumber ?: "" }
                        }
                    }

                } else {
                    item.containers!![0].sealNumber ?: ""
                }
            }
            var tareWeight2 = 0
            run {
                if (item.containers!![0].isDriverToReportTareWeight) {
                    val editTextTareWeight =
                        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).getEditingTareWeightView()[0].getTareWeightInput()
                    if (editTextTareWeight?.isVisible == true) {
                        tareWeight2 = (findViewCached(ResourceIds.containerInfoView)
                            .let { (it as ContainerInfoView).getEditingTareWeight()[0].tareWeight }.let {
                                parseTareWeight(it)
                            })
                    } else {
                        // A stored tare weight that is empty or trims to "0" counts as missing.
                        // For example, " 0 " is read from the editing view instead.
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
            // A visible trailer field wins over the stored trailer number.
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
     * The OnGoing branch always returns, so the broadcast state below is only pushed for other
     * statuses or when details were never fetched. Within it, the save dialog shows only when
     * autoFill is true and filterReset is false, unless the job reports container type and
     * hasContainerData is false, which finishes instead.
     */
    private fun handleBackPress() {
        // check in save state
        if (this::fetchedJobDetails.isInitialized) {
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
            val boradcastInfo = BroadcastInfo(isBroadcast(), false)
            val status = Pair(isFromDialog(), boradcastInfo)
            // A missing fragment instance is skipped by the safe call; the catches cover the
            // fragment's own uninitialized or null state.
            try {
                JobListFragment.instance?.setBroadcastState(status)
            } catch (e: UninitializedPropertyAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        finish()
    }

    /**
     * Launchers must be registered before the activity is started, which holding them as property
     * initializers guarantees.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        this.onTrailerResult(this, it)
    }

    private val CAMERA_PERMISSION = arrayOf(
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    private val STORAGE_PERMISSION = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    private var attachments = arrayListOf<AttachmentEntity>()
    private var attachmentRequests = arrayListOf<JobAttachmentRequest>()

    private val attachmentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        this.onAttachmentResult(this, it)
    }
}
