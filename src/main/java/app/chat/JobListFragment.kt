/*
 * Runs the driver's job list screen: my-jobs and broadcast-jobs tabs, a shift switch, a driver and
 * vehicle header and a chat badge, plus the location permission, device location, geofence and
 * foreground-service work tied to the shift. onCreate builds both view models and registers all
 * observers. Their results flow into updateJobList, which refills the adapter, and active jobs
 * also feed geofence registration on a background coroutine. Job card taps store a pending action
 * in lastAction and reload the driver profile; the profile observer replays that action once a
 * vehicle is assigned. Observers rely on setupViews having built the adapter first.
 */
package app.chat

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.FOREGROUND_SERVICE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.JobListAdapter
import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.common.BiometricHelper
import app.common.DialogUtils
import app.common.GeofenceManager
import app.util3.AnalyticsTracker
import app.util3.LocationSettingsHelper
import app.network.LocalDataSource
import app.network.NetworkUtils
import app.network.ReceiverRegistrar
import app.network.SecureStore
import app.network.UserPrefs
import app.network.deviceId
import app.permission.requestPermissions
import app.history.AccountRepository
import app.ui.ext.hide
import app.ui.ext.inflate2
import app.ui.ext.makeVisible
import app.ui.ext.toIntOrZero
import app.util.DateUtil
import app.viewholder.JobListItemViewHolder
import app.viewmodel.ConnectivityLiveData
import app.viewmodel.DriverProfileViewModel
import app.viewmodel.JobListViewModel
import chat.ChatConnectionManager
import chat.GroupChatFragment
import coil.load
import coil.transform.CircleCropTransformation
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenlenix.hcs.entity.BroadcastInfo
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.OrderValidate
import com.zenlenix.hcs.entity.ReminderInfo
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.service.AutoStartService
import com.zenlenix.hcs.service.GeofenceBroadcastReceiver
import com.zenlenix.hcs.service.LocationJobService
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.widget.AdjustLinearLayoutManager
import com.zenlenix.hcs.ui.widget.ChatBadgeNumberView
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.NewJobDetailsActivity
import com.zenlenix.hcs.view.activity.NoVehicleAssignedDialog
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBirdException
import io.zenlenix.thailand.dms.prod.R
import kotlin.UninitializedPropertyAccessException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import javax.inject.Inject
import app.permission.PermissionRequest
import com.zenlenix.hcs.entity.CurrentJobIDs
import com.zenlenix.hcs.entity.GeofenceInfo

