package com.zenlenix.hcs.view.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import chat.GroupChatFragment
import app.chat.ContainerCollectionFragment
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.JobUpdateBody
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.ContainerInfoView
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import contract.JobUpdateView
import app.common.DialogUtils
import extensions.disable
import extensions.enable
import extensions.hide
import extensions.makeVisible
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import viewmodel.JobDetailsViewModel

class JobDetailsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, JobUpdateView,
    GroupChatFragment.CloseChatListener,
    JobDetailContainerView.OnContainerActionListener, ContainerCollectionFragment.CollectionCallback {
    companion object Launcher {

        private const val EXT_JOB_ID = "EXT_JOB_ID"
        private const val EXT_FROM_DIALOG = "EXT_FROM_DIALOG"

        fun createIntent(context: Context, id: Int, fromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java)
            intent.putExtra(EXT_JOB_ID, id)
            intent.putExtra(EXT_FROM_DIALOG, fromDialog)
            // Every new launch intent resets firstLoad, which lives in the companion and is shared
            // by all instances, so building an intent also affects an activity already open.
            firstLoad = true
            return intent
        }



        /**
         * Shared across all instances; getInstance() may return null and callers must handle that.
         */
        private var instance: JobDetailsActivity? = null


        internal var firstLoad = true

        fun getInstance() = instance
    }

    private lateinit var fetchedJobDetails: NewJobListItem
    private val logTag = JobDetailsActivity::class.java.simpleName


    private lateinit var viewModel: JobDetailsViewModel

    private var isDriverToReportTrailer: Boolean = false
    private var buttonsEnabled: Boolean = false
    private var hasTrailer = false

    private var filterReset: Boolean = true
    private var manifestContainers: List<ManifestContainerEntity> = emptyList()

    /**
     * Picks the container number to submit: the typed one while its input is shown,
     * otherwise the number already stored on the job where there is one.
     */
    private fun resolveContainerNumber(
        input: JobUpdateBody,
        source: NewJobListItem,
        index: Int
    ): String {
        // Double-mount jobs always return from this block; only single-mount jobs reach the code
        // below.
        if (source.isDoubleMount) {
            // A null containers list makes entity null, so a non-reporting double-mount job
            // submits an empty string; an index past the list end throws instead.
            val entity = source.containers?.get(index)
            return if (entity?.isDriverToReportContainerNumber == true) {
                val inflatedView = findViewCached(ResourceIds.inflatedContainerCode) as JobDetailContainerView

                val startedContainer = inflatedView.jobUpdateView.get(index).containerNo

                // A visible number input means the driver is typing the number, so the typed value
                // wins over any stored one.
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


        val inflatedView = findViewCached(ResourceIds.inflatedContainerCode) as JobDetailContainerView

        // Throws if index is beyond the container rows in the inflated view.
        val startedContainer = inflatedView.jobUpdateView.get(index).containerNo

        if (startedContainer?.visibility == View.VISIBLE) {
            return input.containerNo ?: ""
        } else {
            // For single-mount jobs only index 0 falls back to the stored number; any other index
            // with a hidden input submits whatever was typed.
            if (index == 0) {
                if (!source.containers?.get(index)?.containerNumber.isNullOrEmpty()) {
                    return source.containers?.get(index)?.containerNumber ?: ""
                } else {
                    return input.containerNo ?: ""
                }
            }
        }



        // Never returns null: a missing typed number becomes an empty string.
        return input.containerNo ?: ""
    }


    private fun showContainerInfo(item: NewJobListItem) {
        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).apply {
            setContainerItemsEventListener(this@JobDetailsActivity)
        }

        // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
        // inflated id is looked up first; the stub is inflated only on the first call.
        val view = findViewById<View?>(R.id.inflatedDiverToReport) ?: run {
            val stub = findViewCached(ResourceIds.driverToReportStub) as ViewStub
            stub.layoutResource = R.layout.include_job_details_mounting
            stub.inflate()
        }
        // The mounting section is always hidden here, whether just inflated or reused.
        view.hide()

        (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).makeVisible()

        // Container and seal details are filled only when the view model is enabled, but the
        // button states below are refreshed either way.
        if(viewModel.isEnabled()){
            (findViewCached(ResourceIds.containerInfoView) as ContainerInfoView).showContainerAndSealView(
                item,
                manifestContainers,
                false
            )
        }
        updateButtonStates(item)
    }



    private fun onEndJobConfirmed(activity: JobDetailsActivity, jobId: Int, di: DialogInterface, i: Int) {
        // The loading indicator appears before the end request is sent, so the result handler is
        // expected to hide it.
        activity.showLoading()
        Log.d(activity.logTag, "confirm dialog")
        activity.viewModel.endJob(jobId)
    }

    private fun bindJobInfo(item: NewJobListItem) {
        // The job ID row is filled only for ongoing or ended jobs.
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
        // A null or empty note hides the whole note section rather than showing a blank field.
        if (item.notes.isNullOrEmpty()) {
            (findViewCached(ResourceIds.tripDetailNoteLayout) as ConstraintLayout).hide()
        } else {
            (findViewCached(ResourceIds.tripDetailNoteLayout) as ConstraintLayout).makeVisible()
            (findViewCached(ResourceIds.notesDetails) as TextView).text = item.notes
        }
    }

    private fun bindLocations(item: NewJobListItem) {
        // FROM_HTML_MODE_COMPACT needs API 24; older devices use the single-argument overload.
        // Keep both branches showing the same fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            (findViewCached(ResourceIds.jobNumberValue) as TextView).text =
                Html.fromHtml(item.jobCode ?: "", Html.FROM_HTML_MODE_COMPACT)
            // Without a warehouse or company name, the address goes in the main field and the
            // secondary address line is hidden; otherwise the name is the main field and the
            // address goes below it.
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
     * The save button stays disabled while the dialog is open; the confirm handler re-enables it.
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
                // Jobs where the driver reports the container type are always validated on
                // confirm.
                if(fetchedJobDetails.isDriverToReportContainerType){
                    filterReset = true
                    validateAllInput(fetchedJobDetails)
                    val progress = findViewCached(ResourceIds.btnSaveChanges) as AppCompatButton?
                    progress?.enable()
                } else{
                    // Other jobs are validated only when there is a trailer or the buttons were
                    // enabled; buttonsEnabled is then cleared, so a later save skips validation
                    // until it is set again.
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
                dismissDialogAndReset(this, dialogInterface, i)
            })
    }

    /**
     * No listener is given for "No", so only "Yes" ends the job.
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
}
