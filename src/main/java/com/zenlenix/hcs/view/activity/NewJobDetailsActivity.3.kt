package com.zenlenix.hcs.view.activity

import adapters.SafetyPrepAdapter
import android.util.Log
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.OrderValidate
import com.zenlenix.hcs.entity.request.JobAttachmentRequest
import com.zenlenix.hcs.ui.model.NewJobListItem
import extensions.disable
import extensions.enable
import extensions.hide
import extensions.makeVisible
import fragments.ContainerInfoDialogFragment
import io.zenlenix.thailand.dms.prod.R
import app.common.DialogUtils
import app.viewmodel.DriverProfileViewModel
import app.viewmodel.JobDetailViewModel

class NewJobDetailsActivity : BaseActivity(),
    ContainerInfoDialogFragment.ContainerInfoListener,
    SafetyPrepAdapter.SafetyPrepListener {

    /**
     * Companion values are shared by every instance of this activity.
     */
    companion object {
        private var pendingAction = ""
        private var container2InfoKey = "container_2_info"
    }

    private lateinit var viewModel: JobDetailViewModel
    private lateinit var profileViewModel: DriverProfileViewModel
    private lateinit var fetchedJobDetails: NewJobListItem
    private var attachments = ArrayList<AttachmentEntity>()
    private var actionEnabled = false
    private var tempJobNumber = ""
    private var attachmentRequests = ArrayList<JobAttachmentRequest>()


    private fun updateDoubleContainerRadio() {
        val list = fetchedJobDetails.containers
        // Without containers, or when the first one has no size code, double mount stays
        // selectable.
        if (list.isNullOrEmpty()) {
            enable(findViewById(R.id.rdContainerDouble))
            hide(findViewById(R.id.coverRdContainerDouble))
        } else {
            val item = list[0]
            val sizeCode = item.containerTypeAndSize
            if (!sizeCode.isNullOrEmpty()) {
                // The first two characters give the size, e.g. "45G1" gives "45". A 40- or 45-foot
                // first container forces single mode and covers the double option.
                val code = sizeCode.substring(0, 2)
                if (code == "45" || code == "40") {
                    findViewById<RadioButton>(R.id.rdContainerDouble).isChecked = false
                    findViewById<RadioButton>(R.id.rdContainerSingle).isChecked = true
                    disable(findViewById(R.id.rdContainerDouble))
                    makeVisible(findViewById(R.id.coverRdContainerDouble))
                } else {
                    enable(findViewById(R.id.rdContainerDouble))
                    hide(findViewById(R.id.coverRdContainerDouble))
                }
            } else {
                enable(findViewById(R.id.rdContainerDouble))
                hide(findViewById(R.id.coverRdContainerDouble))
            }
        }
    }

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
                if (isDriverType && isDoubleMount) {
                    // Inside this branch isDoubleMount is true, so location is never required
                    // here.
                    userPrefs().isRequireLocation = !fetchedJobDetails.isDoubleMount
                    userPrefs().setIsLocationAllowed(false)
                } else {
                    val containerList = fetchedJobDetails.containers
                    if (containerList != null) {
                        // Each container overwrites the same preferences, so the last container in
                        // the list decides the final values.
                        for (item in containerList) {
                            val type = item.containerTypeAndSize
                            // The key must match the one read at the end of this method, e.g. job
                            // id 42 gives "KEY_JOB_ID_42".
                            val ongoingJobId = "KEY_JOB_ID_" + fetchedJobDetails.id
                            if (!type.isNullOrEmpty()) {
                                // This matches "20" anywhere in the code, not only as the leading
                                // size digits.
                                if (type.contains("20")) {
                                    userPrefs().isRequireLocation = true
                                    userPrefs().setIsLocationAllowed(true)
                                    userPrefs().setJobAcknowledged(ongoingJobId, true)
                                } else {
                                    userPrefs().isRequireLocation = false
                                    userPrefs().setIsLocationAllowed(false)
                                    userPrefs().setJobAcknowledged(ongoingJobId, false)
                                }
                            } else {
                                userPrefs().isRequireLocation = true
                                userPrefs().setIsLocationAllowed(false)
                                userPrefs().setJobAcknowledged(ongoingJobId, true)
                            }
                        }
                    }
                }
            } else {
                // Two or more ongoing jobs: location starts off, and only the first two jobs'
                // first containers decide the empty-type case.
                userPrefs().isRequireLocation = false
                userPrefs().setIsLocationAllowed(false)
                val job1 = onGoingJobLocal[0]
                val job2 = onGoingJobLocal[1]
                val type1 = job1.containers!![0].containerTypeAndSize
                val type2 = job2.containers!![0].containerTypeAndSize
                if (type1.isNullOrEmpty() && type2.isNullOrEmpty()) {
                    // When neither of the first two jobs reports a container type, a placeholder
                    // OrderValidate of -1, false, -1 is stored instead of looping.
                    val orderValidateLocal = OrderValidate(-1, false, -1)
                    userPrefs().setOrderValidate(orderValidateLocal)
                } else for (item in onGoingJobLocal) {
                    if (item.isDriverToReportContainerType && item.isDoubleMount) {
                        userPrefs().setIsLocationAllowed(false)
                        val orderValidateLocal = OrderValidate(item.id, true, 1)
                        userPrefs().setOrderValidate(orderValidateLocal)
                    } else {
                        val containerList = item.containers
                        if (containerList != null) {
                            for (item1 in containerList) {
                                val type = item1.containerTypeAndSize
                                if (!type.isNullOrEmpty()) {
                                    if (type.contains("20")) {
                                        userPrefs().setIsLocationAllowed(true)
                                        val orderValidateLocal = OrderValidate(item.id, false, -1)
                                        userPrefs().setOrderValidate(orderValidateLocal)
                                    } else {
                                        userPrefs().setIsLocationAllowed(false)
                                        val orderValidateLocal = OrderValidate(item.id, true, 1)
                                        userPrefs().setOrderValidate(orderValidateLocal)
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
            // With no ongoing job, location is required and every acknowledged job is flagged
            // under its "KEY_JOB_ID_" key.
            userPrefs().isRequireLocation = true
            for (item in acknowledgeJobLocal) {
                val acknowledgeJob = "KEY_JOB_ID_" + item.id
                userPrefs().setJobAcknowledged(acknowledgeJob, true)
            }
        }
        isActionEnable = if (userPrefs().isAutoSync) {
            // With auto sync on, actions follow the acknowledged flag stored under
            // "KEY_JOB_ID_<id>"; with it off, the result is always false.
            val jobId = "KEY_JOB_ID_" + fetchedJobDetails.id
            userPrefs().isJobAcknowledged(jobId)
        } else {
            userPrefs().isAutoSync
        }
        this.actionEnabled = isActionEnable
    }

    private fun updateAttachmentUploadState() {
        // The request list is rebuilt from attachments on every call, so repeated calls do not add
        // duplicates.
        attachmentRequests.clear()
        if (attachments.isNotEmpty()) {
            for (item in attachments) {
                attachmentRequests.add(
                    JobAttachmentRequest(
                        true,
                        item.fileId,
                        item.fileUrl,
                        100,
                        getJobId2()
                    )
                )
            }
        }

        val statusMap = BaseActivity.statusMap()

        // Upload status is kept per job, keyed by the job id as a string.
        val key = getJobId2().toString()

        // With no status recorded for this job, the normal attachment views are shown.
        if (statusMap.isNullOrEmpty() || statusMap[key] == null) {
            updateAttachmentViews()
        } else {
            val status = statusMap[key]
            val uploading = status as Boolean
            // While an upload is in progress, the uploading banner replaces the upload button, and
            // the attachments are sent again.
            if (uploading) {
                findViewById<ConstraintLayout>(R.id.layoutAttachmentUploading)?.let { makeVisible(it) }
                findViewById<TextView>(R.id.tvAttachmentStatus)?.text =
                    getString(R.string.uploading_attachment)
                findViewById<AppCompatButton>(R.id.btnUploadAttachment)?.let { hide(it) }
                addJobAttachments()
            } else {
                updateAttachmentViews()
            }
        }
    }

    private fun showEndJobDialog(jobId: Int) {
        DialogUtils.buildAlertDialogWithTitleRes(
            this,
            R.string.job_details_end_job_dialog_title,
            R.string.dialog_job_details_end_confirmation_message,
            R.string.action_yes,
            { dialog, which ->
                run {
                    // The loading state is cleared before endJob starts, when the user confirms.
                    hideLoading()
                    viewModel.endJob(jobId)
                }
            }, R.string.action_no, null
        )
    }

}
