package com.zenlenix.hcs.view.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.EventTracker
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.chat.ContainerCollectionFragment
import app.chat.JobListFragment
import app.common.DialogUtils
import app.common.GeofenceManager
import app.network.UserPrefs
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.util.DateUtil
import app.util3.AnalyticsTracker
import app.viewmodel.JobDetailViewModel
import chat.GroupChatFragment
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.zenlenix.hcs.entity.BroadcastInfo
import com.zenlenix.hcs.entity.ContainerTypeEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.entity.ServerErrorBody
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import dagger.hilt.android.AndroidEntryPoint
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import kotlin.UninitializedPropertyAccessException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import ui.weighing.inputs.ContainerCallback

@AndroidEntryPoint
class JobDetailsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, ContainerCallback,
    GroupChatFragment.CloseChatListener, JobDetailContainerView.OnContainerActionListener ,
    ContainerCollectionFragment.CollectionCallback{

    private lateinit var viewModel: JobDetailViewModel
    private lateinit var fetchedJobDetails: NewJobListItem
    private var deliveryLatLng: LatLng = LatLng(0.0, 0.0)

    private fun updateButtonState(status: JobStatus) {
        val trailerNoText = binding.tripCardSectionV3.trailerNumberLayoutV3.findViewById<EditText>(R.id.trailerNoInput).text.toString()
        // A null isDoubleMount counts as single mount, so the button shows the single mounting
        // labels.
        val isDoubleMounted = (fetchedJobDetails.isDoubleMount == true).eq(true)
        binding.flbuttonsV3.visibility = View.VISIBLE
        binding.btnNavigationV3.isEnabled = true
        // Only Acknowledge and Mounting change the label; any other status keeps the text already
        // on the button.
        binding.statusButtonV3.text = when (status) {
            JobStatus.Acknowledge -> {
                getString(if (isDoubleMounted) R.string.start_double_mount else R.string.start_mounting)
            }
            JobStatus.Mounting -> {
                getString(if (isDoubleMounted) R.string.end_double_mount else R.string.end_mounting)
            }
            else -> {
                binding.statusButtonV3.text
            }
        }
    }

    override fun onRefresh() {
        // The swipe indicator is cleared at once; progress while the fetch runs comes from the
        // loadingState observer.
        viewModel.getJobDetail(userManager.getAuthToken(), jobId.toString(), userManager.getUserId().toString())
        binding.swipeRefreshNewJobDetailsV3.isRefreshing = false
    }

    private var analytics: EventTracker? = null

    companion object {
        private var instance: JobDetailsActivity? = null
        /**
         * Held in the companion, so it is shared by every instance of this screen and set to true
         * each time an intent is built.
         */
        private var shouldRefresh: Boolean = true
        private var currentJobStatus: JobStatus? = null
        private var allJobs: List<com.zenlenix.hcs.ui.model.NewJobListItem> = emptyList()

        fun newIntent(context: Context, id: Int, fromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", id)
            intent.putExtra("EXT_FROM_DIALOG", fromDialog)
            shouldRefresh = true
            return intent
        }

        fun getInstance() = instance
    }

    lateinit var geofencingClient: GeofencingClient
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    private lateinit var binding: ActivityJobDetailNewBinding
    private var buttonsEnabled: Boolean = false

    private var containerTypeItems: List<ContainerTypeEntity> = emptyList()
    @Inject
    lateinit var preferences: UserPrefs
    private var manifestContainers: List<ManifestContainerEntity> = emptyList()
    private var hasContainerData = false;
    private var jobList: List<NewJobListItem> = emptyList()
    /**
     * Read from the intent on every access; 0 when the extra is missing.
     */
    private val jobId: Int
        get() = intent.getIntExtra("EXT_JOB_ID", 0)
    private var hasSavedSelection = false
    // Whether the job id delivered by the alarm is the job shown here
    private var isSameJob = false
    private var trailerNoInput: AutoCompleteTextView? = null
    private var trailerLabel: TextView? = null
    private var errorText: TextView? = null
    private var dateText: TextView? = null


    private fun observeViewModel() {
        // Shows a loading spinner while data is being fetched
        viewModel.loadingState.observe(this) { isLoading ->
            if (isLoading == true) showLoading() else hideProgress()
        }

        // Handles the result after fetching container data (success or failure)
        viewModel.containerResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // On success the container list must be present; any other status clears the
                    // list.
                    manifestContainers = it.data?.containers!!
                }

                else -> {
                    manifestContainers = emptyList()
                }
            }
        }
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
                    // An HTTP error body is read as ServerErrorBody. With no details, its message
                    // becomes the dialog body. With details, the message becomes the title and the
                    // details the body. Without an error object, the generic failure title is
                    // shown with the exception message.
                    if (result.error is HttpException) {
                        val gson = Gson()
                        val errorBody = result.error.response()!!.errorBody()!!
                        val errorResponse = gson.fromJson(
                            errorBody.string(),
                            ServerErrorBody::class.java
                        )
                        Log.d("error_response", "update job: $errorResponse")
                        errorResponse.error?.let {
                            if (it.details.isNullOrEmpty()) {
                                DialogUtils.createAlertDialogWithMessage(this,
                                    title = "",
                                    message = it.message ?: "",
                                    positiveButtonTitle = R.string.action_dismiss
                                )
                            } else {
                                DialogUtils.createAlertDialogWithMessage(this,
                                    title = it.message ?: "",
                                    message = it.details ?: "",
                                    positiveButtonTitle = R.string.action_dismiss
                                )
                            }
                        } ?: run {
                            DialogUtils.createAlertDialogWithMessage(this,
                                title = getString(R.string.job_details_updated_fail),
                                message = result.error.localizedMessage ?: "",
                                positiveButtonTitle = R.string.action_dismiss
                            )
                        }

                    } else {
                        DialogUtils.createAlertDialogWithMessage(this,
                            title = getString(R.string.job_details_updated_fail),
                            message = result.error?.localizedMessage ?: "",
                            positiveButtonTitle = R.string.action_dismiss
                        )
                    }
                }
            }
        }

        // Shows the fetched job details when they belong to this job
        viewModel.jobDetailResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // A result whose id differs from this screen's job id is ignored, so a
                    // response for another job never replaces the details shown here.
                    if (it.data?.id?.equals(jobId) == true) {
                        bindJobDetails(it.data!!)
                        trackTripReminderClick(it.data!!)
                    }
                }
                else -> it.error?.let { err -> handleError(err) }
            }

        }

        // Stores the job keys, then cancels the alarm and geofences of the given job id
        viewModel.alarmJobIdResult.observe(this) { id ->
            isSameJob = if (jobId == id) {
                Log.d("EXTRAS", "the same as current job ")
                (true)
            } else {
                (false)
            }
            userManager.setTrailerNo(id.toString())
            userManager.setUserId("KEY_JOB_ID_$id")
            userManager.setAuthToken("KEY_FIRST_DOUBLE_$id")
            // The alarm and the geofences of the delivered job id are both removed.
            viewModel.cancelAlarm(id)
            GeofenceManager.removeGeofences(this, geofencingClient, id)
        }
        viewModel.jobItemResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    val jobItem = it.data!!
                    // Double mount jobs are bound whatever their id; single mount jobs only when
                    // the id matches this screen's job.
                    if (!jobItem.isDoubleMount) {
                        if (jobId?.equals(jobItem.id) == true) {
                            bindJobDetails(jobItem)
                        }
                    } else {
                        bindJobDetails(jobItem)
                    }
                }
                else -> handleError(it.error!!)
            }
        }
        viewModel.jobUpdateResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    if (it.data?.success == true) {
                        Log.d("error_job", "started")
                        viewModel.loadJobDetail(jobId)
                        // fetchedJobDetails may not be set yet when the start succeeds; the
                        // reminder is then skipped and only the stack trace is printed.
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
                // The status is cached in the companion as well as shown on the button.
                Status.ACKNOWLEDGED -> {
                    updateButtonState(it.data!!)
                    currentJobStatus = it.data!!
                }

                // Stores the job keys before the trip card ends.
                Status.ENDED -> {
                    userManager.setTrailerNo(jobId.toString())
                    userManager.setLocationAllowed(false)
                    userManager.setAuthToken("KEY_FIRST_DOUBLE_${fetchedJobDetails.id}")
                    endTripcard()
                }

                // Both branches end by finishing the screen. When opened outside the dialog, the
                // caller gets result code 9 with EXT_BROADCAST_JOB set to 1. When opened from the
                // dialog, the job list is told to skip its next update and given the broadcast
                // state.
                Status.BROADCASTED -> {
                    hideProgress()
                    if (!isFromDialog()) {
                        val data = Intent()
                        data.putExtra("EXT_BROADCAST_JOB", 1)
                        setResult(9, data)
                    } else {
                        try {
                            JobListFragment.Companion.getInstance()?.setSkipNextUpdate(true)
                            JobListFragment.Companion.getInstance()?.setBroadcastState(
                                Pair(
                                    first = isFromDialog(),
                                    second = BroadcastInfo(
                                        hasItemChanged = false,
                                        checkList = true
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
            onChatUnreadCount(this, unreadCount)
        })

    }

    /**
     * Empty or null input gives 0, and so does input that is not a whole number: "1500" gives
     * 1500, "12a" gives 0.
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
     * A missing extra or a missing intent counts as false.
     */
    private fun isFromDialog() = intent?.getBooleanExtra(BundleConstants.EXT_FROM_DIALOG, false) == true

    private fun isFromReminder() = intent?.getBooleanExtra(
        BundleConstants.EXT_FROM_REMINDER, false) == true

    private fun trackTripCardClick(item: NewJobListItem) {
        try {
            val ts = DateUtil.formatIsoUtc(System.currentTimeMillis())
            // "yes" only when the driver reports the container type and the selected radio button
            // is not single.
            val doubleMount = if (item.isDriverToReportContainerType &&
                findViewById<RadioGroup>(ResourceIds.rgContainerType).checkedRadioButtonId != R.id.rdContainerSingle
            ) "yes" else "no"
            val json = JSONObject()
            json.put("job_type", item.jobTypeLabel ?: "")
            // The item status must be non-null here; only JSONException is caught.
            json.put("trip_type", AnalyticsTracker.jobStatusName(item.status!!))
            json.put("received_at", ts)
            json.put("double_mount", doubleMount)
            analytics?.trackEvent("tripcard_click_update_tripcard", json)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    private fun trackTripReminderClick(item: NewJobListItem) {
        if (isFromReminder()) {
            try {
                // Any status other than Broadcasted is reported as "assigned".
                val type = if (JobStatus.Broadcasted == item.status) "broadcast" else "assigned"
                val json = JSONObject()
                json.put("job_type", item.jobTypeLabel ?: "")
                json.put("trip_type", type)
                analytics?.trackEvent("trip_reminder_click_view", json)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Returns false only when the trailer field is visible and empty. show decides whether the
     * required message is shown or hidden in that case. With no field, the result is true.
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

}
