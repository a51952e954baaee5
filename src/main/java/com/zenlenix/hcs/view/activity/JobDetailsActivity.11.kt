package com.zenlenix.hcs.view.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.zenlenix.hcs.entity.ContainerTypeEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import com.sendbird.android.a0_2
import app.viewmodel.ConnectivityLiveData
import app.viewmodel.JobDetailViewModel
import app.chat.ContainerCollectionFragment
import chat.GroupChatFragment
import analytics.AnalyticsTracker
import tracking.AnalyticsClient
import common.ScrollHelper
import ui.weighing.inputs.ContainerCallback
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import app.network.UserPrefs
import app.network.ReceiverRegistrar
import location.UserSession
import permission.handlePermissionsResult
import ext.hide
import ext.makeVisible
import keyboard.KeyboardVisibility
import kotlinx.android.synthetic.main.activity_job_details_new.*

class JobDetailsActivity :
    BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener, ContainerCallback,
    GroupChatFragment.CloseChatListener, JobDetailContainerView.OnContainerActionListener,
    ContainerCollectionFragment.CollectionCallback {

    @Inject
    lateinit var repository: ReceiverRegistrar

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    override lateinit var userManager: UserPrefs

    @Inject
    lateinit var geofencingClient: UserSession
    private var containerSelected = false
    private var hasTrailer = false
    private var hasSeal = false
    private lateinit var analytics: AnalyticsClient
    private var chatOpened = false
    private var hasSearchFocus: Boolean = false
    private var buttonGroup: Group? = null
    private var errorText: TextView? = null
    private lateinit var fetchedJobDetails: NewJobListItem
    private lateinit var viewModel: JobDetailViewModel
    private val containerTypes = ArrayList<ContainerTypeEntity>()
    private var jobList: List<NewJobListItem> = emptyList()
    // 0,0 paired with an empty address is the unpicked state, the same value onReset writes back.
    private var fromCoordinates = LatLng(0.0, 0.0)
    private var fromAddress = ""
    private var deliveryLatLng = LatLng(0.0, 0.0)
    private var toAddress = ""
    private var filterReset: Boolean = true
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics = AnalyticsTracker.getMixpanel(this)

        Log.d("my_test", "lifecycle -> onCreate")
        setContentView(R.layout.activity_job_details_new)
        setToolbarTitle(R.string.job_details_page_title)

        // A static reference to the live activity for getInstance; onDestroy clears it, so callers
        // must handle null.
        instance = this

        viewModel = ViewModelProvider(this, viewModelFactory).get(JobDetailViewModel::class.java)

        observeViewModel()
        val connectivityLiveData = ConnectivityLiveData(this)
        // Bound to this lifecycle, so no updates arrive after destruction.
        connectivityLiveData.observe(this) { isConnected ->
            onConnectionChanged(isConnected)
        }
        viewModel.registerConnections()
        viewModel.loadContainers(getJobId())
        viewModel.loadContainerTypes(getJobId())
        Log.i("Get Job Id ", "Job Id -> ${getJobId()}")

        Glide.with(this).load(R.raw.loading_logo).into(ivLoadingLogo)
        ScrollHelper.attach(mainScrollView)

        // Keeps the display awake while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // `or` is the non-short-circuit boolean operator, so both extras are read. Since
        // isStartAllowed defaults to true when its extra is missing, this branch runs unless a
        // caller passes false for both.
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
        // Requires a stored driver profile; `!!` throws if none is present.
        val pref = userManager.driverProfile!!
        a0_2.J(pref.driverDetailId) { channel, e ->
            onJobChannelResult(channel, e)
        }
        GroupChatFragment.setCloseChatListener(this)
    }


    private fun onJobListLoaded(response: ViewModelResponse) {
        // Null data replaces the list with an empty one rather than keeping earlier results.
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

    override fun onDestroy() {
        super.onDestroy()
        // Flushed on both pause and destroy.
        AnalyticsTracker.flush(analytics)
        hasSeal = false

        // Pairs with registerConnections in onCreate.
        viewModel.unregisterConnections()
        // Cleared after teardown so getInstance stops returning a destroyed activity.
        instance = null
    }

    override fun onPause() {
        super.onPause()
        AnalyticsTracker.flush(analytics)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionsResult(requestCode, permissions, grantResults)

        // Runs only when every requested permission was granted. An empty result, such as a
        // cancelled request, is ignored.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            // Request codes of the attachment permission requests
            when (requestCode) {
                // Opens the attachment with the localized choose label as its type.
                1133 -> {
                    val type = getString(R.string.choose)
                    openAttachment(type)
                }

                1122 -> {
                    // Passes the literal "Take" rather than a string resource.
                    openAttachment("Take")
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

    override fun onChatClosed(type: String?) {
        Log.d("EPOD_Debug", "override chat closed:$type ")
        // Only a chat closed with the "JobDetail" type triggers the attachment reload.
        if (type == "JobDetail") {
            viewModel.loadAttachments(getJobId())
        }
    }


    // Requires fetchedJobDetails to be assigned already; the lateinit property throws otherwise.
    // Restores the job's own from/to locations and returns the picked coordinates to their 0,0 and
    // empty-address starting values.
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

    // Defaults to true, unlike the other flags, which default to false.
    private fun isStartAllowed(): Boolean = intent.getBooleanExtra("EXT_ALLOW_START", true)
    private fun isFromDialog(): Boolean = intent.getBooleanExtra("EXT_FROM_DIALOG", false)
    private fun isFromReminder(): Boolean = intent.getBooleanExtra("EXT_FROM_REMINDER", false)
    private fun isBroadcast(): Boolean = intent.getBooleanExtra("EXT_IS_BROADCAST", false)
    // Returns 0 when the extra is missing, and that 0 is passed to every load call.
    private fun getJobId(): Int = intent.getIntExtra("EXT_JOB_ID", 0)
    // After a collection finishes, the job detail is reloaded for the same id.
    override fun onCollectionDone() {
        viewModel.loadJobDetail(getJobId())
    }

    override fun onBackgroundHidden() {

    }

    fun onNothing() {
    }


    override fun onSecondaryAction() {
        viewModel.loadTripDetail(getJobId())
    }


    fun setShouldShowDialog(boolean: Boolean) {
        filterReset = boolean
    }

    fun setIsHidden(boolean: Boolean) {
        hasTrailer = boolean
    }

    override fun showLoading() {
        loadingView.makeVisible()
    }

    override fun hideLoading() {
        loadingView.hide()
    }


    override fun updateBadgeCount(count: Int) {
        chatBadge.setBadgeNumber(count)
    }

    companion object {
        private var instance: JobDetailsActivity? = null
        /**
         * Companion fields are shared by every instance and outlive activity recreation.
         */
        private var canSubmit = false
        private var firstLoad = true
        private var currentJobStatus: JobStatus? = null

        fun createIntent(context: Context, id: Int, isFromDialog: Boolean): Intent {
            val intent = Intent(context, JobDetailsActivity::class.java)
            intent.putExtra("EXT_JOB_ID", id)
            intent.putExtra("EXT_FROM_DIALOG", isFromDialog)
            // Resets the shared firstLoad flag when the intent is built, before any new instance
            // starts.
            firstLoad = true
            return intent
        }

        fun getInstance(): JobDetailsActivity? = instance

        private fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        private fun onJobDetailsClicked(activity: JobDetailsActivity, jobDetails: NewJobListItem, view: View?) {
            activity.showEndJobConfirmation(jobDetails.id)
        }

        private fun dismissConfirmation(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        private fun dismissPrompt(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        private fun hasText(charSequence: CharSequence): Boolean = charSequence.length > 0

        // Errors of the text change stream are ignored
        private fun ignoreTextError(e: Throwable) {
        }
    }

}
