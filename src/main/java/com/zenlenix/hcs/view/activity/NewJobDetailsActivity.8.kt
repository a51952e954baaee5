package com.zenlenix.hcs.view.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsSession
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.chat.ContainerCollectionFragment
import app.chat.DeliveryFragment
import app.chat.JobListFragment
import app.common.BiometricAvailability
import app.common.GeofenceManager
import app.network.JobRepository
import app.network.LocalDataSource
import app.permission.handlePermissionsResult
import app.session.UserSession
import app.ui.ext.getOrCreateArguments
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.util.DateUtil
import app.util3.AnalyticsTracker
import app.viewmodel.ConnectivityLiveData
import app.viewmodel.DriverProfileViewModel
import app.viewmodel.JobDetailViewModel
import app.work.NotificationHelper
import chat.GroupChatFragment
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.ChatBadgeNumberView
import com.sendbird.android.GroupChannel
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale
import javax.inject.Inject

class NewJobDetailsActivity : BaseActivity(), ContainerCollectionFragment.CollectionCallback,
    GroupChatFragment.CloseChatListener {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var geofencingClient: UserSession

    @Inject
    lateinit var constantDataManager: LocalDataSource
    private var exitRequested: Boolean = false
    private lateinit var profileViewModel: DriverProfileViewModel
    private lateinit var viewModel: JobDetailViewModel
    private lateinit var fetchedJobDetails: NewJobListItem

    private var broadcastTripcard: Boolean = false
    private var containerFlag: Boolean = false
    private var arriveDropoffRequested: Boolean = false
    private var analyticsSession: AnalyticsSession? = null

    var isActive: Boolean = false
        private set

    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    private var attachments: ArrayList<AttachmentEntity> = ArrayList()
    private var jobListItems: List<NewJobListItem> = emptyList()

    private fun showChatFragment() {
        AnalyticsTracker.trackPageView(analyticsSession, "e-pod")
        val fragment = DeliveryFragment.newInstance(
            "JobDetail", this.jobId,
            object : DeliveryFragment.EpodListener {
                override fun onSubmitted() {
                    // Attachments are reloaded on the main thread half a second after the e-POD is
                    // submitted, not right away.
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        viewModel.loadAttachments(jobId)
                    }, 500)
                }
            })
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_from_bottom,  // enter
                R.anim.slide_out_to_bottom // exit
            )
            .replace(R.id.flChatContainer, fragment)
            .commit()
    }

    private fun openMapNavigation(label: String, latitude: Double, longitude: Double) {
        // Locale.ENGLISH keeps a decimal point in %f whatever the device locale. For example,
        // 13.7563, 100.5018 and "Depot" give daddr=13.756300,100.501800 (Depot), since %f prints
        // six decimals.
        val uri = String.format(
            Locale.ENGLISH,
            "http://maps.google.com/maps?daddr=%f,%f (%s)", latitude, longitude, label
        )
        val gmmIntentUri = Uri.parse(uri)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // This restricts the intent to Google Maps. If that app is missing, the catch below
        // retries with the same URI and no package.
        mapIntent.setPackage("com.google.android.apps.maps")
        try {
            startActivity(mapIntent)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
            // Google Maps is not installed; let any map-capable app handle the link
            val unrestrictedIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            startActivity(unrestrictedIntent)
        }
    }

    private lateinit var attachFileLauncher: ActivityResultLauncher<Intent>

    private lateinit var attachmentLauncher: ActivityResultLauncher<Intent>

    private fun launchAttachmentActivity(type: String) {
        val intent = Intent(AttachmentActivity.newIntent(this, type, this.jobId))
        this.attachmentLauncher.launch(intent)
    }

    private fun updateAttachmentView() {
        // Exactly one of the attach button and the count frame is visible. The count shows only
        // when at least one attachment exists.
        if (attachments.isEmpty()) {
            (findCachedView(ResourceIds.btnAttachImage) as AppCompatButton).makeVisible()
            (findCachedView(ResourceIds.attachmentNumberFrame) as ConstraintLayout).hide()
        } else {
            (findCachedView(ResourceIds.attachmentNumberFrame) as ConstraintLayout).makeVisible()
            (findCachedView(ResourceIds.btnAttachImage) as AppCompatButton).hide()
            (findCachedView(ResourceIds.tvAttachmentNumber) as TextView).text =
                getString(R.string.job_details_attachment_no, attachments.size.toString())
        }
    }

    fun applyJobDetails(jobDetails: NewJobListItem) {
        // Status is read from fetchedJobDetails and must be non-null, or `!!` throws. When
        // isBroadcastTripcard is null, the earlier broadcastTripcard value is kept rather than
        // reset.
        currentJobStatus = fetchedJobDetails.status!!
        if (fetchedJobDetails.isBroadcastTripcard != null) {
            broadcastTripcard = fetchedJobDetails.isBroadcastTripcard!!
        }
        when (fetchedJobDetails.status) {
            JobStatus.Broadcasted -> {
                updateActionButton(JobStatus.Broadcasted)
                refreshViews()
            }

            JobStatus.Sent -> {
                updateActionButton(JobStatus.Sent)
                refreshViews()
            }

            JobStatus.Acknowledged -> {
                updateActionButton(JobStatus.Acknowledged)
                refreshViews()
            }

            JobStatus.OnGoing -> updateLocationButtons(false)

            else -> updateLocationButtons(false)
        }
    }

    fun endTripcard() {
        // Notifications are tagged with the job id as a string, so only this job's notifications
        // are cancelled.
        NotificationHelper.getInstance(this).cancelByTag(jobId.toString())
        NotificationHelper.getInstance(this).clearFinished()
        // Queued attachments for this job are dropped so they are not sent after the trip card
        // ends.
        JobRepository.getPendingAttachments().removeAll { it.jobId == jobId }
        val now = DateUtil.formatTimestamp(System.currentTimeMillis())
        AnalyticsTracker.trackEvent(
            analyticsSession,
            "tripcard_click_end_tripcard",
            fetchedJobDetails.jobTypeLabel,
            AnalyticsTracker.statusLabel(fetchedJobDetails.status!!),
            DateUtil.formatDate(fetchedJobDetails.jobReceivedDateTime, "yyyy-MM-dd'T'HH:mm:ss"),
            now
        )
        // Geofences for this job are removed before the screen closes.
        GeofenceManager.removeGeofences(this, geofencingClient, jobId)
        val intent = Intent()
        intent.putExtra("EXT_JOB_ID", jobId)
        // The caller receives result code 1 with the same EXT_JOB_ID key used to open this screen,
        // so it can tell which job ended.
        setResult(1, intent)
        finish()
    }

    fun showJobDetailsView() {
        findCachedView(ResourceIds.toolBarMain)!!.makeVisible()
        (findCachedView(ResourceIds.containerCollection) as FragmentContainerView).hide()
        (findCachedView(ResourceIds.dataJob) as RelativeLayout).makeVisible()
    }

    companion object {
        var activeInstance: NewJobDetailsActivity? = null
            private set

        /**
         * Companion fields are process-wide. They outlive any one activity instance and are shared
         * by every instance, so one screen's values stay visible to the next.
         */
        private var currentJobStatus: JobStatus? = null
        private var broadcastRefreshPending: Boolean = false
        private var jobItems: List<NewJobListItem> = emptyList()
        private var isFirstLoad: Boolean = true
        private var pendingAction: String = ""
        private var arriveDropoffAction: String = "arrive_dropoff"
        private var container2InfoKey: String = "container_2_info"

        fun buildFullIntent(
            ctx: Context, jobId: Int, fromDialog: Boolean, fromReminder: Boolean,
            broadcast: Boolean
        ): Intent {
            val intent = Intent(ctx, NewJobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", jobId)
            intent.putExtra("EXT_FROM_DIALOG", fromDialog)
            intent.putExtra("EXT_IS_BROADCAST", broadcast)
            intent.putExtra("EXT_FROM_REMINDER", fromReminder)
            // Each builder also sets isFirstLoad as a side effect. buildJobListIntent is the only
            // one that sets it to false, and it also snapshots the current job list.
            isFirstLoad = true
            return intent
        }

        fun buildDialogIntent(ctx: Context, jobId: Int, fromDialog: Boolean): Intent {
            // This builder sets no broadcast or reminder extras, so those getters read false.
            val intent = Intent(ctx, NewJobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", jobId)
            intent.putExtra("EXT_FROM_DIALOG", fromDialog)
            isFirstLoad = true
            return intent
        }

        fun buildJobListIntent(ctx: Context, jobId: Int): Intent {
            val intent = Intent(ctx, NewJobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", jobId)
            jobItems = JobListFragment.getCurrentJobs()
            isFirstLoad = false
            return intent
        }

        fun buildStartIntent(ctx: Context, jobId: Int, allowStartJob: Boolean): Intent {
            val intent = Intent(ctx, NewJobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", jobId)
            intent.putExtra("EXT_ALLOW_START", allowStartJob)
            isFirstLoad = true
            return intent
        }

        private fun onChatButtonClick(activity: NewJobDetailsActivity, view: View) {
            activity.showChatFragment()
        }

        private fun dismissDialogOk(dialog: DialogInterface, whichButton: Int) {
            dialog.dismiss()
        }

        private fun dismissDialogCancel(dialog: DialogInterface, whichButton: Int) {
            dialog.dismiss()
        }

        private fun dismissDialogRetry(dialog: DialogInterface, whichButton: Int) {
            dialog.dismiss()
        }

        private fun onJobListLoaded(
            activity: NewJobDetailsActivity,
            response: ViewModelResponse<List<NewJobListItem>>
        ) {
            // A response without data is treated as an empty list.
            activity.jobListItems = response.data ?: emptyList()
        }

        private fun onUnreadCountChanged(
            activity: NewJobDetailsActivity,
            channel: GroupChannel
        ) {
            activity.setChatBadgeCount(channel.unreadMessageCount)
        }
    }

    private fun getChatFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.flChatContainer)
    }

    override fun onChatClosed(from: String?) {
        if (from == "JobDetail") {
            viewModel.loadAttachments(jobId)
        }
    }

    override fun onBackPressed() {
        when {
            getChatFragment() is DeliveryFragment -> {
                val deliveryFragment = getChatFragment() as DeliveryFragment

                // In input mode, Back closes the delivery fragment. Otherwise Back only returns it
                // to the input box and stays on this screen.
                if (deliveryFragment.isInputMode()) {
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            0,
                            R.anim.slide_in_from_bottom
                        )
                        .remove(deliveryFragment)
                        .commit()
                    // This restores the toolbar and job data and hides the container-collection
                    // view.
                    showJobDetailsView()
                } else {
                    DeliveryFragment.getInstance()?.showInputBox()
                }
            }

            getChatFragment() is GroupChatFragment -> {
                val chatFragment = getChatFragment() as GroupChatFragment
                // The origin is read before the fragment is removed. Attachments are reloaded only
                // when the chat was opened from job details.
                val fromType : String? = chatFragment.getOrCreateArguments().getString("EXT_FROM_TYPE")

                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_out_to_bottom,  // enter
                        0 // exit
                    )
                    .remove(chatFragment)
                    .commit()
                showJobDetailsView()
                if (fromType == "JobDetail") {
                    viewModel.loadAttachments(jobId)
                }
            }

            getChatFragment() is ContainerCollectionFragment -> {
                val containerFragment = getChatFragment() as ContainerCollectionFragment

                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_out_to_bottom,  // enter
                        0  // exit
                    )
                    .remove(containerFragment)
                    .commit()
            }

            else -> {
                // The exit flag is set before finishing so that finishWithBroadcast sees it.
                exitRequested = true
                finishWithBroadcast()
            }
        }
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_details_new_layout)
        // This is cleared in onDestroy, so it is non-null only while an instance exists.
        activeInstance = this
        this.analyticsSession = AnalyticsTracker.getMixpanel(this)

        //initialize viewModel
        profileViewModel =
            ViewModelProvider(this, viewModelFactory)[DriverProfileViewModel::class.java]
        viewModel = ViewModelProvider(this, viewModelFactory)[JobDetailViewModel::class.java]
        setupContent()

        observeViewModels()
        registerCallbacks()
        viewModel.registerConnections()
        setupClickActions()
        // A stored driver profile is required here. A null profile throws.
        val driverProfile: NewDriverProfileEntity = getSessionManager().getDriverProfile()!!
        GroupChannel.getChannel(driverProfile.driverDetailId) { channel, e ->
            handleChannelResult(this, channel, e)
        }
        GroupChatFragment.setCloseChatListener(this)
    }

    override protected fun onDestroy() {
        super.onDestroy()
        // containerFlag is true whenever the activity is paused, stopped or destroyed, and false
        // only after onResume.
        containerFlag = true
        AnalyticsTracker.flush(this.analyticsSession)
        isActive = false
        viewModel.unregisterConnections()
        activeInstance = null
    }

    override protected fun onPause() {
        super.onPause()
        containerFlag = true
        // Cleared on pause and restart, so a pending refresh never survives the screen leaving the
        // foreground.
        broadcastRefreshPending = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,

        ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionsResult(this, requestCode, permissions, grantResults)
        // Open the attachment screen only when every requested permission was granted
        if (grantResults.isNotEmpty() && grantResults.all { it == 0 }) {
            when (requestCode) {
                // 1122 opens the attachment screen in "Take" mode. 1133 passes the localized
                // "choose" string as the type.
                1122 -> launchAttachmentActivity("Take")

                1133 ->
                    launchAttachmentActivity(getString(R.string.choose))

                else -> {
                    Log.d("Attachment", "Other request permission")
                }
            }
        } else {
            return
        }
    }

    override protected fun onRestart() {
        super.onRestart()
        broadcastRefreshPending = false
    }

    override protected fun onResume() {
        super.onResume()
        containerFlag = false
        onScreenResumed()

        // When the delivery fragment is in input mode, the job data stays hidden and nothing is
        // reloaded. Otherwise trip detail and attachments are reloaded on every resume.
        if (BiometricAvailability.isAvailable(this)) {
            if (getChatFragment() is DeliveryFragment) {
                val deliveryFragment = getChatFragment() as DeliveryFragment
                if (deliveryFragment.isInputMode()) {
                    (findCachedView(ResourceIds.dataJob) as RelativeLayout).hide()
                }
            } else {
                (findCachedView(ResourceIds.dataJob) as RelativeLayout).makeVisible()
                (findCachedView(ResourceIds.connection_layout) as ConstraintLayout).hide()
                viewModel.loadTripDetail(jobId)
                viewModel.loadAttachments(jobId)
            }
        }
    }

    override protected fun onStop() {
        super.onStop()
        containerFlag = true
    }

    override fun onCollectionDone() {
        viewModel.loadJobDetail(jobId)
    }

    fun onTrailerListReceived(trailerList: TrailerResponseEntity) {
    }

    private fun registerCallbacks() {
        // Monitor connectivity Changes and Update UI
        ConnectivityLiveData(this).observe(
            this,
            { isConnected ->
                onConnectionChanged(this, isConnected)
            })
    }

    /**
     * The default is true, so intents not built by buildStartIntent allow starting the job.
     */
    private val isStartAllowed: Boolean
        get() = this.intent.getBooleanExtra("EXT_ALLOW_START", true)

    private val isFromDialog: Boolean
        get() = this.intent.getBooleanExtra("EXT_FROM_DIALOG", false)

    private val isFromReminder: Boolean
        get() = this.intent.getBooleanExtra("EXT_FROM_REMINDER", false)

    private val isBroadcastIntent: Boolean
        get() = this.intent.getBooleanExtra("EXT_IS_BROADCAST", false)

    /**
     * This is read from the intent on every access. A missing extra gives 0.
     */
    private val jobId: Int
        get() = this.intent.getIntExtra("EXT_JOB_ID", 0)

    fun showLoading() {
        (findCachedView(ResourceIds.loadingView) as RelativeLayout).makeVisible()
    }

    fun hideLoading() {
        (findCachedView(ResourceIds.loadingView) as RelativeLayout).hide()
    }

    /**
     * Only successful lookups are cached, so an id that isn't in the layout is searched again on
     * every call and still returns null. Cached views are kept for the life of the activity.
     */
    fun findCachedView(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = findViewById(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }

    fun setChatBadgeCount(number: Int) {
        val badgeView = findCachedView(ResourceIds.ivDetailChatIcon) as ChatBadgeNumberView
        badgeView.setBadgeNumber(number)
    }

}
