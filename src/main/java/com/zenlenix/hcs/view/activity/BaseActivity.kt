/*
 * Base for the app's screens. It wraps the context for locale handling, records the current
 * activity in HcsApp, and on every resume checks a forced-update condition and whether location
 * services must be turned on. It also keeps one SendBird channel handler, shared across
 * activities, that turns incoming user and file messages into a sound and a notification. It
 * watches WorkManager upload jobs whose tags are the keys of the shared uploadingAttachments map
 * and reports their status and failures. localeHelper must exist before getResources or
 * getApplicationContext run, and uploadingListener must be set before upload results arrive.
 */
package com.zenlenix.hcs.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import ui.dialog.MessageDialogCallback
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.service.LocationStatusReceiver
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import com.sendbird.android.UserMessage
import com.sendbird.android.FileMessage
import app.common.DialogUtils
import app.chat.JobListFragment
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import app.network.JobRepository
import app.network.ReceiverRegistrar
import app.network.SessionProvider
import app.network.UserPrefs
import app.util3.LocaleDelegate
import app.util3.LocationSettingsHelper

abstract class BaseActivity : base.BaseActivity(), MessageDialogCallback {

    @Inject
    lateinit var dataManager: SessionProvider

    @Inject
    open lateinit var userManager: UserPrefs

    @Inject
    lateinit var mainNetworkLocationManager: ReceiverRegistrar

    private var progressDialog: Dialog? = null
    /**
     * Must be assigned before observeUploads delivers a non-empty result; the observer calls it
     * unconditionally, and an unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var uploadingListener: UploadingListener
    private var locationDialog: Dialog? = null
    private var locationStatusReceiver: LocationStatusReceiver? = null
    private var localeHelper: LocaleDelegate? = null
    /**
     * Built once by onResume and reused on later resumes; while it is non-null, the dialog is only
     * re-shown, never rebuilt.
     */
    open var updateDialog: Dialog? = null
    /**
     * Works as a gate, not a tally: a failure dialog is built only while it is 0, and the dialog's
     * OK button resets it. Further failures before that are not shown.
     */
    private var attachmentFailureCount = 0
    /**
     * Subclasses can turn this off to stop incoming chat messages from producing notifications;
     * the SendBird handler stays registered either way.
     */
    open var observingChat = true
    private val requestCode = 5555

    companion object {
        /**
         * Held in the companion object, so it is shared by every activity; group-channel changes
         * go to whichever listener was set last.
         */
        var messageListener: MessageListener? = null
        /**
         * Maps a WorkManager tag, which is a job id as text, to true while its upload work is
         * unfinished and to false once it is done or has failed. The observer turns each key into
         * an Int, so keys must be numeric strings.
         */
        var uploadingAttachments = HashMap<String, Boolean>()
        /**
         * Tracks which instance registered the SendBird handler under the fixed identifier, so
         * that only that instance removes it.
         */
        private var chatHandlerActivity: BaseActivity? = null
    }

    private val logTag = "BaseActivity_"

    /**
     * Keeps the receiver and re-runs the location check on status changes, but only while the app
     * is in the foreground, so no dialog is attempted from the background.
     */
    fun registerLocationStatusReceiver(locationStatusReceiver: LocationStatusReceiver) {
        this.locationStatusReceiver = locationStatusReceiver
        locationStatusReceiver.startListening(this, object : LocationStatusReceiver.StatusListener {
            override fun onLocationChanged() {
                if (HcsApp.instance.isForegrounded()) {
                    checkLocationTracking()
                }
            }
        })
    }