class JobListFragment : BaseFragment(), JobListItemViewHolder.JobItemListener, SwipeRefreshLayout.OnRefreshListener,
    LocationPermissionFragment.PermissionDialogListener {

    /**
     * Preference store read and written across the screen: shift state, stored driver profile,
     * vehicle id, per-job flags keyed "KEY_JOB_ID_<id>", order validation and the current job ids
     * used for geofencing.
     */
    @Inject
    lateinit var userManager: UserPrefs

    /**
     * Read only by checkBiometricSetup, where a null getMessage() is one of the conditions for
     * offering biometric setup.
     */
    @Inject
    lateinit var credentialsManager: SecureStore

    /**
     * Adds the per-job geofences in addGeofence and removes a job's geofences when
     * jobIdEventLiveData reports its id.
     */
    @Inject
    lateinit var geofencingClient: GeofencingClient

    /**
     * Stops tracking when GPS tracking is disallowed, the shift ends or there are no orders. It
     * starts tracking directly below API 23 and tells checkLocationSettings whether device
     * location is on.
     */
    @Inject
    lateinit var networkLocationManager: ReceiverRegistrar

    /**
     * Builds both view models in onCreate, so injection has to finish before onCreate or the
     * lateinit access throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var chatManager: AccountRepository

    /**
     * Shared with the adapter. It also holds the per-job geofence records that registerGeofence
     * creates or updates and that the jobIdEventLiveData observer clears.
     */
    @Inject
    lateinit var constantDataManager: LocalDataSource

    /**
     * Each of these four dialogs is built on first need and cached in its field. Later calls reuse
     * the cached instance and show it again only when it is not already showing; forceUpdateDialog
     * also has extra conditions.
     */
    private var notificationDialog: Dialog? = null
    private var locationPermissionDialog: Dialog? = null
    private var forceUpdateDialog: Dialog? = null
    private var locationDialog: Dialog? = null
    /**
     * Confirmation latch for acknowledging. The first tap on a job shows the vehicle confirmation
     * dialog, and dismissing it sets this true, so the next profile result for the same job
     * acknowledges it directly. Tapping a different job, or any list reload in reloadJobList, sets
     * it back to false, so the confirmation is asked again.
     */
    private var refreshPending: Boolean = false
    /**
     * Set from the binder when binding completes; ensureForegroundService reads it to put the
     * service in the foreground.
     */
    var autoStartService: AutoStartService? = null
    /**
     * True between onServiceConnected and either onServiceDisconnected or onPause. onPause unbinds
     * only while it is true, so one binding is never unbound twice.
     */
    var serviceBound = false
    /**
     * Both view models are created in onCreate; observers and click handlers use them, so none of
     * those may run before onCreate.
     */
    private lateinit var viewModel: JobListViewModel
    private lateinit var profileViewModel: DriverProfileViewModel
    private lateinit var adapterJobList: JobListAdapter
    /**
     * Taken from the "toShow" argument, and onCreateView opens chat when it is true. openChat and
     * showChatFragment clear it, so the connect callback in connectGroupChannel opens chat only
     * while it is still set.
     */
    private var openChatOnStart: Boolean = false
    private var showActionButton: Boolean = false
    /**
     * Result intent kept from a job details result code 9. The newJobIdLiveData observer reads its
     * EXT_BROADCAST_JOB extra once and then drops the intent.
     */
    private var pendingResultIntent: Intent? = null
    /**
     * Created in onCreate and flushed in onPause and onDestroy; every use goes through a null-safe
     * call or through AnalyticsTracker.
     */
    private var analyticsTracker: MixpanelAPI? = null
    /**
     * Created in onViewCreated, so showPermissionDialog does nothing before the view exists;
     * isBusy treats it as up while it is added.
     */
    private var permissionDialog: LocationPermissionFragment? = null
    /**
     * Set true by updateJobStatus and onJobAcknowledged; this class never resets it.
     */
    var jobStatusChanged: Boolean = false
    var chatOpened: Boolean = false
    /**
     * Set from a result code 9 when EXT_BROADCAST_JOB is 1. The next online event then skips the
     * full reload, fetching only the done count or refreshing broadcast jobs, and clears the flag.
     */
    var skipNextUpdate: Boolean = false
    /**
     * When first is true, the next online event picks a tab by second.isBroadcast. It shows the
     * job added dialog for an acknowledged non-broadcast job and then resets the pair to false.
     */
    var broadcastState: Pair<Boolean, BroadcastInfo> = Pair(false, BroadcastInfo())
    /**
     * True only when the server's versionRequireUpdate is exactly "True"; a null, empty or any
     * other value gives false.
     */
    private var forceUpdateRequired: Boolean = false
    /**
     * Job ids of the last list passed to registerGeofence; the background coroutine rewrites it
     * under a lock on the list itself.
     */
    val geofenceIds: ArrayList<Int> = arrayListOf()

    /**
     * Current list with Ended jobs removed. It is written only by reloadJobList, and openChat,
     * getOngoingJobs and updateJobFlags read it.
     */
    private var jobList: List<NewJobListItem> = listOf()
    /**
     * API 29 and above have a separate background location permission. API 34 and above also need
     * the foreground service location permission, which hasAllLocationPermissions then adds to the
     * required set.
     */
    private val backgroundLocationSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    private val foregroundServiceSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    /**
     * Both launchers are registered as field initializers, so they exist before the fragment is
     * created, as the activity result API requires. Each one routes its grant map to a single
     * handler.
     */
    private val notificationPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onNotificationPermissionResult(it)
        }
    private val locationPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onLocationPermissionResult(it)
        }

    private var groupChannelUrl: String = ""
    /**
     * True only between onResume and onPause, and reset in onDestroy; checkLocationSettings does
     * nothing while it is false.
     */
    var resumed = false
        private set
    /**
     * Set at the end of onViewCreated; nothing in this class clears it.
     */
    var viewCreated = false
        private set

    /**
     * Busy while one of its own location prompts is up, so the host does not stack another.
     */
    fun isBusy(): Boolean = permissionDialog?.isAdded == true ||
            locationPermissionDialog?.isShowing == true || locationDialog?.isShowing == true
    private var locationSettingsChecked = false
    /**
     * Tags stored in lastAction by the card click handlers; the profile observer matches them to
     * decide which request to send.
     */
    private val startAction = "start"
    private val acknowledgeAction = "acknowledge"
    private val acknowledgeBroadcastAction = "acknowledge_broadcast"
    /**
     * Empty when nothing is pending. It is cleared only after a profile result that has a vehicle,
     * so with no vehicle assigned the action stays pending for the next profile load.
     */
    private var lastAction: String = ""
    /**
     * Job id and code for a pending start; the profile observer passes them to startJobTrip.
     */
    private var lastJobId: Int = -1
    /**
     * Job id for a pending acknowledge or broadcast acknowledge; changing it to another job resets
     * refreshPending.
     */
    private var acknowledgedJobId: Int = -1
    private var lastJobCode: String = ""
    /**
     * Binding callbacks for AutoStartService. The cast of the binder to
     * AutoStartService.LocalBinder only holds for a service running in this process.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AutoStartService.LocalBinder
            autoStartService = binder.getService()
            serviceBound = true
            // The bind can complete after the fragment is detached. ensureForegroundService calls
            // requireContext, which would throw then, so it runs only while the fragment is added.
            if (isAdded) ensureForegroundService()
        }
        override fun onServiceDisconnected(arg0: ComponentName) {
            serviceBound = false
        }
    }

    /**
     * instance is set in onCreateView and cleared in onDestroy only when it still points at this
     * fragment, so an old fragment's destroy does not clear a newer one. sharedJobs holds the last
     * successful ongoing or acknowledged job list.
     */
    companion object {
        var instance: JobListFragment? = null
            private set
        var sharedJobs: List<NewJobListItem> = emptyList()
            private set
        fun newInstance(): JobListFragment {
            return JobListFragment()
        }
    }

    /**
     * The label shows the "not your vehicle" text when a vehicle id is set (see
     * updateDriverProfileView and the prime mover observer), and a tap then opens the vehicle
     * screen. Otherwise the no-vehicle dialog opens with isCompleteShift true, so dismissing it
     * leaves refreshPending alone.
     */
    private fun onVehicleLabelClick() {
        val groupView = requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumberLabel)
        if (groupView.text == getText(R.string.joblist_not_your_vehicle)) {
            showJobListFragment()
        } else {
            val title = getString(R.string.vehicle_no_vehicle_assigned_message_title)
            showNoVehicleDialog(title, true)
        }
    }

    /**
     * Opens chat for the first listed job, or chat without a job when the list is empty; the two
     * branches cover every case.
     */
    private fun openChat() {
        chatOpened = true
        openChatOnStart = false
        if (jobList.isNotEmpty()) {
            val job = jobList.first()
            showChatFragment(job)
        } else if (jobList.isEmpty()) {
            showChatFragment(null)
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts. Any other result, such as services missing or needing
     * an update, sends checkLocationSettings to the manual location dialog.
     */
    private fun isPlayServicesAvailable(activity: Context): Boolean {
        val instance = GoogleApiAvailability.getInstance()
        val isAvailable = instance.isGooglePlayServicesAvailable(activity)
        return isAvailable == ConnectionResult.SUCCESS
    }

    private fun showBiometricSetupDialog() {
        DialogUtils.buildAlertDialogWithTitleRes(
            requireActivity(),
            R.string.setting_biometric_setup_title,
            R.string.setting_biometric_setup_body,
            R.string.action_okay,
            { dialog, _ -> dialog.dismiss() })
    }

    private fun showForceUpdateDialog(isAppUpdate: Boolean) {
        // Offline mode is cleared first on every call. The dialog is built once and cached; later
        // calls only re-show it when the update dialog is not marked shown and not offline.
        userManager.setOfflineMode(false)
        if (forceUpdateDialog == null) {
            // A forced update gets only the update button. The optional one, built only when not
            // marked shown and not offline, adds a cancel that switches to offline mode and marks
            // it shown (setAutoSync).
            if (isAppUpdate) {
                Log.d("jobList_", "showForceUpdateDialog: cancel store false")
                forceUpdateDialog = DialogUtils.createAlertDialogWithMessage(
                    requireActivity(),
                    getString(R.string.force_update_version_title),
                    getString(R.string.force_update_version_message),
                    R.string.action_update,
                    { dialog, _ ->
                        dialog.dismiss()
                        // The store app link is tried first. When no installed app can handle it,
                        // ActivityNotFoundException falls back to the web listing for the same
                        // package.
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.driverapp")))
                        } catch (e: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.driverapp")
                                )
                            )
                        }
                    })
            }
            else if (!userManager.isAutoSync() && !userManager.isOffline()) {
                forceUpdateDialog = DialogUtils.buildAlertDialog(
                    requireActivity(),
                    getString(R.string.force_update_version_title),
                    getString(R.string.force_update_version_message),
                    getString(R.string.action_update),
                    { dialog, _ ->
                        dialog.dismiss()
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.driverapp")))
                        } catch (e: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.driverapp")
                                )
                            )
                        }
                    },
                    resources.getString(R.string.cancel),
                    { dialog, _ ->
                        userManager.setOfflineMode(true)
                        userManager.setAutoSync(true)
                        dialog.dismiss()
                    }
                )
            }
        }
        else {
            // After a cancel, isAutoSync stays true, so later calls leave the dialog hidden. The
            // offline flag alone cannot keep it hidden, since this method clears that flag on
            // every call.
            if (!forceUpdateDialog!!.isShowing && !userManager.isAutoSync() && !userManager.isOffline()) {
                forceUpdateDialog?.show()
            }
        }
    }

    /**
     * Replaces the main container with VehicleFragment, flagged with FROM_JOB_LIST. The
     * transaction is not added to the back stack, so back does not return to this list.
     */
    @SuppressLint("CommitTransaction")
    private fun showJobListFragment() {
        val bundle = Bundle()
        bundle.putString("FROM_JOB_LIST", "FROM_JOB_LIST")
        val vehicleFragment = VehicleFragment.newInstance()
        vehicleFragment.arguments = bundle
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameLayoutMain, vehicleFragment)
            .commit()
    }

    /**
     * A missing POST_NOTIFICATIONS entry counts as denied and brings up the settings dialog again;
     * a grant closes that dialog if it is showing.
     */
    private fun onNotificationPermissionResult(permissions: Map<String, @JvmSuppressWildcards Boolean>) {
        if (permissions[POST_NOTIFICATIONS] == true) {
            if (notificationDialog != null && notificationDialog!!.isShowing) {
                notificationDialog!!.dismiss()
            }
        } else {
            showNotificationPermissionDialog(requireContext())
        }
    }

    /**
     * Every observer uses the fragment, not its view, as lifecycle owner and is registered in
     * onCreate, before any view exists. LiveData delivers only while the fragment is started,
     * which comes after onViewCreated, so the observers can call requireView.
     */
    private fun observeViewModel() {
        // A broadcast job extra left by a result code 9 wins: My Jobs is checked and the extra is
        // consumed without a reload. Otherwise jobType 5 checks Available Jobs and any other value
        // checks My Jobs, then refreshJobList reloads whichever tab is now checked. toggle on an
        // unchecked RadioButton checks it without firing its click listener. Example: jobType 3
        // with no pending intent checks My Jobs and calls syncAllJobs.
        viewModel.newJobIdLiveData.observe(this) { jobType ->
            val broadcastJob = pendingResultIntent?.getIntExtra("EXT_BROADCAST_JOB", -1)
            Log.d("BroadcastTest", "RGCheck ->Observe my trip card: $broadcastJob")
            if (broadcastJob != null && broadcastJob != -1) {
                requireView().findViewById<RadioButton>(R.id.rdMyJobs).toggle()
                pendingResultIntent?.extras?.remove("EXT_BROADCAST_JOB")
                pendingResultIntent = null
            } else if (jobType != 5) {
                requireView().findViewById<RadioButton>(R.id.rdMyJobs).toggle()
                refreshJobList()
            } else {
                requireView().findViewById<RadioButton>(R.id.rdAvailableJobs).toggle()
                refreshJobList()
            }
        }
        viewModel.driverProfileResultLiveData.observe(this) { response ->
            if (response.status == Status.SUCCESS) {
                Log.d("jobList_", "profile api: ${response.data?.isAllowGPSLocationTracking}")
                // A successful response marks the shift on; if the server reports the driver off
                // shift, retryStatus(true) is sent. With GPS tracking allowed, location settings
                // are checked only when every permission is already held; without it, location
                // tracking is stopped instead.
                if (response.data != null) {
                    setShiftOn(true)
                    if (!response.data!!.isOnShift) {
                        viewModel.fetchUpdateShift(true).subscribe()
                    }
                    if (response.data!!.isAllowGPSLocationTracking) {
                        if (hasAllLocationPermissions()) {
                            Log.d("jobList_", "checkDeviceLocationSettings getDriverProfileResponse")
                            checkLocationSettings()
                        }
                    } else {
                        networkLocationManager.stopTracking(requireContext())
                    }
                }
                // Runs on every successful response, even one with null data, and fills the header
                // from the stored profile rather than from this response.
                updateDriverProfileView()
            }
        }
        // Any result switches to My Jobs first. Success shows the jobs and registers geofences for
        // them; any other status empties the list without touching geofences.
        viewModel.activeJobsLiveData.observe(this) { response ->
            requireView().findViewById<RadioButton>(R.id.rdMyJobs).toggle()
            if (response.status == Status.SUCCESS) {
                updateJobList(response.data!!)
                addJobGeofences(response.data!!)
            } else {
                updateJobList(listOf())
            }
        }
        // Any result switches to Available Jobs; this observer adds no geofences.
        viewModel.broadcastedJobsLiveData.observe(this) { response ->
            requireView().findViewById<RadioButton>(R.id.rdAvailableJobs).toggle()
            if (response.status == Status.SUCCESS) {
                updateJobList(response.data!!)
            } else {
                updateJobList(listOf())
            }
        }
        // Shows the unread count of the chat channel that the view model reports.
        viewModel.channelLiveData.observe(this) { response ->
            updateChatBadge((response as GroupChannel).unreadMessageCount)
        }
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading == true) {
                onDismiss()
            } else {
                onCancel()
            }
        }
        // A failed fetch shows a done count of 0.
        viewModel.jobDoneResultLiveData.observe(this) { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    setJobDoneCount(response.data!!.count)
                }
                else -> {
                    setJobDoneCount(0)
                }
            }
        }
        // true reloads My Jobs; false empties the list without a reload.
        viewModel.primeMoverChangedLiveData.observe(this) { primeMoverChanged ->
            if (primeMoverChanged) {
                Log.d("error_response", "prime mover refresh: $primeMoverChanged")
                requireView().findViewById<RadioButton>(R.id.rdMyJobs).toggle()
                refreshJobList()
            } else {
                updateJobList(listOf())
            }
        }
        // Success updates the activity's delivery menu and the vehicle header. A null or empty
        // vehicle number shows the no-vehicle texts; any other value shows the number with the
        // "not your vehicle" label that onVehicleLabelClick checks.
        viewModel.primeMoverNoResultLiveData.observe(this) { response ->
            Log.d("error_response", "prime mover has change->: ${response.data}")
            when (Status.SUCCESS == response.status) {
                true -> {
                    updateMainActivityState()
                    if (response.data.isNullOrEmpty()) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumber)
                            .text = getText(R.string.joblist_no_vehicle_assigned)
                        requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumberLabel)
                            .text = getText(R.string.joblist_choose_your_vehicle)
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumber)
                            .text = response.data ?: ""
                        requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumberLabel)
                            .text = getText(R.string.joblist_not_your_vehicle)
                    }
                }
                else -> DialogUtils.showCommonError(requireActivity(), response.error?.localizedMessage!!)
            }
        }
        // BROADCASTED shows the job added dialog. ACKNOWLEDGED carries the job id: its row is
        // marked acknowledged, the done count is fetched again, and the shift and order flags are
        // recomputed from jobList.
        viewModel.jobStatusResultLiveData.observe(this) { response ->
            when (response.status) {
                Status.BROADCASTED -> {
                    showJobAddedDialog(requireContext())
                }
                Status.ACKNOWLEDGED -> {
                    onJobAcknowledged(response.data!!)
                    viewModel.fetchJobDone().subscribe()
                    updateJobFlags(jobList)
                }
                else -> DialogUtils.showCommonError(
                    requireActivity(),
                    response.error?.localizedMessage!!
                )
            }
        }

        // Both the request and the server's own success flag must hold. The job then goes OnGoing
        // in the adapter, which also opens its details, and it is saved as a reminder job. A
        // server refusal shows the server's message instead.
        viewModel.reminderResultLiveData.observe(this) { response ->
            if (response.status != Status.SUCCESS) {
                DialogUtils.showCommonError(requireActivity(), response.error?.localizedMessage ?: "")
                return@observe
            }
            val commonResponse: CommonResponseEntity = response.data!!.first
            if (commonResponse.success) {
                val data: ReminderInfo = response.data!!.second
                updateJobStatus(data.jobId, JobStatus.OnGoing, false)
                viewModel.addReminderJobToDb(data.jobId, data.referenceCode)
            } else {
                DialogUtils.showCustomDialog(
                    requireContext(),
                    commonResponse.message!!,
                    "Job cannot start",
                    getString(R.string.action_dismiss)
                )
            }

        }
        // Success also stores the list in sharedJobs. ERROR empties the list; any other status
        // shows an error and leaves the list as it was.
        viewModel.ongoingJobsLiveData.observe(this) { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    sharedJobs = response.data!!
                    updateJobList(sharedJobs)
                }
                Status.ERROR -> {
                    updateJobList(listOf())
                }
                else -> DialogUtils.showCommonError(requireActivity(), response.error?.localizedMessage ?: "")
            }
        }
        // Any non-success empties the list, and sharedJobs keeps its previous value.
        viewModel.acknowledgedJobsLiveData.observe(this) { response ->
            if (Status.SUCCESS == response.status) {
                sharedJobs = response.data!!
                updateJobList(sharedJobs)
            } else {
                updateJobList(listOf())
            }
        }
        // Clears the stored geofence record and removes the geofences for the job id the view
        // model emits.
        viewModel.jobIdEventLiveData.observe(this) { jobId ->
            constantDataManager.clearGeofence(jobId)
            GeofenceManager.removeGeofences(requireContext(), geofencingClient, jobId)
        }
        // Every non-success status re-sends shift on after one second through scheduleRetry(true),
        // whatever value the failed request carried. A failed retry lands here again, so retries
        // repeat until one succeeds.
        viewModel.updateShiftResultLiveData.observe(this) { response ->
            when (response.status) {
                Status.SUCCESS -> {
                }
                Status.ERROR -> {
                    scheduleRetry(true)
                }
                else -> {
                    scheduleRetry(true)
                }
            }
        }
        // versionCode is stored via setRetryCount and compared with 45 after toIntOrZero, and
        // forceUpdateRequired is stored via setTutorialShown. A null or empty versionCode stops
        // here without touching any dialog.
        viewModel.appVersionResultLiveData.observe(this) { response ->
            if (response.status == Status.SUCCESS) {
                if (response.data?.android?.versionCode.isNullOrEmpty()) {
                    return@observe
                }
                userManager.setRetryCount(response.data?.android?.versionCode!!.toIntOrZero())
                forceUpdateRequired = if (response.data!!.android?.versionRequireUpdate.isNullOrEmpty()) { false } else { response.data!!.android?.versionRequireUpdate == "True" }
                userManager.setTutorialShown(forceUpdateRequired)
                // Example: a versionCode of 46 takes this branch and shows this fragment's update
                // dialog unless the activity's updateDialog is already showing. A versionCode of
                // 45 or lower dismisses the activity's dialog if it is showing.
                if (45 < response.data!!.android?.versionCode!!.toIntOrZero()) {
                    if (MainActivity.getInstance()?.updateDialog == null) {
                        showForceUpdateDialog(forceUpdateRequired)
                    } else {
                        val dialog = MainActivity.getInstance()?.updateDialog
                        if (!dialog!!.isShowing) {
                            showForceUpdateDialog(forceUpdateRequired)
                        }
                    }
                } else {
                    if (MainActivity.getInstance()?.updateDialog != null) {
                        if (MainActivity.getInstance()?.updateDialog!!.isShowing) {
                            val dialog = MainActivity.getInstance()?.updateDialog
                            dialog!!.dismiss()
                        }
                    }
                }
            }
        }
        // Replays the action stored by a card tap once the profile is refreshed. With no vehicle,
        // a dialog whose dismissal sets refreshPending is shown and lastAction stays pending. With
        // a vehicle, acknowledge and broadcast acknowledge need refreshPending, otherwise the
        // vehicle confirmation is shown first; start sends the reminder request. Example: accept
        // on job 7 shows the confirmation, and dismissing it then tapping accept on job 7 again
        // sends acknowledgeJob(7).
        profileViewModel.getProfileResult().observe(this) { response ->
            if (Status.SUCCESS == response.status) {
                userManager.setDriverProfile(response.data!!)
                if (response.data!!.primeMoverNo.isNullOrEmpty()) {
                    val message = getString(R.string.vehicle_no_vehicle_assigned_message_title)
                    showNoVehicleDialog(message, false)
                } else {
                    when (lastAction) {
                        acknowledgeAction -> {
                            if (!refreshPending) {
                                val message = getString(R.string.confirm_vehicle_license_plate)
                                showNoVehicleDialog(message, false)
                            } else {
                                viewModel.acknowledgeJob(acknowledgedJobId)
                            }
                        }
                        acknowledgeBroadcastAction -> {
                            if (!refreshPending) {
                                val message = getString(R.string.confirm_vehicle_license_plate)
                                showNoVehicleDialog(message, false)
                            } else {
                                viewModel.broadcastJob(acknowledgedJobId)
                            }
                        }
                        startAction -> startJobTrip(lastJobId, lastJobCode)
                    }
                    lastAction = ""
                }
            } else {
                DialogUtils.showCommonError(requireActivity(), getString(R.string.dialog_common_error_title))
            }
        }

    }

    /**
     * Null-safe on the view, so it can be called while no view exists.
     */
    fun updateChatBadge(numberUnread: Int) {
        view?.findViewById<ChatBadgeNumberView>(R.id.badgeChat)?.setBadgeNumber(numberUnread)
    }

    /**
     * Fills the header from the stored profile only, and does nothing when none is stored. The
     * vehicle comes from deviceId. The profile image is Base64 text decoded into a bitmap, and the
     * avatar drawable is used when the image is null or empty.
     */
    private fun updateDriverProfileView() {
        userManager.getDriverProfile()?.let {
            requireView().findViewById<AppCompatTextView>(R.id.tvDriverName).text = userManager.getDriverProfile()!!.fullName ?: ""
            if (userManager.deviceId.isNullOrEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumber).text = getText(R.string.joblist_no_vehicle_assigned)
                requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumberLabel).text = getText(R.string.joblist_choose_your_vehicle)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumber).text = userManager.deviceId ?: ""
                requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumberLabel).text = getText(R.string.joblist_not_your_vehicle)
            }
            if (userManager.getDriverProfile()!!.profileImage.isNullOrEmpty()) {
                val photo = requireView().findViewById<AppCompatImageView>(R.id.ivDriverProfile)
                photo.load(R.drawable.mover_avatar) {
                    crossfade(false)
                    transformations(CircleCropTransformation())
                }
            } else {
                val decodedString: ByteArray = Base64.decode(userManager.getDriverProfile()!!.profileImage, Base64.DEFAULT)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                val photo = requireView().findViewById<AppCompatImageView>(R.id.ivDriverProfile)
                photo.load(decodedByte) {
                    crossfade(false)
                    placeholder(R.drawable.mover_avatar)
                    transformations(CircleCropTransformation())
                }
            }
        }
    }

    /**
     * Built once and not cancelable. Its only button dismisses it and opens this app's details
     * settings in a new task; onNotificationPermissionResult also dismisses it on a later grant.
     */
    private fun showNotificationPermissionDialog(context: Context) {
        if (notificationDialog == null) {
            notificationDialog = MaterialAlertDialogBuilder(
                context,
                R.style.AlertDialogTheme
            )
                .setTitle("Notification Permission Required")
                .setMessage("Notification permission is required for this app. Please go to settings and enable it.")
                .setPositiveButton("Go to Settings") { di, _ ->
                    di.dismiss()
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", requireContext().packageName, null)
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                .setCancelable(false)
                .show()
        } else {
            if (!notificationDialog!!.isShowing) {
                notificationDialog!!.show()
            }
        }
    }

    /**
     * For each job, every container with a non-empty type writes the same per-job flag: true when
     * the type contains "20", false otherwise. The last typed container therefore decides; a job
     * whose first container type contains 20 and whose second does not ends with false.
     * return@forEach skips only the current container.
     */
    private fun saveContainerFlags(jobs: List<NewJobListItem>) {
        jobs.forEach { job ->
            job.containers?.forEach { containerNumberEntity ->
                if (containerNumberEntity.containerTypeAndSize.isNullOrEmpty()) {
                    return@forEach
                }
                val key = "KEY_JOB_ID_${job.id}"
                if (containerNumberEntity.containerTypeAndSize!!.contains("20")) {
                    userManager.setJobAcknowledged(key, true)
                } else userManager.setJobAcknowledged(key, false)
            }
        }

    }

    /**
     * An empty grant map also counts as all granted, since all() is true when there are no
     * entries. A full grant moves on to the device settings check or, when part of the set is
     * still missing, to the next request step. Example: on API 30 a fine-only grant leads to
     * requestLocationPermissionsApi23, which asks for background location. A denial goes to
     * askForLocationPermissions only while the permissions checked by isLocationPermissionMissing
     * are all denied, and to the rationale dialog otherwise.
     */
    private fun onLocationPermissionResult(permissions: Map<String, @JvmSuppressWildcards Boolean>) {
        val allGranted = permissions.values.all { it == true }
        if (allGranted) {
            Log.d("jobList_", "Location permission was granted")
            if (hasAllLocationPermissions()) {
                Log.d("jobList_", "checkDeviceLocationSettings foregroundAndBackgroundLocationPermissionApproved")
                checkLocationSettings()
            } else {
                requestLocationPermissions()
            }
        } else {
            Log.d("jobList_", "permission  was denied: ${permissionDialog?.isAdded}")
            if (isLocationPermissionMissing()) {
                askForLocationPermissions()
            } else {
                showLocationPermissionRationale(requireContext())
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private fun requestLocationPermissions() {
        if (hasAllLocationPermissions()) {
            return
        }
        // API 29 and 34 get dedicated requests; every other level from 30 up, 30 to 33 and
        // anything above 34 included, goes to requestLocationPermissionsApi23, which asks for fine
        // location first and for background location once fine location is granted.
        if (backgroundLocationSupported) {
            when (Build.VERSION.SDK_INT) {
                Build.VERSION_CODES.Q -> requestLocationPermissionsApi29()
                Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> requestLocationPermissionsApi34()
                else -> requestLocationPermissionsApi23()
            }
        } else {
            // Below API 29 fine location is requested only on first launch with notifications
            // enabled; every other case shows the rationale dialog instead.
            if (userManager.isFirstLaunch()) {
                if (userManager.isNotificationsEnabled()) {
                    locationPermissionRequest.launch(arrayOf(ACCESS_FINE_LOCATION))
                } else {
                    showLocationPermissionRationale(requireContext())
                }
            } else {
                showLocationPermissionRationale(requireContext())
            }
        }
    }

    /**
     * Same as the API 29 path, except the single request also includes
     * FOREGROUND_SERVICE_LOCATION, which hasAllLocationPermissions requires on this level.
     */
    private fun requestLocationPermissionsApi34() {
        Log.d("jobList_", "requestPermission14: ")
        if (hasAllLocationPermissions()) {
            return
        }
        // A due rationale for background location takes precedence over launching any request.
        if (shouldShowRequestPermissionRationale(ACCESS_BACKGROUND_LOCATION)) {
            showLocationPermissionRationale(requireContext())
        } else {
            if (userManager.isFirstLaunch()) {
                if (userManager.isNotificationsEnabled()) {
                    locationPermissionRequest.launch(
                        arrayOf(
                            ACCESS_FINE_LOCATION,
                            ACCESS_BACKGROUND_LOCATION,
                            FOREGROUND_SERVICE_LOCATION
                        )
                    )
                } else {
                    showLocationPermissionRationale(requireContext())
                }
            } else {
                showLocationPermissionRationale(requireContext())
            }
        }
    }

    /**
     * On API 29 fine and background location can be asked for together in a single launch.
     */
    private fun requestLocationPermissionsApi29() {
        if (hasAllLocationPermissions()) {
            return
        }
        if (shouldShowRequestPermissionRationale(ACCESS_BACKGROUND_LOCATION)) {
            showLocationPermissionRationale(requireContext())
        } else {
            if (userManager.isFirstLaunch()) {
                if (userManager.isNotificationsEnabled()) {
                    locationPermissionRequest.launch(
                        arrayOf(
                            ACCESS_FINE_LOCATION,
                            ACCESS_BACKGROUND_LOCATION
                        )
                    )
                } else {
                    showLocationPermissionRationale(requireContext())
                }
            } else {
                showLocationPermissionRationale(requireContext())
            }

        }
    }


    private fun requestLocationPermissionsApi23() {
        // With fine location already granted, background location is requested next if it is
        // still missing; the rationale is shown instead when the system says one is due.
        if (ContextCompat.checkSelfPermission(requireContext(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val neededBackgroundAccess = shouldShowRequestPermissionRationale(ACCESS_BACKGROUND_LOCATION)
            if (neededBackgroundAccess) {
                showLocationPermissionRationale(requireContext())
            } else if (ContextCompat.checkSelfPermission(requireContext(), ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationPermissionRequest.launch(arrayOf(ACCESS_BACKGROUND_LOCATION))
            }
        } else {
            if (userManager.isFirstLaunch()) {
                if (userManager.isNotificationsEnabled()) {
                    locationPermissionRequest.launch(arrayOf(ACCESS_FINE_LOCATION))
                } else {
                    showLocationPermissionRationale(requireContext())
                }
            } else {
                showLocationPermissionRationale(requireContext())
            }

        }
    }

    /**
     * Fallback used when Google Play services cannot prompt in place. Its button opens the device
     * location source settings, using the context passed to the first call.
     */
    private fun showLocationDialog(context: Context) {
        if (locationDialog == null) {
            locationDialog = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(R.string.location_title)
                .setMessage(R.string.location_required_message)
                .setPositiveButton(R.string.action_settings) { di, _ ->
                    di.dismiss()
                    openLocationSourceSettings(context)
                }
                .setCancelable(false)
                .show()
        } else {
            if (!locationDialog!!.isShowing) {
                locationDialog!!.show()
            }
        }
    }

    /**
     * Shown from the permission callbacks in askForLocationPermissions; its button opens this
     * app's details settings.
     */
    private fun showServiceLocationDialog() {
        if (locationPermissionDialog == null) {
            locationPermissionDialog = MaterialAlertDialogBuilder(
                requireContext(),
                R.style.AlertDialogTheme
            )
                .setTitle(R.string.service_loc_permission)
                .setMessage(R.string.service_loc_permission_content)
                .setPositiveButton(R.string.allow) { di, _ ->
                    di.dismiss()
                    openLocationSettings(requireContext())
                }
                .setCancelable(false)
                .show()
        } else {
            if (!locationPermissionDialog!!.isShowing) {
                locationPermissionDialog!!.show()
            }
        }
    }


    /**
     * Acts only with a stored profile: GPS tracking allowed leads into the permission flow,
     * otherwise location tracking is stopped.
     */
    private fun checkGpsTracking() {
        // Called from onResume and setShiftOn(true). A NullPointerException from any step is
        // caught and only printed.
        try {
            val driverProfile = userManager.getDriverProfile()
            if (driverProfile != null) {
                if (driverProfile.isAllowGPSLocationTracking) {
                    checkLocationPermission()
                } else {
                    networkLocationManager.stopTracking(requireContext())
                }
            }

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * When the full permission set is held, it goes straight to the device location check;
     * otherwise the full-screen permission dialog is offered.
     */
    private fun checkLocationPermission() {
        if (hasAllLocationPermissions()) {
            Log.d("jobList_", "checkDeviceLocationSettings checkLocationPermission: foregroundAndBackgroundLocationPermissionApproved")
            checkLocationSettings()
        } else {
            showPermissionDialog()
        }
    }

    private fun openLocationSourceSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    private fun openLocationSettings(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }

    /**
     * Started from the fragment with FLAG_ACTIVITY_NEW_TASK, whereas openLocationSettings starts
     * from the context passed in.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", "com.example.driverapp", "permission_dialog")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * A new dialog is built on each call and not kept in a field, so isBusy does not see it.
     * Cancel only closes it; Settings closes it and opens the app details settings.
     */
    private fun showLocationPermissionRationale(context: Context) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.custom_location_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.white)
        dialog.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<AppCompatButton>(R.id.btnSettings).setOnClickListener {
            dialog.dismiss()
            openAppSettings()
        }
        dialog.show()
    }

    // True when fine location is denied and, where background location exists, background location is denied too
    @TargetApi(Build.VERSION_CODES.R)
    private fun isLocationPermissionMissing(): Boolean {
        // Example: below API 29 backgroundDenied is always true, so the result follows fine
        // location alone. From API 29 on, a granted background permission makes it false.
        val foregroundDenied = PackageManager.PERMISSION_DENIED ==
                ContextCompat.checkSelfPermission(requireContext(), ACCESS_FINE_LOCATION)
        val backgroundDenied = !(backgroundLocationSupported && PackageManager.PERMISSION_DENIED !=
                ContextCompat.checkSelfPermission(requireContext(), ACCESS_BACKGROUND_LOCATION))
        return foregroundDenied && backgroundDenied
    }

    /**
     * Each permission counts as granted on API levels where it does not exist. Example: API 28
     * needs fine location only, API 30 fine and background, and API 34 fine, background and
     * foreground service location.
     */
    @TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun hasAllLocationPermissions(): Boolean {
        val foregroundGranted = ContextCompat.checkSelfPermission(requireContext(), ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        val backgroundGranted = !(backgroundLocationSupported &&
                ContextCompat.checkSelfPermission(requireContext(), ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
        val foregroundServiceGranted = !(foregroundServiceSupported &&
                ContextCompat.checkSelfPermission(requireContext(), FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        return foregroundGranted && backgroundGranted && foregroundServiceGranted
    }


    private fun askForLocationPermissions() {
        // Below API 29 background location is not requested. The rationale and denied-with-rationale callbacks
        // both lead to the settings dialog; the all-granted callback does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requireActivity().requestPermissions(
                arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
            ) {
                setAllGrantedCallback { }
                setRationaleCallback { showServiceLocationDialog() }
                setDeniedWithRationaleCallback { showServiceLocationDialog() }
            }
        } else {
            requireActivity().requestPermissions(
                arrayOf(
                    ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
                    ACCESS_BACKGROUND_LOCATION
                )
            ) {
                setAllGrantedCallback { }
                setRationaleCallback { showServiceLocationDialog() }
                setDeniedWithRationaleCallback { showServiceLocationDialog() }
            }
        }
    }

    /**
     * Builds a 100 m circle that never expires and reports both entering and leaving.
     */
    private fun buildGeofence(requestId: String, lat: Double, lng: Double): Geofence {
        return Geofence.Builder()
            .setRequestId(requestId)
            .setCircularRegion(lat, lng, 100.0f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
            .build()
    }

    /**
     * INITIAL_TRIGGER_ENTER makes an enter event fire at once when the device is already inside
     * the circle.
     */
    private fun buildGeofencingRequest(geofence: Geofence): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(listOf(geofence))
        }.build()
    }

    /**
     * The job id is the request code, and every geofence of a job uses the same intent. A job's
     * from and to geofences therefore share one PendingIntent, updated in place by
     * FLAG_UPDATE_CURRENT. The mutable flag lets location services add the geofence event data to
     * the intent.
     */
    private fun buildGeofencePendingIntent(requestId: Int): PendingIntent {
        val intent = Intent(requireContext(), GeofenceBroadcastReceiver::class.java)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(
                requireContext(),
                requestId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                requireContext(),
                requestId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Checks only fine location; addJobGeofences has already required the full set. Without it the
     * geofence is skipped silently. The add is asynchronous, and its outcome reaches only the two
     * listeners.
     */
    private fun addGeofence(requestId: Int, geofenceId: String, lat: Double, long: Double) {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val geofence = buildGeofence(geofenceId, lat, long)
        geofencingClient.addGeofences(buildGeofencingRequest(geofence), buildGeofencePendingIntent(requestId))
            .addOnSuccessListener { onGeofenceAdded(it) }
            .addOnFailureListener { onGeofenceFailed(it) }
    }

    /**
     * Success is logged and tracked, while a failure is only logged.
     */
    private fun onGeofenceAdded(v: Void?) {
        Log.d("hcs_geofence", "added geofence successful")
        AnalyticsTracker.trackGeofenceStatus(analyticsTracker, "success")
    }

    private fun onGeofenceFailed(e: Exception) {
        Log.d("hcs_geofence", "add geofence fail , ${e.localizedMessage}")
    }

    private fun addJobGeofences(jobs: List<NewJobListItem>) {
        // Every location permission, background included, is required before any geofence is
        // added. The coroutine is not tied to the fragment's lifecycle; a run whose fragment
        // detaches midway stops there.
        if (!hasAllLocationPermissions()) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                registerGeofence(jobs)
            } catch (e: IllegalStateException) {
                // Once the fragment detaches, requireContext and getString throw
                // IllegalStateException. That case is swallowed, while the same exception while
                // still attached is rethrown.
                if (isAdded) throw e
            }
        }
    }


    /**
     * Derives shift flags from the ongoing and acknowledged jobs in the list passed in. With no
     * ongoing job, setOnShift(true) is set and every acknowledged job is flagged true. With one
     * ongoing job that is double mount with a driver-reported container type, both flags become
     * false. Otherwise each of its containers overwrites the flags: an empty type gives true,
     * false and a per-job flag; a type containing "20" gives true, true plus saveContainerFlags on
     * acknowledged jobs; anything else gives false, false.
     */
    private fun updateJobFlags(jobs: List<NewJobListItem>) {
        val onGoingJob: List<NewJobListItem> = jobs.filter { job -> job.status == JobStatus.OnGoing}
        val acknowledgeJobs = jobs.filter { job -> job.status == JobStatus.Acknowledged}
        when {
            onGoingJob.isNotEmpty() -> {
                when {
                    // Example: one ongoing job whose only container type contains 20 ends with
                    // setOnShift(true) and setLocationAllowed(true).
                    onGoingJob.size == 1 -> {
                        onGoingJob.forEach { job ->
                            if (job.isDriverToReportContainerType && job.isDoubleMount) {
                                userManager.setOnShift(job.isDoubleMount.not())
                                userManager.setLocationAllowed(false)
                            } else {
                                job.containers?.forEach { containerNumberEntity ->
                                    if (containerNumberEntity.containerTypeAndSize.isNullOrEmpty()) {
                                        userManager.setOnShift(true)
                                        userManager.setLocationAllowed(false)
                                        userManager.setJobAcknowledged("KEY_JOB_ID_${job.id}", true)
                                        return@forEach
                                    }
                                    if (containerNumberEntity.containerTypeAndSize!!.contains("20")) {
                                        userManager.setOnShift(true)
                                        userManager.setLocationAllowed(true)
                                        saveContainerFlags(acknowledgeJobs)
                                    } else {
                                        userManager.setOnShift(false)
                                        userManager.setLocationAllowed(false)
                                    }
                                }
                            }
                        }

                    }
                    else -> {
                        // Two or more ongoing jobs start from off shift with acknowledge
                        // disallowed. Only the first two jobs are checked for an untyped first
                        // container; a missing or empty container list counts as untyped.
                        userManager.setOnShift(false)
                        userManager.setLocationAllowed(false)
                        val job = onGoingJob[0]
                        val job1 = onGoingJob[1]
                        var job1Empty = false
                        var job2Empty = false
                        if (job.containers?.firstOrNull()?.containerTypeAndSize.isNullOrEmpty()) {
                            job1Empty = true
                        }
                        if (job1.containers?.firstOrNull()?.containerTypeAndSize.isNullOrEmpty()) {
                            job2Empty = true
                        }

                        // Only when both first containers are untyped is the order validation
                        // reset to OrderValidate(-1, false, -1). Otherwise every ongoing job, not
                        // just the first two, is walked, and each match overwrites the previous
                        // validation, so the last typed container of the last ongoing job decides.
                        // Example: job A's first container contains 20 and job B has one empty
                        // container. A writes (A.id, false, -1) with location allowed, and B's
                        // container is skipped, so that value stays.
                        if (job1Empty.and(job2Empty)) {
                            Log.d("FilterCon", "both empty....")
                            val orderValidate=OrderValidate(-1,false,-1)
                            userManager.setOrderValidate(orderValidate)
                        } else {
                            Log.d("FilterCon", "broke condition....")
                            onGoingJob.forEach { ongoing ->
                                if (ongoing.isDriverToReportContainerType && ongoing.isDoubleMount) {
                                    userManager.setLocationAllowed(false)
                                    val orderValidate=OrderValidate(ongoing.id,true,1)
                                    userManager.setOrderValidate(orderValidate)

                                } else {
                                    ongoing.containers?.forEach { containerNumberEntity ->
                                        if (containerNumberEntity.containerTypeAndSize.isNullOrEmpty()) {
                                            Log.d("FilterCon", "one of them empty....")
                                            return@forEach
                                        } else {
                                            if (containerNumberEntity.containerTypeAndSize!!.contains("20")) {
                                                userManager.setLocationAllowed(true)
                                                val orderValidate=OrderValidate(ongoing.id,false,-1)
                                                userManager.setOrderValidate(orderValidate)
                                            } else {
                                                Log.d("FilterCon", "enter condition....")
                                                userManager.setLocationAllowed(false)
                                                val orderValidate=OrderValidate(ongoing.id,true,1)
                                                userManager.setOrderValidate(orderValidate)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            else -> {
                userManager.setOnShift(true)
                acknowledgeJobs.forEach {
                    userManager.setJobAcknowledged("KEY_JOB_ID_${it.id}", true)
                }
            }
        }
    }

    /**
     * Posts the shift update on the main looper after 1000 ms; the post is not tied to the
     * fragment's lifecycle.
     */
    private fun scheduleRetry(isOnShift: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed({
            viewModel.fetchUpdateShift(isOnShift).subscribe()
        }, 1000)
    }


    /**
     * The dialog is offered only on first launch and when it is not already added. The listener is
     * attached on every call, even when nothing is shown, so an already visible dialog still
     * reaches onAllow; onDestroy detaches it.
     */
    private fun showPermissionDialog() {
        if (userManager.isFirstLaunch()) {
            if (permissionDialog != null && !permissionDialog!!.isAdded) {
                permissionDialog?.show(childFragmentManager, "PermissionDialogFragment")
            }
        }
        permissionDialog?.setAllowListener(this)
    }

    /**
     * Starts the API-level-specific permission request. The dialog closes itself on resume once
     * LocationTracker reports the permission.
     */
    override fun onAllow() {
        requestLocationPermissions()
    }

    private fun getOngoingJobs(): List<NewJobListItem> {
        return jobList.filter {
            it.status == JobStatus.OnGoing
        }
    }

    /**
     * Runs from both onViewCreated and onResume, so the dialog can come back on each resume while
     * its conditions hold. setAlarmEnabled(true) runs whenever biometrics are available and the
     * registered flag is unset, whether or not the dialog is shown.
     */
    private fun checkBiometricSetup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (BiometricHelper.isBiometricAvailable(requireContext()) && userManager.isRegistered().not()) {
                if (!userManager.isJobActive() && credentialsManager.getMessage() == null) {
                    showBiometricSetupDialog()
                }
                userManager.setAlarmEnabled(true)
            }
        }
    }

    /**
     * Records a pending start for this job. With the shift switch off, only the shift-on
     * confirmation appears, and the start waits in lastAction for a later profile result. With the
     * switch on, the profile is reloaded and its observer calls startJobTrip.
     */
    override fun onAcknowledgeClick(jobItem: NewJobListItem) {
        val currentTime = DateUtil.formatIsoUtc(System.currentTimeMillis())
        lastAction = startAction
        lastJobCode = jobItem.jobCode ?: ""
        lastJobId = jobItem.id
        AnalyticsTracker.trackJobReceived(
            analyticsTracker,
            "joblisting_click_start_tripcard",
            jobItem.jobTypeLabel,
            if (jobItem.status == JobStatus.Broadcasted) "broadcasted" else "assigned",
            currentTime
        )
        if (!requireView().findViewById<AppCompatCheckedTextView>(R.id.cbShiftOnOff).isChecked) {
            showShiftConfirmDialog(true)
        } else {
            profileViewModel.loadProfile()
        }
    }

    /**
     * Opens job details with request code 1; the result comes back through handleJobDetailsResult.
     */
    override fun onItemClick(jobItem: NewJobListItem, isBroadcast: Boolean) {
        try {
            val currentTime = DateUtil.formatIsoUtc(System.currentTimeMillis())
            AnalyticsTracker.trackJobReceived(
                analyticsTracker,
                "tripcard_view",
                jobItem.jobTypeLabel,
                if (jobItem.status == JobStatus.Broadcasted) "broadcasted" else "assigned",
                currentTime
            )
            startActivityForResult(
                NewJobDetailsActivity.buildStartIntent(requireContext(), jobItem.id, isBroadcast),
                1
            )
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Records a pending acknowledge and reloads the profile. The profile observer then either
     * shows the vehicle confirmation or, once one has been dismissed for this same job, sends
     * acknowledgeJob.
     */
    override fun onAcceptClick(jobItem: NewJobListItem) {
        lastAction = acknowledgeAction
        if (acknowledgedJobId != jobItem.id) {
            refreshPending = false
        }
        acknowledgedJobId = jobItem.id
        val currentTime = DateUtil.formatIsoUtc(System.currentTimeMillis())
        AnalyticsTracker.trackJobReceived(
            analyticsTracker,
            "joblisting_click_acknowledge_tripcard",
            jobItem.jobTypeLabel,
            if (jobItem.status == JobStatus.Broadcasted) "broadcasted" else "assigned",
            currentTime
        )
        profileViewModel.loadProfile()
    }

    /**
     * Same flow as onAcceptClick, but it ends in broadcastJob. Both handlers share
     * acknowledgedJobId, so switching between accept and broadcast on the same job keeps
     * refreshPending.
     */
    override fun onBroadcastedClick(jobItem: NewJobListItem) {
        val currentTime = DateUtil.formatIsoUtc(System.currentTimeMillis())
        lastAction = acknowledgeBroadcastAction
        if (acknowledgedJobId != jobItem.id) {
            refreshPending = false
        }
        acknowledgedJobId = jobItem.id
        AnalyticsTracker.trackJobReceived(
            analyticsTracker,
            "joblisting_click_acknowledge_tripcard",
            jobItem.jobTypeLabel,
            if (jobItem.status == JobStatus.Broadcasted) "broadcasted" else "assigned",
            currentTime
        )
        profileViewModel.loadProfile()
    }

    /**
     * A null context and no connection both fall to else, so offline and detached cases get the
     * job list intent and only a confirmed connection gets the dialog intent. Either way the
     * request code is 1.
     */
    override fun onDetailsClick(jobItem: NewJobListItem) {
        val currentTime = DateUtil.formatIsoUtc(System.currentTimeMillis())
        AnalyticsTracker.trackJobReceived(
            analyticsTracker,
            "joblisting_click_view_trip",
            jobItem.jobTypeLabel,
            if (jobItem.status == JobStatus.Broadcasted) "broadcasted" else "assigned",
            currentTime
        )
        when (context?.let { NetworkUtils.isNetworkConnected(it) }) {
            true -> startActivityForResult(
                NewJobDetailsActivity.buildDialogIntent(requireContext(), jobItem.id, false),
                1
            )
            else -> startActivityForResult(
                NewJobDetailsActivity.buildJobListIntent(requireContext(), jobItem.id),
                1
            )
        }
    }

    /**
     * The outcome of this request arrives through reminderResultLiveData.
     */
    private fun startJobTrip(jobId: Int, jobCode: String) {
        viewModel.requestReminder(jobId, jobCode)
    }

    /**
     * Builds the adapter with this fragment as the card listener. It must run before any observer
     * result arrives, since updateJobList and the status updates use adapterJobList.
     */
    private fun setupViews() {
        adapterJobList = JobListAdapter(constantDataManager, userManager, this, JobListItemViewHolder.ResourceCache(requireContext()))
        requireView().findViewById<RecyclerView>(R.id.rvJobList).apply {
            adapter = adapterJobList
        }
        val adjustLinearLayoutManager = AdjustLinearLayoutManager(context)
        adjustLinearLayoutManager.setExtraLayoutSpace(-1)
        requireView().findViewById<RecyclerView>(R.id.rvJobList).layoutManager = adjustLinearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvJobList).setHasFixedSize(true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.job_swipe).setOnRefreshListener(this)
        // Without orders the shift status is shown and location tracking is stopped; with orders the
        // trip count is shown and the auto-start service is bound and started.
        if (!userManager.hasOrders()) {
            requireView().findViewById<TextView>(R.id.tvShiftStatus).makeVisible()
            requireView().findViewById<TextView>(R.id.tvTripDoneCount).hide()
            networkLocationManager.stopTracking(requireContext())
        } else {
            requireView().findViewById<TextView>(R.id.tvTripDoneCount).makeVisible()
            requireView().findViewById<TextView>(R.id.tvShiftStatus).hide()
            bindAutoStartService()
        }
        updateDriverProfileView()
        requireView().findViewById<RadioButton>(R.id.rdMyJobs).setOnClickListener {
            initAcknowledgedView()
        }
        requireView().findViewById<RadioButton>(R.id.rdAvailableJobs).setOnClickListener {
            initBroadcastingView()
        }
        requireView().findViewById<ChatBadgeNumberView>(R.id.badgeChat).setOnClickListener {
            AnalyticsTracker.trackEvent(analyticsTracker, "chat_click_open")
            openChat()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvVehicleNumberLabel).setOnClickListener {
            onVehicleLabelClick()
        }
        // The switch does not toggle itself on click. It asks to confirm the opposite of its
        // current state, and setShiftOn changes it only after confirmation.
        requireView().findViewById<AppCompatCheckedTextView>(R.id.cbShiftOnOff).setOnClickListener {
            showShiftConfirmDialog(!(it as AppCompatCheckedTextView).isChecked)
        }
    }

    /**
     * Binds with BIND_IMPORTANT and also starts the service as a foreground service, both with the
     * "foreground" action. It is called from setupViews when there are orders and from
     * setShiftOn(true).
     */
    private fun bindAutoStartService() {
        Intent(requireContext(), AutoStartService::class.java).also { intent ->
            intent.action = "foreground"
            requireContext().bindService(intent, serviceConnection, Context.BIND_IMPORTANT)
            ContextCompat.startForegroundService(requireContext(), intent)
        }
    }

    /**
     * Public, and the checkbox update is null-safe, but the lines after it use requireView, so a
     * view must exist. The shift state is stored before the branch.
     */
    fun setShiftOn(boolean: Boolean) {
        view?.findViewById<CheckedTextView>(R.id.cbShiftOnOff)?.let { checkBox ->
            checkBox.isChecked = boolean
        }
        userManager.setShiftStarted(boolean)
        // Shift on checks GPS tracking and brings up the service; shift off stops location
        // tracking and sends the service the "stop" action.
        if (boolean) {
            requireView().findViewById<TextView>(R.id.tvTripDoneCount).makeVisible()
            requireView().findViewById<TextView>(R.id.tvShiftStatus).hide()
            checkGpsTracking()
            bindAutoStartService()
        } else {
            requireView().findViewById<TextView>(R.id.tvShiftStatus).makeVisible()
            requireView().findViewById<TextView>(R.id.tvTripDoneCount).hide()
            networkLocationManager.stopTracking(requireContext())
            Intent(context, AutoStartService::class.java).also { intent ->
                intent.action = "stop"
                requireContext().startService(intent)
            }
        }
    }

    /**
     * Formats the count into the done-trips text; it requires a view.
     */
    fun setJobDoneCount(count: Int) {
        requireView().findViewById<TextView>(R.id.tvTripDoneCount).text = getString(R.string.joblist_total_new_jobdone_text, count.toString())
    }

    /**
     * Stops the refresh spinner and reloads the adapter. It then fetches the driver's chat channel
     * asynchronously to update the badge; a channel error is only printed.
     */
    fun updateJobList(jobs: List<NewJobListItem>) {
        view?.findViewById<SwipeRefreshLayout>(R.id.job_swipe)?.isRefreshing = false
        reloadJobList(jobs)
        // Every list update also asks for the released app version (the force-update check).
        viewModel.getReleasedAppVersion()
        GroupChannel.getChannel(userManager.getDriverProfile()?.driverDetailId) { groupChannel, e ->
            if (e != null) {
                e.printStackTrace()
            } else {
                updateChatBadge(groupChannel.unreadMessageCount)
            }
        }
    }


    /**
     * Stops the spinner at once, then reloads the list for the checked tab, the same way
     * refreshJobList does.
     */
    override fun onRefresh() {
        view?.findViewById<SwipeRefreshLayout>(R.id.job_swipe)?.isRefreshing = false
        when (requireView().findViewById<RadioGroup>(R.id.rgJobType).checkedRadioButtonId) {
            R.id.rdMyJobs -> {
                viewModel.syncAllJobs()
            }
            else -> {
                viewModel.loadBroadcastJobs()
            }
        }
    }


    /**
     * Reads the adapter's pending position before and after the status change. If it moved, the
     * old row is redrawn too, since updateJobStatus redraws only the acknowledged job's row.
     * Example: pending at row 2 before and row 3 after also redraws row 2.
     */
    fun onJobAcknowledged(ackJobId: Int) {
        jobStatusChanged = true
        val currentPendingItem: Int? = adapterJobList.getPendingJobPosition()
        updateJobStatus(ackJobId, JobStatus.Acknowledged, false)
        val nextPendingItem: Int? = adapterJobList.getPendingJobPosition()
        if (currentPendingItem != null && currentPendingItem != nextPendingItem) {
            adapterJobList.notifyItemChanged(currentPendingItem)
        }
    }

    /**
     * Redraws the adapter's pending row, if there is one.
     */
    fun refreshSelectedJob() {
        val currentPendingItem: Int? = adapterJobList.getPendingJobPosition()
        if (currentPendingItem != null) {
            adapterJobList.notifyItemChanged(currentPendingItem)
        }
    }

    /**
     * The adapter returns the changed row, or null when the job is not listed, in which case
     * nothing is redrawn. OnGoing opens the job's details every time, whether or not the job was
     * listed.
     */
    fun updateJobStatus(jobId: Int, newStatus: JobStatus, openDetails: Boolean) {
        jobStatusChanged = true
        val itemNo: Int? = adapterJobList.updateJobStatus(jobId, newStatus)
        if (itemNo != null) {
            adapterJobList.notifyItemChanged(itemNo)
        }
        if (newStatus == JobStatus.OnGoing) {
            openJobDetails(jobId)
        }
    }

    private fun openJobDetails(jobId: Int) {
        when (context?.let { NetworkUtils.isNetworkConnected(it) }) {
            true -> startActivityForResult(
                NewJobDetailsActivity.buildDialogIntent(requireContext(), jobId, false),
                1
            )
            else -> startActivityForResult(
                NewJobDetailsActivity.buildJobListIntent(requireContext(), jobId),
                1
            )
        }
    }

    /**
     * Replaces the activity's chat container with a group chat fragment, either for the job or
     * without one; chat events from it call onCancel.
     */
    private fun showChatFragment(job: NewJobListItem?) {
        openChatOnStart = false
        if (job == null) {
            requireActivity().supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_out_right, 0)
                .replace(R.id.flChatContainer, GroupChatFragment.newInstance(true, false, object : GroupChatFragment.ChatListener {
                    override fun onChatEvent(value: String) {
                        onCancel()
                    }
                }))
                .commit()
        } else {
            requireActivity().supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, 0)
                .replace(R.id.flChatContainer, GroupChatFragment.newInstanceForJob(job, true, false, object : GroupChatFragment.ChatListener {
                    override fun onChatEvent(value: String) {
                        onCancel()
                    }
                }))
                .commit()
        }
    }

    /**
     * Drops Ended jobs and sets whether cards are selectable from the shift switch. It hands the
     * adapter a fresh mutable copy and redraws everything. Resetting refreshPending here means a
     * pending acknowledge needs its confirmation again after any reload.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun reloadJobList(jobs: List<NewJobListItem>) {
        val isSelectable = view?.findViewById<AppCompatCheckedTextView>(R.id.cbShiftOnOff)?.isChecked
        adapterJobList.setSelectable(isSelectable!!)
        jobList = jobs.filter { job ->
            job.status != JobStatus.Ended
        }
        CoroutineScope(Dispatchers.IO).launch {
            getOngoingJobs()
        }
        val jobsList = view?.findViewById<RecyclerView>(R.id.rvJobList)
        jobsList?.invalidate()
        requireView().findViewById<SwipeRefreshLayout>(R.id.job_swipe).invalidate()
        adapterJobList.setJobs(jobList.toMutableList())
        adapterJobList.notifyDataSetChanged()
        refreshPending = false
    }

    private fun refreshJobList() {
        Log.d("BroadcastTest", "refreshing()")
        when (requireView().findViewById<RadioGroup>(R.id.rgJobType).checkedRadioButtonId) {
            R.id.rdMyJobs -> {
                viewModel.syncAllJobs()
            }
            else -> {
                viewModel.loadBroadcastJobs()
            }
        }
    }


    /**
     * Clearing the latch lets checkLocationSettings run again after the location prompt, so if
     * location is still off the prompt returns. Other codes go to the job details handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 29: result of the request to turn device location on
        if (requestCode == 29) {
            Log.d("jobList_", "checkDeviceLocationSettings REQUEST_TURN_DEVICE_LOCATION_ON")
            locationSettingsChecked = false
            checkLocationSettings()
        } else {
            handleJobDetailsResult(requestCode, resultCode, data)
        }
    }

    /**
     * Result 1 marks the EXT_JOB_ID job Ended in the adapter only; jobList keeps it until the next
     * reload. Result 10 selects a tab by EXT_IS_BROADCAST. Result 9 selects My Jobs, keeps the
     * intent for the newJobIdLiveData observer, sets skipNextUpdate when EXT_BROADCAST_JOB is 1
     * and shows the job added dialog. Toggling a tab here does not reload it.
     */
    private fun handleJobDetailsResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1: job details screen
        if (requestCode == 1) {
            when (resultCode) {
                1 -> {
                    val currentPendingItem: Int? = data?.getIntExtra("EXT_JOB_ID", -1)
                    if (currentPendingItem != null && currentPendingItem != -1) {
                        updateJobStatus(currentPendingItem, JobStatus.Ended, false)
                        refreshSelectedJob()
                    }
                }
                10 -> {
                    if (data?.getBooleanExtra("EXT_IS_BROADCAST", false) == true) {
                        requireView().findViewById<RadioButton>(R.id.rdAvailableJobs).toggle()
                    } else {
                        requireView().findViewById<RadioButton>(R.id.rdMyJobs).toggle()
                    }
                }
                9 -> {
                    requireView().findViewById<RadioButton>(R.id.rdMyJobs).toggle()
                    pendingResultIntent = data
                    skipNextUpdate = data?.getIntExtra("EXT_BROADCAST_JOB", -1) == 1
                    showJobAddedDialog(requireContext())
                }
            }
        }
    }

    /**
     * With the location-allowed flag unset, chat connects after 500 ms, the shift switch is set
     * checked and GPS tracking is checked. With it set, notifications are switched off via
     * setNotifications(false). The biometric check runs either way, and Handler() here uses the
     * main thread's looper.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        if (!userManager.isLocationAllowed()) {
            Handler().postDelayed({ connectGroupChannel() }, 500)
            requireView().findViewById<AppCompatCheckedTextView>(R.id.cbShiftOnOff).isChecked = true
            view?.findViewById<SwipeRefreshLayout>(R.id.job_swipe)?.isRefreshing = false
            Log.d("jobList_", "On Resume")
            if (view?.findViewById<CheckedTextView>(R.id.cbShiftOnOff)?.isChecked == true) {
                checkGpsTracking()
            }
        } else {
            userManager.setNotifications(false)
        }

        checkBiometricSetup()
    }

    /**
     * Connects under a fixed handler id with the driver's user id. The connect callback opens chat
     * only while openChatOnStart is set; disconnect, reconnect and error call onCancel.
     */
    private fun connectGroupChannel() {
        try {
            if (userManager.getDriverProfile() != null) {
                ChatConnectionManager.connect("CONNECTION_HANDLER_GROUP_CHAT", userManager.getDriverProfile()!!.userId.toString(), object : ChatConnectionManager.ChatConnectionCallback {
                    override fun onConnected(isConnected: Boolean) {
                        if (openChatOnStart) {
                            openChat()
                        }
                    }

                    override fun onDisconnected() {
                        onCancel()
                    }

                    override fun onReconnected() {
                        onCancel()
                    }

                    override fun onError(sendBirdException: SendBirdException) {
                        onCancel()
                    }
                }
                )
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * With isCompleteShift true, dismissing has no further effect. With it false, dismissing sets
     * refreshPending, so the next acknowledge for the same job goes through.
     */
    private fun showNoVehicleDialog(message: String, isCompleteShift: Boolean) {
        NoVehicleAssignedDialog.show(requireContext(), message) {
            if (!isCompleteShift) {
                refreshPending = true
            }
        }
    }


    /**
     * Shows the activity's delivery menu when no vehicle id is stored and hides it otherwise; a
     * null activity instance does nothing.
     */
    private fun updateMainActivityState() {
        try {
            when (userManager.deviceId.isNullOrEmpty()) {
                true -> MainActivity.getInstance()?.showDeliveryMenu()
                else -> MainActivity.getInstance()?.hideDeliveryMenu()
            }
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Tab click handler: tracks the view and loads that tab's jobs, like initAcknowledgedView
     * below.
     */
    private fun initBroadcastingView() {
        analyticsTracker?.track("joblisting_view_available_jobs")
        viewModel.loadBroadcastJobs()
    }

    private fun initAcknowledgedView() {
        analyticsTracker?.track("joblisting_view_myjobs")
        viewModel.syncAllJobs()
    }

    /**
     * Confirm applies the state locally through setShiftOn before telling the server. A failed
     * server update is retried by the updateShiftResultLiveData observer.
     */
    private fun showShiftConfirmDialog(isShiftOn: Boolean) {
        DialogUtils.buildAlertDialogWithTitleRes(requireActivity(),
            if (isShiftOn) R.string.joblist_shift_on_confirm_dialog_title else R.string.joblist_shift_off_confirm_dialog_title,
            if (isShiftOn) R.string.joblist_shift_on_confirm_dialog_message else R.string.joblist_shift_off_confirm_dialog_message,
            R.string.action_confirm,
            { _, _ ->
                setShiftOn(isShiftOn)
                viewModel.fetchUpdateShift(isShiftOn).subscribe()
            },
            R.string.action_cancel)
    }

    private fun checkLocationSettings() {
        // Runs only while resumed and once per check: locationSettingsChecked is set here and
        // cleared only when the location prompt returns, so calls before onResume and other later
        // calls do nothing.
        if (resumed && !locationSettingsChecked) {
            locationSettingsChecked = true
            // With location off, the Play services prompt is shown, or the manual dialog when
            // services are unavailable. With location on, the location job starts.
            if (!networkLocationManager.isLocationEnabled()) {
                if (isPlayServicesAvailable(requireContext())) {
                    Log.d("jobList_", "jobList enableLocationSettings: ")
                    LocationSettingsHelper.promptEnableLocation(requireActivity())
                } else {
                    showLocationDialog(requireContext())
                }
            } else {
                startLocationJob()
            }
        }
    }

    private fun startLocationJob() {
        // From API 23 the location job is scheduled with the application context, which outlives
        // this fragment; below that location tracking is started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationJobService.scheduleJob(requireContext().applicationContext)
        } else {
            networkLocationManager.startTracking(requireContext())
        }
    }

    /**
     * Launched only while POST_NOTIFICATIONS is missing; onViewCreated calls this on API 33 and up
     * only.
     */
    private fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionRequest.launch(arrayOf(POST_NOTIFICATIONS))
        }
    }


    /**
     * The view models must exist before observeViewModel registers the observers. The connectivity
     * observer swaps the job layout and the offline layout and applies any pending broadcastState.
     * It then reloads the checked tab, or does the lighter refresh once when skipNextUpdate is
     * set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analyticsTracker = AnalyticsTracker.getMixpanel(requireContext())
        viewModel = ViewModelProvider(this, viewModelFactory).get(JobListViewModel::class.java)
        profileViewModel = ViewModelProvider(this, viewModelFactory).get(DriverProfileViewModel::class.java)
        observeViewModel()
        viewModel.registerConnections()
        ConnectivityLiveData(requireContext()).observe(this) { isConnected ->
            if (isConnected) {
                requireView().findViewById<RelativeLayout>(R.id.job_Layout).makeVisible()
                requireView().findViewById<ConstraintLayout>(R.id.connection_layout).hide()
                if (broadcastState.first) {
                    val isBroadcast = broadcastState.second.isBroadcast
                    if (isBroadcast) {
                        requireView().findViewById<RadioButton>(R.id.rdAvailableJobs).toggle()
                    } else {
                        requireView().findViewById<RadioButton>(R.id.rdMyJobs).toggle()
                        if (broadcastState.second.isAcknowledged) {
                            showJobAddedDialog(requireContext())
                        }
                    }
                    broadcastState = Pair(false, BroadcastInfo(false, false))
                }
                if (!skipNextUpdate) {
                    when (requireView().findViewById<RadioGroup>(R.id.rgJobType).checkedRadioButtonId) {
                        R.id.rdMyJobs -> {
                            analyticsTracker?.track("joblisting_view_myjobs")
                            viewModel.syncAllJobs()
                        }
                        else -> {
                            viewModel.loadBroadcastJobs()
                            analyticsTracker?.track("joblisting_view_available_jobs")
                        }
                    }
                } else {
                    skipNextUpdate = false
                    when (requireView().findViewById<RadioGroup>(R.id.rgJobType).checkedRadioButtonId) {
                        R.id.rdMyJobs -> {
                            analyticsTracker?.track("joblisting_view_myjobs")
                            viewModel.fetchJobDone().subscribe()
                        }
                        else -> {
                            analyticsTracker?.track("joblisting_view_available_jobs")
                            viewModel.refreshBroadcastJobs()
                        }
                    }
                }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.connection_layout).makeVisible()
                requireView().findViewById<RelativeLayout>(R.id.job_Layout).hide()
            }
        }
    }

    /**
     * setupViews runs before refreshShiftAndJobs(true), so the adapter exists when results come
     * back. permissionDialog is created only here, and viewCreated is set after all the setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.action_job_list)
        setupViews()
        updateMainActivityState()
        requireView().findViewById<AppCompatCheckedTextView>(R.id.cbShiftOnOff).background = ContextCompat.getDrawable(requireContext(),R.drawable.shift_switch_bgr)
        viewModel.refreshShiftAndJobs(true)
        permissionDialog = LocationPermissionFragment()
        checkBiometricSetup()
        viewCreated = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        }
    }

    /**
     * retainInstance keeps this fragment across configuration changes, so onCreate and its
     * observers are not repeated. getBoolean never returns null, so the outer check passes
     * whenever arguments exist. A non-empty groupChannelUrl is stored, and toShow true opens chat
     * here, before the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        retainInstance = true
        instance = this

        if (arguments?.getBoolean("toShow", false) != null) {
            if (arguments?.getString("groupChannelUrl") != null) {
                if (arguments?.getString("groupChannelUrl") != "") {
                    groupChannelUrl = arguments?.getString("groupChannelUrl")!!
                }
            }
            openChatOnStart = arguments?.getBoolean("toShow", false)!!
            showActionButton = arguments?.getBoolean("actionButton", false)!!
            if (openChatOnStart) {
                openChat()
            }
        }
        Log.i("ShowChatView", openChatOnStart.toString())
        return container?.inflate2(R.layout.fragment_job_list)
    }


    /**
     * Unbinds only while bound. The service was also started, so unbinding alone does not stop it.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        analyticsTracker?.flush()
        if (serviceBound) {
            requireContext().unbindService(serviceConnection)
            serviceBound = false
        }
    }


    /**
     * Detaches the permission dialog's listener, so a later Allow tap does not reach this
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        resumed = false
        analyticsTracker?.flush()
        viewModel.unregisterConnections()
        permissionDialog?.setAllowListener(null)
        if (instance === this) instance = null
    }

    /**
     * Acts only on a bound service that is not running yet: it sends the foreground start intent
     * and asks the service to show its foreground notification.
     */
    private fun ensureForegroundService() {
        if (autoStartService != null) {
            if (autoStartService!!.isRunning.not()) {
                Intent(context, AutoStartService::class.java).also { intent ->
                    intent.action = "foreground"
                    ContextCompat.startForegroundService(requireContext(), intent)
                }
                autoStartService!!.startForegroundNotification()
            } else {
                Log.d("jobList_", "Service is already in foreground")
            }
        } else {
            Log.d("jobList_", "Service is null")
        }
    }

    private fun showJobAddedDialog(context: Context) {
        DialogUtils.showCustomDialog(context,
            "This job has been added to your list.",
            "Job Added",
            "Okay"
        )
    }

    // Register Geofence
    private fun registerGeofence(jobs: List<NewJobListItem>) {
        // Runs on an IO coroutine from addJobGeofences, handling acknowledged jobs and then
        // ongoing ones. A point counts only when both its latitude and longitude are non-zero, so
        // (13.7, 0.0) is skipped; each usable point gets a geofence named from the job id and
        // code. If the job already has a stored geofence record, it is updated with the job's
        // status id. Otherwise a record is created with that status and a flag of false for
        // acknowledged jobs, true for ongoing ones.
        val acceptedJobs = jobs.filter { it.status == JobStatus.Acknowledged }
        Log.d("hcs_geofence","acknowledged job size:"+acceptedJobs.size)
        // Register Geofence for locationFrom and LocationTo for acceptedJobs
        for (job in acceptedJobs) {

            val isLocationFromAvailable =
                (job.locationFromLatitude != 0.0 && job.locationFromLongitude != 0.0)
            val isLocationToAvailable =
                (job.locationToLatitude != 0.0 && job.locationToLongitude != 0.0)

            if (isLocationFromAvailable) {
                Log.d(
                    "hcs_geofence",
                    "registerGeofence: locationFromLatitude ${job.locationFromLatitude} , locationFromLongitude ${job.locationFromLongitude}"
                )
                addGeofence(
                    job.id,
                    getString(R.string.geofence_from_id, job.id.toString(), job.jobCode),
                    job.locationFromLatitude,
                    job.locationFromLongitude
                )
            }
            if (isLocationToAvailable) {
                Log.d(
                    "hcs_geofence",
                    "registerGeofence: locationToLatitude ${job.locationToLatitude} , locationToLongitude ${job.locationToLongitude}"
                )
                addGeofence(
                    job.id,
                    getString(R.string.geofence_to_id, job.id.toString(), job.jobCode),
                    job.locationToLatitude,
                    job.locationToLongitude
                )
            }
            val fromTriggeredGeofence = constantDataManager.getGeofenceInfo(job.id)
            if (fromTriggeredGeofence != null) {
                // update
                constantDataManager.setJobAlarmId(
                    JobStatus.Acknowledged.entityId,
                    job.id
                )
            } else {
                // create
                val geofencesData = GeofenceInfo(
                    job.id,
                    job.jobCode,
                    JobStatus.Acknowledged.entityId,

                    false
                )
                constantDataManager.saveGeofenceInfo(geofencesData)
            }
        }
        // Register Geofence for locationFrom and LocationTo for onGoing
        val onGoingJobs = jobs.filter { it.status == JobStatus.OnGoing }

        for (job in onGoingJobs) {
            val isLocationFromAvailable =
                (job.locationFromLatitude != 0.0 && job.locationFromLongitude != 0.0)
            val isLocationToAvailable =
                (job.locationToLatitude != 0.0 && job.locationToLongitude != 0.0)

            if (isLocationFromAvailable) {
                Log.d(
                    "hcs_geofence",
                    "registerGeofence: ongoing locationFromLatitude ${job.locationFromLatitude} , locationFromLongitude ${job.locationFromLongitude}"
                )
                addGeofence(
                    job.id,
                    getString(R.string.geofence_from_id, job.id.toString(), job.jobCode),
                    job.locationFromLatitude,
                    job.locationFromLongitude
                )
            }
            if (isLocationToAvailable) {
                Log.d(
                    "hcs_geofence",
                    "registerGeofence: ongoing locationToLatitude ${job.locationToLatitude} , locationToLongitude ${job.locationToLongitude}"
                )
                addGeofence(
                    job.id,
                    getString(R.string.geofence_to_id, job.id.toString(), job.jobCode),
                    job.locationToLatitude,
                    job.locationToLongitude
                )
            }
            val fromTriggeredGeofence = constantDataManager.getGeofenceInfo(job.id)
            if(fromTriggeredGeofence!=null){
                constantDataManager.setJobAlarmId(JobStatus.OnGoing.entityId, job.id)
            }
            else{
                val geofencesData = GeofenceInfo(
                    job.id,
                    job.jobCode,
                    JobStatus.OnGoing.entityId,
                    true
                )
                constantDataManager.saveGeofenceInfo(geofencesData)
            }
        }

        // Rebuilt on every call from all jobs passed in, whatever their status, so ids from an
        // earlier call do not linger. Concurrent runs rebuild it one at a time.
        synchronized(geofenceIds) {
            geofenceIds.clear()
            for(job in jobs){
                geofenceIds.add(job.id)
            }
            userManager.setCurrentJobIds(CurrentJobIDs(geofenceIds))
        }
    }

    private class NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    private class ReloadOnResultAction(private val fragment: JobListFragment) : (PermissionRequest) -> Unit {
        override fun invoke(result: PermissionRequest) {
            fragment.showServiceLocationDialog()
        }
    }

    private class ReloadOnListAction(private val fragment: JobListFragment) : (List<String>) -> Unit {
        override fun invoke(result: List<String>) {
            fragment.showServiceLocationDialog()
        }
    }

    private class NoOpAction2 : () -> Unit {
        override fun invoke() {}
    }

    private class ReloadOnResultAction2(private val fragment: JobListFragment) : (PermissionRequest) -> Unit {
        override fun invoke(result: PermissionRequest) {
            fragment.showServiceLocationDialog()
        }
    }

    private class ReloadOnListAction2(private val fragment: JobListFragment) : (List<String>) -> Unit {
        override fun invoke(result: List<String>) {
            fragment.showServiceLocationDialog()
        }
    }

    private class NoVehicleDialogCallback(
        private val showSettingsOnDeny: Boolean,
        private val fragment: JobListFragment
    ) : NoVehicleAssignedDialog.DismissListener {
        override fun onDismiss() {
            if (!showSettingsOnDeny) {
                fragment.refreshPending = true
            }
        }
    }
}
