package com.zenlenix.hcs.view.activity

import ui.weighing.inputs.ContainerCallback
import analytics.AnalyticsLogger
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import chat.GroupChatFragment
import app.chat.ContainerCollectionFragment
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.JobUpdateBody
import com.zenlenix.hcs.entity.JobUpdateEntity
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import app.common.BuddhistDateFormatter
import app.common.DialogUtils
import ext.enable
import ext.hide
import ext.makeVisible
import io.zenlenix.thailand.dms.prod.R
import tracking.AnalyticsTracker
import app.util.DateUtil
import app.viewmodel.JobDetailViewModel
import java.util.Locale

class JobDetailsActivity : BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener, ContainerCallback, GroupChatFragment.CloseChatListener , JobDetailContainerView.OnContainerActionListener,ContainerCollectionFragment.CollectionCallback {

    private var analytics: AnalyticsTracker? = null
    private lateinit var fetchedJobDetails: NewJobListItem
    private lateinit var viewModel: JobDetailViewModel
    private var buttonsEnabled = false

    companion object {
        // Shared companion state for job details
        private var jobStatus: JobStatus? = null
        private var jobList: List<NewJobListItem> = emptyList()
        private var shouldRefresh = true

        fun createIntent(context: Context, id: Int, fromDialog: Boolean): Intent =
            Intent(context, JobDetailsActivity::class.java).apply {
                putExtra("EXT_JOB_ID", id)
                putExtra("EXT_FROM_DIALOG", fromDialog)
                // Every new launch asks for a refresh; the flag lives in the companion, so it is
                // shared by all instances.
                setShouldRefresh(true)
            }

        fun getInstance(): JobDetailsActivity = currentInstance()
    }

    /**
     * Chooses the seal number sent for container i. On double-mount jobs only containers flagged
     * isDriverToReportSealNumber take the driver's entry; others keep the stored value. On
     * single-mount jobs only index 0 can keep a stored value; later indices always take the
     * driver's entry. A missing value becomes "", never null.
     */
    private fun resolveSealNumber(job: JobUpdateBody, fetchedJobDetails: NewJobListItem, i: Int): String {
        var sealNumber = ""
        if (fetchedJobDetails.isDoubleMount) {
            if (fetchedJobDetails.containers?.get(i)?.isDriverToReportSealNumber == true) {
                // The i-th update view must exist and be a JobUpdateEntity; a visible seal field
                // means the driver's entry wins over any stored number.
                sealNumber = if (((findViewCached(ResourceIds.jobDetailContainerView) as JobDetailContainerView).jobUpdateView[i] as JobUpdateEntity).sealNo?.visibility == View.VISIBLE) {
                    job.sealNo ?: ""
                } else if (fetchedJobDetails.containers?.get(i)?.sealNumber.isNullOrEmpty()) {
                    job.sealNo ?: ""
                } else {
                    fetchedJobDetails.containers?.get(i)?.sealNumber ?: ""
                }
            } else {
                // Not driver-reported, so the stored number is used even when it is empty.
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
                // Single-mount indices after 0 never consult the stored container number.
                job.sealNo ?: ""
            }
        }
        return sealNumber
    }

    /**
     * Re-enables the action button before closing the dialog.
     */
    private fun enableActionButton(di: DialogInterface, i: Int) {
        (findViewCached(ResourceIds.actionButton) as AppCompatButton?)?.enable()
        di.dismiss()
    }

    /**
     * Same selection rules as resolveSealNumber, except that a stored weight parsing to 0 counts
     * as not recorded. Example: index 0, hidden field, stored "0" gives parseTareWeight of the
     * driver's entry instead.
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
                // Not driver-reported, so the stored weight is used even when it parses to 0.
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
                // Single-mount indices after 0 always use the driver's entry.
                parseTareWeight(job.tareWeight ?: "")
            }
        }
        return tareWeight
    }



    private fun showShiftOffDialog() {
        // Shows the shift-off dialog
        DialogUtils.createAlertDialog(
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
     * The analytics block reads the property, not the parameter, so an uninitialised property only
     * skips the tracking event and the job still starts with the parameter's id.
     */
    private fun onTripcardClick(fetchedJobDetails: NewJobListItem) {
        try {
            val currentTime = DateUtil.formatIsoUtc(System.currentTimeMillis())
            val appJobType = this.fetchedJobDetails.jobTypeLabel

            AnalyticsLogger.trackJobReceived(
                analytics,
                "tripcard_click_start_tripcard",
                appJobType,
                AnalyticsLogger.jobStatusName(this.fetchedJobDetails.status!!),
                currentTime
            )
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
        // Runs whether or not the tracking event above was sent.
        viewModel.startJob(fetchedJobDetails.id)
    }

    private fun showJobTimes(fetchedJobDetails: NewJobListItem) {
        // Reuse the job times layout if it was already inflated
        var jobTimes: View? = findViewById<View?>(R.id.inflatedJobTimes)

        if (jobTimes == null) {
            // Inflate the ViewStub and retrieve the inflated layout
            val viewStub = findViewCached(ResourceIds.jobTimesStub) as ViewStub
            // A ViewStub inflates only once and is then removed from the hierarchy, so later calls
            // find the layout by its inflated id above.
            jobTimes = viewStub.inflate()
        }


        // Matches only the Thai language code; any other language takes the default-locale branch.
        if (Locale.getDefault().language == "th") {
            val jobTimesTextView = jobTimes.findViewById<TextView>(ResourceIds.jobTimesText)
            // Format the dates with the Thai locale if the language is Thai
            jobTimesTextView.text = when (fetchedJobDetails.status) {
                // The status is taken from the parameter, but the four timestamps come from the
                // property.
                JobStatus.Ended -> {
                    jobTimes.makeVisible()
                    // Each timestamp is parsed as "yyyy-MM-dd HH:mm:ss"; a null timestamp or a
                    // failed conversion leaves an empty slot, so the placeholder always receives
                    // four arguments.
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
                    // For every status except Ended the layout is hidden and its text cleared.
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
                    // Same four slots as the Thai branch, reformatted to "EEE, dd MMM yyyy HH:mm"
                    // in the default locale.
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

}