    /**
     * localeHelper is created here, before any other lifecycle call. getResources and
     * getApplicationContext dereference it with !!, so they depend on this having run first.
     */
    override fun attachBaseContext(base: Context) {
        localeHelper = LocaleDelegate(this)
        try {
            // If wrapping throws NoSuchMethodException, the error is only printed and
            // super.attachBaseContext is never called with any context.
            super.attachBaseContext(localeHelper!!.wrapContext(base))
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
    }

    /**
     * The layout in use must contain tvToolbarTitle and btToolbarBack. The back button goes
     * through onBackClicked and then closeScreen, so subclasses can intercept either step.
     */
    fun setToolbarTitle(title: String) {
        findViewById<TextView>(R.id.tvToolbarTitle).text = title
        findViewById<View>(R.id.btToolbarBack).setOnClickListener {
            onBackClicked()
        }
    }

    fun setToolbarTitleRes(titleRes: Int) {
        val title = getString(titleRes)
        setToolbarTitle(title)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so that the locale is in place before the base class builds
        // anything from resources.
        localeHelper?.reapplyLocale()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // Each new activity takes over the shared chat handler here. onResume re-registers only
        // when another instance has taken it since.
        observeChatMessages()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs before the handler check, so the app stops reporting this instance as current even
        // when it does not own the chat handler.
        clearCurrentActivity(this)
        // All registrations use the same identifier. Removing the handler only when this instance
        // is the holder stops one activity's teardown from unregistering the handler of an
        // activity created later.
        if (chatHandlerActivity === this) {
            SendBird.removeChannelHandler("CHANNEL_HANDLER_GROUP_CHANNEL_CHAT")
            chatHandlerActivity = null
        }
    }

    override fun onResume() {
        super.onResume()
        setCurrentActivity(this)
        if (chatHandlerActivity !== this) {
            observeChatMessages()
        }
        localeHelper?.applyLocaleLater(this)

        // Force update required when the server's version is newer than 45
        if (45 < userManager.getCompanyId()) {
            // When no dialog exists yet, one is built for the current mode. Once built, later
            // resumes reuse it in the else branch.
            if (updateDialog == null) {
                // With a shift running, offline mode is cleared and the dialog has only an update
                // action, with no way to decline.
                if (userManager.isShiftStarted()) {
                    userManager.setOfflineMode(false)
                    val title = getString(R.string.force_update_version_title)
                    val message = getString(R.string.force_update_version_message)
                    val btnOK = getString(R.string.action_update)
                    updateDialog = DialogUtils.buildAlertDialog(
                        this,
                        title,
                        message,
                        btnOK,
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            // Tries the Play Store app first. If no activity can handle that
                            // intent, the same listing opens as a web page.
                            try {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.example.driverapp")
                                    )
                                )
                            } catch (_: ActivityNotFoundException) {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.driverapp")
                                    )
                                )
                            }
                        }
                    )
                } else {
                    // With no shift running, the prompt is built only when neither auto-sync nor
                    // offline mode is on.
                    if (!userManager.isAutoSync() && !userManager.isOffline()) {
                        val title = getString(R.string.force_update_version_title)
                        val message = getString(R.string.force_update_version_message)
                        val btnOK = getString(R.string.action_update)
                        updateDialog = DialogUtils.buildAlertDialog(
                            this,
                            title,
                            message,
                            btnOK,
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.example.driverapp")
                                        )
                                    )
                                } catch (_: ActivityNotFoundException) {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.driverapp")
                                        )
                                    )
                                }
                            },
                            resources.getString(R.string.cancel),
                            DialogInterface.OnClickListener { dialog, _ ->
                                userManager.setOfflineMode(true)
                                // Declining turns on both offline mode and auto-sync. The check
                                // before re-showing needs both off, so this dialog stays hidden on
                                // later resumes.
                                userManager.setAutoSync(true)
                                dialog.dismiss()
                            }
                        )
                    }
                }
            } else {
                // Re-shows the existing dialog only if it is hidden and the user has not declined.
                // After a decline, isAutoSync returns true and this branch does nothing.
                if (!(updateDialog?.isShowing == true)) {
                    if (!userManager.isAutoSync() && !userManager.isOffline()) {
                        updateDialog?.show()
                    }
                }
            }
        }

        val currentActivity = HcsApp.instance.getCurrentActivity()
        if (HcsApp.instance.isForegrounded()) {
            // Splash and sign-in screens never trigger the location check.
            if (currentActivity !is SplashActivity && currentActivity !is SignInActivity) {
                val topMainActivity = MainActivity.getInstance()
                if (topMainActivity == null) {
                    checkLocationTracking()
                } else {
                    val fragment = topMainActivity.getCurrentFragment()
                    if (fragment == null) {
                        checkLocationTracking()
                    } else {
                        // On the job list, the check waits until its view is created and it is not
                        // busy. For example, a JobListFragment with viewCreated false skips the
                        // check on this resume. Any other fragment, or no fragment at all, checks
                        // at once.
                        when (fragment) {
                            is JobListFragment -> {
                                if (fragment.viewCreated && !fragment.isBusy()) {
                                    checkLocationTracking()
                                }
                            }
                            else -> checkLocationTracking()
                        }
                    }
                }
            }
        }
    }

    fun setLanguage(language: String) {
        localeHelper?.setLanguage(this, language)
    }

    /**
     * Both overrides rely on localeHelper set in attachBaseContext; if they are called before
     * that, the !! throws.
     */
    override fun getApplicationContext(): Context =
        localeHelper!!.resolveBaseContext(super.getApplicationContext())

    override fun getResources(): Resources = localeHelper!!.wrapResources(super.getResources())

    /**
     * Dismisses only a progress dialog that is showing. A dialog that is already hidden keeps its
     * reference until onDismiss replaces it.
     */
    override fun onCancel() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Does nothing when there is no driver profile. A NullPointerException raised while reading
     * the profile or acting on it is printed and then swallowed.
     */
    private fun checkLocationTracking() {
        try {
            val profile = userManager.getDriverProfile()
            if (profile != null) {
                val isAllowGPSLocationTracking = profile.isAllowGPSLocationTracking
                // GPS tracking prompts the user to enable location; otherwise location
                // tracking is stopped.
                if (isAllowGPSLocationTracking) {
                    ensureLocationEnabled(this)
                } else {
                    mainNetworkLocationManager.stopTracking(this)
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Location counts as enabled when either GPS or the network provider is on. When both are off,
     * the Play services prompt is used if available, and the app's own dialog otherwise.
     */
    private fun ensureLocationEnabled(context: Context) {
        if (!isLocationEnabled(context)) {
            if (isPlayServicesAvailable(context)) {
                LocationSettingsHelper.promptEnableLocation(this)
            } else {
                showLocationDialog(context)
            }
        }
    }

    private fun isPlayServicesAvailable(context: Context): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    private fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * The dialog cannot be cancelled, so the settings button is the only way out. It is built once
     * and later only re-shown while hidden, so repeated checks never stack dialogs.
     */
    private fun showLocationDialog(context: Context) {
        if (locationDialog == null) {
            locationDialog = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(R.string.location_title)
                .setMessage(R.string.location_required_message)
                .setPositiveButton(R.string.action_settings) { dialog, _ ->
                    dialog.dismiss()
                    openLocationSettings(context)
                }
                .setCancelable(false)
                .show()
        } else {
            if (!locationDialog!!.isShowing) {
                locationDialog!!.show()
            }
        }
    }

    private fun openLocationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        context.startActivity(intent)
    }

    private fun setCurrentActivity(activity: Activity) {
        val hcsApp = application as HcsApp
        hcsApp.setCurrentActivity(activity)
    }

    /**
     * Clears the app's record only if it still points here. Another activity may already have
     * resumed and set itself as current before this one is destroyed.
     */
    private fun clearCurrentActivity(activity: Activity) {
        val hcsApp = application as HcsApp
        if (hcsApp.getCurrentActivity() == activity) hcsApp.setCurrentActivity(null)
    }

    protected open fun onBackClicked() {
        closeScreen()
    }

    open fun closeScreen() {
        finish()
    }

    /**
     * The title includes the failure count. For example, size 2 formats the title string with "2".
     */
    fun showAttachmentFailure(size: Int) {
        if (attachmentFailureCount == 0) {
            val title = getString(R.string.upload_attachment_failed_title, size.toString())
            val message = getString(R.string.upload_attachment_failed_message)
            DialogUtils.buildAlertDialog(
                this,
                title,
                message,
                getString(R.string.action_ok),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    attachmentFailureCount = 0
                }
            )
            attachmentFailureCount++
        }
    }

    /**
     * Closes any progress dialog that is showing before creating a new one, so at most one
     * reference is kept.
     */
    override fun onDismiss() {
        onCancel()
        progressDialog = DialogUtils.showProgressDialog(this)
    }

    override fun onConfirm() {
        DialogUtils.showSimpleError(this)
    }

    override fun onError(error: Throwable) {
        DialogUtils.showCommonError(this, error.localizedMessage ?: "")
    }

    override fun onMessage(message: String, title: String) {
        val btnOK = getString(R.string.action_dismiss)
        DialogUtils.buildAlertDialog(this, title, message, btnOK)
    }

    private fun observeChatMessages() {
        // Takes ownership before registering, so that onResume and onDestroy compare against this
        // instance.
        chatHandlerActivity = this
        SendBird.addChannelHandler(
            "CHANNEL_HANDLER_GROUP_CHANNEL_CHAT",
            object : SendBird.ChannelHandler() {
                override fun onChannelChanged(channel: BaseChannel?) {
                    super.onChannelChanged(channel)
                    if (channel is GroupChannel) {
                        messageListener?.onGroupChannelChanged(channel)
                    }
                }

                override fun onMessageReceived(channel: BaseChannel?, message: BaseMessage?) {
                    Log.i("observeMessageEvent", "Message Received")
                    // Only UserMessage and FileMessage produce notifications, and only while
                    // observingChat is true. Other message types, and null messages, are logged
                    // and ignored.
                    if (message != null && observingChat) {
                        if (message is UserMessage) {
                            val remoteMessage = message
                            showChatNotification(
                                this@BaseActivity,
                                remoteMessage.message
                            )
                        } else if (message is FileMessage) {
                            // A FileMessage message notifies only when E() returns non-empty text.
                            if (!message.name.isNullOrEmpty()) {
                                showChatNotification(
                                    this@BaseActivity,
                                    message.name ?: ""
                                )
                            }
                        }
                    }
                }
            }
        )
    }

    private fun showChatNotification(context: Context, message: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Plays the chat sound separately from the notification's own sound and releases the
        // player when playback completes.
        val mp = MediaPlayer.create(context, R.raw.receive_new_chat_message)
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mp.isLooping = false
        mp.setOnCompletionListener { it.release() }
        mp.start()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "HCS",
                "Notification",
                NotificationManager.IMPORTANCE_HIGH
            )
            manager.createNotificationChannel(channel)
        }

        // Tapping the notification opens MainActivity with the toChat extra. CLEAR_TOP brings an
        // existing MainActivity forward instead of stacking a new one.
        val notifyIntentIncall = Intent(context, MainActivity::class.java)
        notifyIntentIncall.putExtra("toChat", true)
        notifyIntentIncall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_IMMUTABLE exists only from API 23, which is why the flags depend on the version.
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent
        // and updates its extras.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                context,
                0,
                notifyIntentIncall,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                0,
                notifyIntentIncall,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(context, "HCS")
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(context.resources.getString(R.string.app_name))
            .setAutoCancel(true)
            .setSound(alarmSound)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
        builder.setContentText(message)
        val newNotification = builder.build()
        // The fixed id 1 means each new chat message replaces the previous notification rather
        // than adding another.
        manager.notify(1, newNotification)
    }

    /**
     * Does nothing when no uploads are tracked. The query's tags are fixed at call time, so keys
     * added later are not observed until this is called again.
     */
    fun observeUploads() {
        if (uploadingAttachments.isNotEmpty()) {
            val workInfoLiveData = WorkManager
                .getInstance(applicationContext)
                .getWorkInfosLiveData(
                    WorkQuery.Builder
                        .fromTags(uploadingAttachments.keys.toList())
                        .build()
                )
            workInfoLiveData.observe(
                this,
                createWorkInfoObserver()
            )
        }
    }

    private fun createWorkInfoObserver(): Observer<List<WorkInfo>> {
        return Observer { workInfoList ->
            if (workInfoList != null && !workInfoList.isEmpty()) {
                // Each work item is matched to a key by its first tag only.
                for ((key) in uploadingAttachments.entries) {
                    val tag = key
                    val isFailed = workInfoList.any {
                        (it.tags.toList()[0] == tag) &&
                                (it.state == WorkInfo.State.FAILED || it.state == WorkInfo.State.CANCELLED)
                    }

                    // Also check if any work is still running
                    val isRunning = workInfoList.any {
                        (it.tags.toList()[0] == tag) && !it.state.isFinished
                    }
                    // A key stays true only while some of its work is unfinished; otherwise it is
                    // marked done and its request is dropped from the repository list.
                    if (isRunning) {
                        // For example, tag "12" with one RUNNING and one FAILED item sets
                        // isRunning to true here. Because isFailed is also true, the block below
                        // then finds 2 matching items, reports 2, marks the tag false, and cancels
                        // its work.
                        uploadingAttachments[tag] = true
                    } else {
                        // No running work found for this tag, mark as complete
                        uploadingAttachments[tag] = false
                        // Removes every pending attachment whose jobId equals the tag parsed as an
                        // Int; a non-numeric tag throws NumberFormatException here.
                        JobRepository.pendingAttachments
                            .removeAll { status -> status.jobId == tag.toInt() }
                    }
                    if (isFailed) {
                        // Counts RUNNING items as well as failed and cancelled ones, so the
                        // reported size covers all of that tag's work that is being abandoned.
                        val failedWorkInfos = workInfoList.filter {
                            (it.tags.toList()[0] == tag) &&
                                    (it.state == WorkInfo.State.RUNNING ||
                                            it.state == WorkInfo.State.FAILED ||
                                            it.state == WorkInfo.State.CANCELLED)
                        }
                        if (failedWorkInfos.isNotEmpty()) {
                            showAttachmentFailure(failedWorkInfos.size)
                            uploadingAttachments[tag] = false
                            JobRepository.pendingAttachments
                                .removeAll { status -> status.jobId == tag.toInt() }
                            // Cancels the tag's remaining work so that running siblings of a
                            // failed upload stop as well.
                            WorkManager.getInstance(this)
                                .cancelAllWorkByTag(tag)
                        }
                    }
                }
                // Called after every key has been handled, so the listener receives the whole map.
                // Pruning then clears finished work from WorkManager's records.
                uploadingListener.onUploadStatusChanged(uploadingAttachments)
                WorkManager.getInstance(this).pruneWork()
            }
        }
    }

    interface UploadingListener {
        fun onUploadStatusChanged(uploadingAttachments: HashMap<String, Boolean>)
    }

    interface MessageListener {
        fun onGroupChannelChanged(channel: GroupChannel)
    }
}
