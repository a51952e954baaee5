package com.zenlenix.hcs.view.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.AutoCompleteTextView
import android.widget.RadioButton
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics.AnalyticsTracker
import ui.weighing.inputs.ContainerCallback
import chat.GroupChatFragment
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.OrderValidate
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import extensions.enable
import extensions.hide
import extensions.makeVisible
import app.chat.ContainerCollectionFragment
import fragment.DeliveryFragment
import io.zenlenix.thailand.dms.prod.R.id as ViewIds
import io.zenlenix.thailand.dms.prod.R
import span.CustomTypefaceSpan
import tracking.AnalyticsManager
import app.viewmodel.JobDetailViewModel
import java.util.Locale

/**
 * Job details screen.
 */
class JobDetailsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, ContainerCallback,
    GroupChatFragment.CloseChatListener, JobDetailContainerView.OnContainerActionListener, ContainerCollectionFragment.CollectionCallback {

    private lateinit var viewModel: JobDetailViewModel
    private lateinit var fetchedJobDetails: NewJobListItem

    private var isFromDialog = false

    private var editTrailerGroup: Group? = null
    private var buttonGroup: Group? = null
    private var trailerLabel: TextView? = null
    private var trailerNoInput: AutoCompleteTextView? = null
    private var errorText: TextView? = null
    private var driverToReportTrailer = false
    private var hasSavedSelection = false
    private var hasContainerData = false
    private var analytics: AnalyticsTracker? = null
    private var containerNo = ""

    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    private val attachmentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    /**
     * Shows the e-POD DeliveryFragment in the chat container and reloads attachments when it
     * reports it has finished.
     */
    private fun showChatFragment2() {
        AnalyticsManager.trackPageView(analytics, "e-pod")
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
        AnalyticsManager.trackEvent(analytics, "trip_click_see_directions_view")
        showDirectionDialog(jobDetails)
    }

    /**
     * Derives location, offline-mode, acknowledgement and order-validation preferences from how
     * many jobs are ongoing and their container type-and-size values, then recomputes
     * hasSavedSelection.
     */
    private fun applyContainerFilter(jobList: List<NewJobListItem>) {
        val ongoingList = jobList.filter { it.status == JobStatus.OnGoing }
        val acknowledgeList = jobList.filter { it.status == JobStatus.Acknowledged }

        if (ongoingList.isNotEmpty()) {
            // With a single ongoing job that is both driver-to-report and double-mount,
            // isDoubleMount is true, so require-location is always set to false.
            if (ongoingList.size == 1 && (fetchedJobDetails.isDriverToReportContainerType && fetchedJobDetails.isDoubleMount)) {
                getUserPreferences().setRequireLocation(!fetchedJobDetails.isDoubleMount)
                getUserPreferences().setOfflineMode(false)
            } else if (ongoingList.size == 1) {
                // Every container writes the same three preferences, so the last container in the
                // list decides the stored values.
                fetchedJobDetails.containers?.forEach {
                    if (!it.containerTypeAndSize.isNullOrEmpty() && it.containerTypeAndSize!!.startsWith("20")) {
                        getUserPreferences().setRequireLocation(true)
                        getUserPreferences().setOfflineMode(true)
                        getUserPreferences().setJobAcknowledged("KEY_JOB_ID_" + fetchedJobDetails.id, true)
                    } else if (!it.containerTypeAndSize.isNullOrEmpty()) {
                        getUserPreferences().setRequireLocation(false)
                        getUserPreferences().setOfflineMode(false)
                        getUserPreferences().setJobAcknowledged("KEY_JOB_ID_" + fetchedJobDetails.id, false)
                    } else {
                        getUserPreferences().setRequireLocation(true)
                        getUserPreferences().setOfflineMode(false)
                        getUserPreferences().setJobAcknowledged("KEY_JOB_ID_" + fetchedJobDetails.id, true)
                    }
                }
            } else {
                getUserPreferences().setRequireLocation(false)
                getUserPreferences().setOfflineMode(false)
                // This branch runs only when two or more jobs are ongoing, so index 1 exists; only
                // the first two jobs' first containers are checked, and a null or empty container
                // list throws here.
                val first = ongoingList[0]
                val second = ongoingList[1]
                val isFirstItemEmpty = first.containers!![0].containerTypeAndSize.isNullOrEmpty()
                val isSecondItemEmpty = second.containers!![0].containerTypeAndSize.isNullOrEmpty()
                if (isFirstItemEmpty && isSecondItemEmpty) {
                    Log.d("FilterCon", "both empty....")
                    val orderValidate = OrderValidate(-1, false, -1)
                    getUserPreferences().setOrderValidate(orderValidate)
                } else {
                    Log.d("FilterCon", "broke condition....")
                    // Each ongoing job, and each of its containers, overwrites the same
                    // OrderValidate, so the last one written wins.
                    ongoingList.forEach {
                        if (it.isDriverToReportContainerType && it.isDoubleMount) {
                            getUserPreferences().setOfflineMode(false)
                            val orderValidate = OrderValidate(it.id, true, 1)
                            getUserPreferences().setOrderValidate(orderValidate)
                        } else {
                            it.containers?.forEach { container ->
                                if (!container.containerTypeAndSize.isNullOrEmpty() && container.containerTypeAndSize!!.startsWith(
                                        "20"
                                    )
                                ) {
                                    getUserPreferences().setOfflineMode(true)
                                    val orderValidate = OrderValidate(it.id, false, -1)
                                    getUserPreferences().setOrderValidate(orderValidate)
                                } else if (!container.containerTypeAndSize.isNullOrEmpty()) {
                                    Log.d("FilterCon", "enter condition....")
                                    getUserPreferences().setOfflineMode(false)
                                    val orderValidate = OrderValidate(it.id, true, 1)
                                    getUserPreferences().setOrderValidate(orderValidate)
                                } else {
                                    Log.d("FilterCon", "one of them empty....")
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no ongoing jobs, location is required and every acknowledged job is marked
            // under its "KEY_JOB_ID_" key.
            getUserPreferences().setRequireLocation(true)
            acknowledgeList.forEach {
                getUserPreferences().setJobAcknowledged("KEY_JOB_ID_" + it.id, true)
            }
        }
        // With auto-sync off this stores the false that isAutoSync() just returned, so a saved
        // selection counts only when auto-sync is on and this job is marked acknowledged.
        hasSavedSelection = if (getUserPreferences().isAutoSync()) {
            getUserPreferences().isJobAcknowledged("KEY_JOB_ID_" + fetchedJobDetails.id)
        } else {
            getUserPreferences().isAutoSync()
        }
    }

    private fun openGoogleMaps(label: String, latitude: Double, longitude: Double) {
        // Locale.ENGLISH keeps a '.' decimal separator; in a comma locale 13.75 would format as
        // "13,750000" and split the coordinate pair.
        val mapsUrl = String.format(
            Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)",
            latitude, longitude, label
        )
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl))
        // Limits the intent to the Maps app, which throws ActivityNotFoundException when it is not
        // installed; the catch retries without the package.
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

    private fun makeBoldSpannable(startIndex: Int, text: String): Spannable {
        val spannable = SpannableStringBuilder(text)
        // A relative size of 1f leaves the text size unchanged; all spans run from startIndex to
        // the end, so startIndex must lie within 0..text.length.
        spannable.setSpan(RelativeSizeSpan(1f), startIndex, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val font = Typeface.createFromAsset(assets, "fonts/common_font_bold.otf")
        spannable.setSpan(
            CustomTypefaceSpan(font), startIndex, spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    private fun resolveTrailerShow(show: Boolean): Boolean {
        Log.e("error_response", "trailer show status: $show")
        val containers = fetchedJobDetails.containers
        var isTrailerShow = false
        // Exactly one container uses the caller's flag; any other count, including null or empty,
        // goes to the two-container branch.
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
                // A null container list leaves firstTrailer null and the !! below throws; fewer
                // than two containers throws on index 1. Both are caught, and isTrailerShow stays
                // false.
                val firstTrailer =
                    if (fetchedJobDetails.containers != null) fetchedJobDetails.containers!![0]?.isDriverToReportTrailer else null
                val lastTrailer =
                    if (fetchedJobDetails.containers != null) fetchedJobDetails.containers!![1]?.isDriverToReportTrailer else null
                // When neither container needs a trailer reported, the error text is hidden and
                // the trailer counts as valid; otherwise the number is validated.
                isTrailerShow = if (!firstTrailer!!) {
                    if (!lastTrailer!!) {
                        errorText?.let { hide(it) }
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

    private fun onAttachmentClicked(attachment: String) {
        val intent = Intent(
            AttachmentActivity.createIntent(
                this, attachment, getJobId()
            )
        )
        attachmentLauncher.launch(intent)
    }

    private fun setupMountingView(job: NewJobListItem) {
        var mountingView = findViewById<View>(R.id.inflatedDiverToReport)
        // A ViewStub can be inflated only once, so the already inflated view is reused on later
        // calls.
        if (mountingView == null) {
            val mountingViewStub =
                findViewById<ViewStub>(ViewIds.mountingViewStub)
            mountingViewStub.setLayoutResource(R.layout.include_job_details_mounting)
            mountingView = mountingViewStub.inflate()
        }
        makeVisible(mountingView)
        var hasData = true
        // A stored position of -1 means no saved mounting choice; 1 selects position one and any
        // other value selects position two.
        when (getUserPreferences().getJobPosition(
            getJobId().toString()
        )) {
            -1 -> hasData = false
            1 -> {
                findViewById<RadioButton>(ViewIds.radioPositionOne).toggle()
                observeContainerTypes(mountingView, 1, job)
            }

            else -> {
                findViewById<RadioButton>(ViewIds.radioPositionTwo).toggle()
                observeContainerTypes(mountingView, 2, job)
            }
        }
        // False only when no mounting position was saved.
        hasContainerData = hasData
        findViewById<RadioButton>(ViewIds.radioPositionOne).setOnClickListener {
            viewModel.setMountingSelected(true)
            selectMountingPosition(mountingView, 1, job)
        }
        findViewById<RadioButton>(ViewIds.radioPositionTwo).setOnClickListener {
            viewModel.setMountingSelected(true)
            selectMountingPosition(mountingView, 2, job)
        }
    }

    private fun updateTrailerField() {
        try {
            val submitButton = findViewById<AppCompatButton>(ViewIds.submitButton)
            // The submit button is enabled whenever it exists, before any trailer check.
            if (submitButton != null) enable(submitButton)

            // Nothing changes unless the trailer input is visible.
            if (trailerNoInput != null && trailerNoInput!!.visibility == View.VISIBLE) {
                // When the driver must report a trailer, an empty input keeps the edit group
                // visible and containerNo unchanged.
                if (driverToReportTrailer) {
                    if (!trailerNoInput!!.text.isNullOrEmpty()) {
                        editTrailerGroup?.let { hide(it) }
                        findViewById<AppCompatTextView>(ViewIds.trailerHintText)?.let { hide(it) }
                        buttonGroup?.let { makeVisible(it) }
                        bindTrailerLabel(
                            trailerLabel!!, trailerNoInput!!.text.toString(),
                            R.string.job_details_editable_trailer
                        )
                        containerNo = trailerNoInput!!.text.toString()
                    }
                } else {
                    editTrailerGroup?.let { hide(it) }
                    findViewById<AppCompatTextView>(ViewIds.trailerHintText)?.let { hide(it) }
                    buttonGroup?.let { makeVisible(it) }
                    if (!trailerNoInput!!.text.isNullOrEmpty()) {
                        bindTrailerLabel(
                            trailerLabel!!, trailerNoInput!!.text.toString(),
                            R.string.job_details_editable_trailer
                        )
                        containerNo = trailerNoInput!!.text.toString()
                    } else {
                        // With no trailer the label shows "None" and containerNo is cleared.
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

    companion object {
        private var currentJobStatus: JobStatus? = null
        private var jobDetailsActivity: JobDetailsActivity? = null
        private var shouldRefresh = false

        fun createIntent(context: Context, jobId: Int, isFromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", jobId)
            intent.putExtra("EXT_FROM_DIALOG", isFromDialog)
            // Building the intent also sets the shared refresh flag as a side effect.
            shouldRefresh = true
            return intent
        }

        val instance: JobDetailsActivity?
            get() = jobDetailsActivity
    }
}
