/*
 * Runs the driver's main screen: a side drawer whose items swap fragments into one container, and
 * a back-button policy that either returns to the job list or asks to exit the app. onCreate loads
 * fonts and reads the launch extras, starts listening for password and mobile-number changes, then
 * checks the stored driver profile. With a valid profile it subscribes to push messages,
 * identifies the driver in analytics and builds the drawer. Otherwise it sends the driver back to
 * sign-in. The injected userManager (driver profile, app version), the static instance and the
 * view cache are shared by most methods. onDestroy undoes the observer registrations made in
 * onCreate.
 */
package com.zenlenix.hcs.view.activity

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleObserver

import app.history.AccountRepository
import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.base.BaseActivity
import app.common.DialogUtils
import app.network.EventProvider
import app.network.EventSource
import app.network.LocalDataSource
import app.network.SecureStore
import app.network.UserPrefs
import app.util3.AnalyticsTracker
import span.CustomTypefaceSpan
import chat.ChatConnectionManager
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.entity.AppVersion
import com.zenlenix.hcs.service.LocationStatusReceiver
import com.zenlenix.hcs.service.PusherEventsListenerService
import app.chat.DeliveryFragment
import app.chat.HistoryFragment
import app.chat.JobListFragment
import app.chat.ProfileFragment
import app.chat.ServiceFragment
import app.chat.SettingsFragment
import app.chat.SupportFragment
import app.chat.VehicleFragment
import com.sendbird.android.SendBirdException
import com.google.android.gms.tasks.Task
import io.zenlenix.thailand.dms.prod.R
import ui.dialog.RetryDialogCallback

import java.util.Locale

import javax.inject.Inject

import kotlin.UninitializedPropertyAccessException

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, RetryDialogCallback, LifecycleObserver, EventSource.Observer, EventProvider.Listener, DrawerLayout.DrawerListener {

    companion object {
        /**
         * Holds the most recently created activity; onDestroy clears it only when it still points
         * at the activity being destroyed.
         */
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity? {
            return instance
        }

        /**
         * Completion callback for the per-driver push topic subscription; only a successful task
         * is logged, and a failed one passes silently.
         */
        private fun onSubscribeComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                Log.e("NewAPI", "Subscribed ")
            }
        }
    }

    /**
     * Set to true by the two launch routes in setupNavigationDrawer that open the job list from a
     * chat or a notification detail.
     */
    private var jobListShown = false
    private var backEnabled = true
    private var drawerEnabled = true
    /**
     * Key of the last drawer screen chosen: job, vehicle, history, profile or settings; the
     * delivery, service and support items leave it unchanged.
     */
    private var currentScreen: String = ""

    @Inject
    lateinit var localDataSource: LocalDataSource

    /**
     * connectMessaging registers this activity on this source and on changeMobileConnection; their
     * callbacks end the session through signOut.
     */
    @Inject
    lateinit var changePasswordConnection: EventSource

    @Inject
    lateinit var changeMobileConnection: EventProvider

    @Inject
    lateinit var accountRepository: AccountRepository

    /**
     * Overrides the property declared by BaseActivity, so the injected preferences also serve the
     * base class's accessors.
     */
    @Inject
    override lateinit var userManager: UserPrefs

    @Inject
    lateinit var secureStore: SecureStore

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Loaded in readLaunchExtras and dereferenced with !! in highlightMenuItem, so
     * readLaunchExtras must run before any menu highlighting.
     */
    private var regularTypeface: Typeface? = null
    private var boldTypeface: Typeface? = null

    private var mixpanel: MixpanelAPI? = null
    /**
     * Cache of id to view, filled lazily by findCachedView and kept for the activity's lifetime.
     */
    private val viewCache2 = mutableMapOf<Int, View>()

    /**
     * Receives LocationManager.PROVIDERS_CHANGED_ACTION broadcasts once onCreate registers it.
     */
    private val locationStatusReceiver = LocationStatusReceiver()

    /**
     * Connects only when the profile, its fullName and its driverDetailId are all non-null, using
     * the profile's userId as the chat user. onError calls this method again at once, re-checking
     * the profile each time, so every error leads to a new connect attempt.
     */
    private fun subscribeToDriverChat() {
        if (userManager!!.getDriverProfile() != null && userManager!!.getDriverProfile()!!.fullName != null && userManager!!.getDriverProfile()!!.driverDetailId != null) {
            ChatConnectionManager.connect(
                "CONNECTION_HANDLER_MAIN",
                userManager!!.getDriverProfile()!!.userId.toString(),
                object : ChatConnectionManager.ChatConnectionCallback {
                    override fun onConnected(isConnected: Boolean) {}
                    override fun onDisconnected() {}
                    override fun onReconnected() {}
                    override fun onError(e: SendBirdException) {
                        // Try to connect again after a failure
                        subscribeToDriverChat()
                    }
                }
            )
        }
    }

    /**
     * Besides loading both fonts, copies a company name from the launch intent. If both extras are
     * present, "Register_password" is written second and wins. Example: password="A",
     * Register_password="B" stores "B".
     */
    private fun readLaunchExtras() {
        regularTypeface = ResourcesCompat.getFont(this, R.font.common_font_regular)
        boldTypeface = ResourcesCompat.getFont(this, R.font.common_font_bold)

        val extraNotification = intent.getStringExtra("password")
        val extraNotification1 = intent.getStringExtra("Register_password")

        if (!extraNotification.isNullOrEmpty()) {
            userManager!!.setCompanyName(extraNotification)
        }

        if (!extraNotification1.isNullOrEmpty()) {
            userManager!!.setCompanyName(extraNotification1)
        }
    }

    /**
     * Wires the drawer, shows the version and records whether the app was updated. It then opens
     * the first screen according to the launch extras and finally connects to driver chat.
     */
    private fun setupNavigationDrawer() {
        (findCachedView(R.id.sideNavView) as NavigationView).setNavigationItemSelectedListener(this)
        (findCachedView(R.id.drawer_layout) as DrawerLayout).setStatusBarBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
        (findCachedView(R.id.drawer_layout) as DrawerLayout).addDrawerListener(this)
        try {
            // A null packageManager or packageInfo reaches packageInfo!! below and throws
            // NullPointerException, which the catch below logs.
            val packageInfo = packageManager?.getPackageInfo(packageName, 0)
            val version = packageInfo?.versionName
            (findCachedView(R.id.sideNavView) as NavigationView).findViewById<TextView>(R.id.versionTextView)
                .text = getString(R.string.version_name, version)
            // From API 28 the long version code is used; older releases widen the int code.
            val nVersion: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo!!.longVersionCode
            else packageInfo!!.versionCode.toLong()

            // The stored flag is true when no version was saved or the saved code is lower than
            // the installed one. Example: saved 41, installed 42 gives true; the next launch finds
            // 42 saved and gives false.
            if (userManager!!.getAppVersion() == null) {
                Log.d("MyTime", "App version -> null")
                userManager!!.setAppVersion(AppVersion(nVersion, true))
            } else {
                Log.d("MyTime", "App version ->not  null")
                if (userManager!!.getAppVersion()!!
                        .versionCode < nVersion
                ) userManager!!.setAppVersion(
                    AppVersion(
                        nVersion, true
                    )
                )
                else userManager!!.setAppVersion(
                    AppVersion(
                        nVersion, false
                    )
                )
            }
            Log.d("AppVersion", "version: $nVersion")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        (findCachedView(R.id.sideNavView) as NavigationView).findViewById<TextView>(R.id.versionCode)
            .setOnClickListener { view -> openStoreListing(view) }



        Log.d(
            "job_noti",
            "setting:${getSettingTarget()}, chat:${isOpenedFromChat()}, dialog:${isFromDialogDetail()}, jobId:${getJobIdExtra()}"
        )

        // Routes are checked in order: settings target, then chat, then notification detail with a
        // job id, then the default. A launch carrying both "setting" and "toChat" therefore opens
        // settings.
        if (getSettingTarget() == "setting") {
            val settingMenu = (findCachedView(R.id.sideNavView) as NavigationView).menu.findItem(
                R.id.navSettings
            )
            (findCachedView(R.id.sideNavView) as NavigationView).setCheckedItem(R.id.navSettings)
            showFragment(SettingsFragment.newInstance())
            highlightMenuItem(settingMenu)
        } else if (isOpenedFromChat()) {
            // The "toShow" argument marks a job list opened from chat.
            val args = Bundle().apply { putBoolean("toShow", true) }
            val jobListFragmentInstance: Fragment =
                JobListFragment.newInstance().apply { arguments = args }
            showFragment(jobListFragmentInstance)
            jobListShown = true
            val jobListMenu = (findCachedView(R.id.sideNavView) as NavigationView).menu.findItem(
                R.id.navJobList
            )
            (findCachedView(R.id.sideNavView) as NavigationView).setCheckedItem(R.id.navJobList)
            highlightMenuItem(jobListMenu)

        } else if (isFromDialogDetail() && !getJobIdExtra().isNullOrEmpty()) {
            val jobListMenu = (findCachedView(R.id.sideNavView) as NavigationView).menu.findItem(
                R.id.navJobList
            )
            (findCachedView(R.id.sideNavView) as NavigationView).setCheckedItem(R.id.navJobList)
            // The job list is placed first and the detail activity is started over it, so leaving
            // the detail returns to the list.
            showFragment(JobListFragment.newInstance())
            jobListShown = true
            highlightMenuItem(jobListMenu)
            startActivity(
                NewJobDetailsActivity.buildFullIntent(
                    this,
                    getJobIdExtra()!!.toInt(),
                    true,
                    isFromReminder(),
                    isBroadcastExtra()
                )
            )
        } else {
            // Default route: tracks the page view and passes the "MY_JOB_ID" extra, which may be
            // null, to the job list.
            AnalyticsTracker.trackPageView(mixpanel, "job_list")
            val jobListMenu = (findCachedView(R.id.sideNavView) as NavigationView).menu.findItem(
                R.id.navJobList
            )
            (findCachedView(R.id.sideNavView) as NavigationView).setCheckedItem(R.id.navJobList)
            val jobListInstance = JobListFragment.newInstance()
            jobListInstance.arguments = Bundle().apply {
                putString("MY_JOB_ID", intent?.extras?.getString("MY_JOB_ID", null))
            }
            showFragment(jobListInstance)
            highlightMenuItem(jobListMenu)
        }

        // Runs after whichever launch route was taken.
        subscribeToDriverChat()
    }

    /**
     * Restricts the VIEW intent to the store app's package. When that app cannot handle it,
     * ActivityNotFoundException is caught and nothing opens.
     */
    private fun openStoreListing(view: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setPackage("com.android.vending") // ✅ Direct link to Play Store
        intent.data =
            Uri.parse("https://play.google.com/store/apps/details?id=com.example.driverapp&hl=en")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Each source gets its observer before start, so events from the first moment reach this
     * activity.
     */
    private fun connectMessaging() {
        changePasswordConnection.addObserver(this)
        changePasswordConnection.start()
        changeMobileConnection.addListener(this)
        changeMobileConnection.start()
    }

    // The password or the mobile number the driver signs in with changed: the session ends here.
    override fun onPasswordChanged() = signOut()

    /**
     * A mobile-number change ends the session the same way a password change does.
     */
    override fun onMobileNumberChanged() = signOut()

    /**
     * Logs out, closes this screen and opens sign-in in its place.
     */
    private fun signOut() {
        accountRepository.logout()
        finish()
        startActivity(Intent(this, SignInActivity::class.java))
    }

    /**
     * Called from onDestroy to stop both sources that connectMessaging started.
     */
    private fun disconnectMessaging() {
        changePasswordConnection.stop()
        changeMobileConnection.addListener(null)
        changeMobileConnection.stop()
    }

    /**
     * Identifies the driver in analytics by driverDetailId and sets profile properties. A blank or
     * null role falls back to "Driver". A missing profile makes !! throw, and the catches below
     * only log, so onCreate continues.
     */
    private fun updateChatUser() {
        try {
            val role = if (userManager!!.getDriverProfile()!!.role.isNullOrEmpty()) {
                "Driver"
            } else {
                userManager!!.getDriverProfile()!!.role
            }
            // Nothing is sent when mixpanel is null. A null getPeople() skips only the
            // properties, and identify and flush still run.
            mixpanel?.let { api ->
                api.identify(userManager!!.getDriverProfile()!!.driverDetailId)
                api.getPeople()?.let { people ->
                    people.identify(userManager!!.getDriverProfile()!!.driverDetailId)
                    people.set("name", userManager!!.getDriverProfile()!!.fullName ?: "")
                    people.set("role", role)
                    people.set("company", userManager!!.getDriverProfile()!!.companyName ?: "")
                    people.set("company_type", userManager!!.getDriverProfile()!!.companyType ?: "")
                    people.set("territories", userManager!!.getDriverProfile()!!.territoryName ?: "")
                    // The language comes from the device's default locale at call time.
                    people.set("selected_language", Locale.getDefault().language ?: "")
                }
                api.flush()
            }
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replace removes whatever occupies frameLayoutMain, so the container holds one fragment at a
     * time. A null fragment still commits an empty transaction. commit is asynchronous, so
     * getCurrentFragment right afterwards may still return the old fragment.
     */
    private fun showFragment(fragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        fragment?.let {
            transaction.replace(R.id.frameLayoutMain, it)
        }
        transaction.commit()
    }

    /**
     * Rebuilds every top-level drawer title: the item equal to menuItem gets the bold font and all
     * others get the regular one, each with the NavigationItemTextTheme appearance.
     */
    private fun highlightMenuItem(menuItem: MenuItem) {
        val navigationView = findCachedView(R.id.sideNavView) as NavigationView
        val menu = navigationView.menu

        val textAppearanceSpan =
            TextAppearanceSpan(this, R.style.NavigationItemTextTheme)

        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // Items without a title are skipped and keep their previous styling.
            val title = item.title ?: continue


            val typefaceSpan = if (item == menuItem) {
                CustomTypefaceSpan(boldTypeface!!)
            } else {
                CustomTypefaceSpan(regularTypeface!!)
            }

            val spannableTitle = SpannableString(title)
            spannableTitle.setSpan(typefaceSpan, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableTitle.setSpan(textAppearanceSpan, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            item.title = spannableTitle
        }
    }



    /**
     * Builds the exit dialog; only the confirm button has a handler here, which closes the app.
     */
    private fun confirmExit() {
        DialogUtils.buildAlertDialogWithTitleRes(
            this,
            R.string.exit_title,
            R.string.exit_confirm,
            R.string.action_confirm,
            DialogInterface.OnClickListener { dialog, which -> onExitConfirmed(dialog, which) },
            R.string.action_cancel
        )
    }

    /**
     * finishAffinity closes this activity and the activities below it in the task that share its
     * affinity.
     */
    private fun onExitConfirmed(dialog: DialogInterface, which: Int) {
        finishAffinity()
    }

    /**
     * Hides the delivery entry; showDeliveryMenu below reverses it. Both are public for other
     * screens to call.
     */
    fun hideDeliveryMenu() {
        (findCachedView(R.id.sideNavView) as NavigationView).menu.findItem(
            R.id.navDelivery
        ).setVisible(false)
    }

    fun showDeliveryMenu() {
        (findCachedView(R.id.sideNavView) as NavigationView).menu.findItem(
            R.id.navDelivery
        ).setVisible(true)
    }

    /**
     * Titles are restyled only while DeliveryFragment.getInstance() is non-null; otherwise they
     * keep their earlier styling. Each branch replaces the fragment, the drawer then closes, and
     * returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (DeliveryFragment.getInstance() != null) {
            highlightMenuItem(item)
        }
        when (item.itemId) {
            R.id.navDelivery -> {
                AnalyticsTracker.trackPageView(mixpanel, "e-pod")
                showFragment(DeliveryFragment.newInstance("Main"))
            }

            // The drawer and back routes pass "actionButton" true to the job list; the launch
            // routes do not.
            R.id.navJobList -> {
                AnalyticsTracker.trackPageView(mixpanel, "job_list")
                currentScreen = "job"
                val jobListFragmentInstance: Fragment =
                    JobListFragment.newInstance().apply {
                        arguments = Bundle().apply { putBoolean("actionButton", true) }
                    }
                showFragment(jobListFragmentInstance)
            }

            R.id.navVehicle -> {
                AnalyticsTracker.trackPageView(mixpanel, "vehicle")
                currentScreen = "vehicle"
                showFragment(VehicleFragment.newInstance())
            }

            R.id.navHistory -> {
                AnalyticsTracker.trackPageView(mixpanel, "history")
                currentScreen = "history"
                showFragment(HistoryFragment.create())
            }

            R.id.navProfile -> {
                AnalyticsTracker.trackPageView(mixpanel, "profile")
                currentScreen = "profile"
                showFragment(ProfileFragment.create())
            }

            R.id.navSettings -> {
                AnalyticsTracker.trackPageView(mixpanel, "setting")
                currentScreen = "settings"
                showFragment(SettingsFragment.newInstance())
            }

            // These two screens track no page view and leave currentScreen unchanged.
            R.id.navService -> showFragment(ServiceFragment())
            R.id.navSupport -> showFragment(SupportFragment.newInstance())
        }
        (findCachedView(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Forwards every result to all attached fragments, not only the requester, so each fragment
     * must filter by requestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(
                requestCode,
                resultCode, data
            )
        }
    }

    /**
     * An open drawer is closed first. Otherwise the current fragment decides. Vehicle, profile,
     * history, settings and support each expose a flag: when it is set it is cleared and a fresh
     * job list is shown, and when it is clear the exit dialog appears. Job list and delivery have
     * their own rules below, and any other screen asks to exit.
     */
    override fun onBackPressed() {
        if ((findCachedView(R.id.drawer_layout) as DrawerLayout).isDrawerOpen(GravityCompat.START)) {
            (findCachedView(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
        } else {
            if (getCurrentFragment() is JobListFragment) {
                val listFragment = getCurrentFragment() as JobListFragment
                // Returning from chat resets both flags on the old list and shows a new job list
                // without arguments.
                if (listFragment.chatOpened) {
                    listFragment.chatOpened = false
                    listFragment.jobStatusChanged = true
                    showFragment(JobListFragment.newInstance())
                } else {
                    confirmExit()
                }
            } else if (getCurrentFragment() is VehicleFragment) {
                if ((getCurrentFragment() as VehicleFragment).isReady()) {
                    (getCurrentFragment() as VehicleFragment).setReady(false)
                    val jobListFragmentInstance: Fragment =
                        JobListFragment.newInstance().apply {
                            arguments = Bundle().apply { putBoolean("actionButton", true) }
                        }
                    showFragment(jobListFragmentInstance)
                } else {
                    confirmExit()
                }
            } else if (getCurrentFragment() is ProfileFragment) {
                if ((getCurrentFragment() as ProfileFragment).ready) {
                    (getCurrentFragment() as ProfileFragment).ready = false
                    val jobListFragmentInstance: Fragment =
                        JobListFragment.newInstance().apply {
                            arguments = Bundle().apply { putBoolean("actionButton", true) }
                        }
                    showFragment(jobListFragmentInstance)
                } else {
                    confirmExit()
                }
            } else if (getCurrentFragment() is HistoryFragment) {
                if ((getCurrentFragment() as HistoryFragment).ready) {
                    (getCurrentFragment() as HistoryFragment).ready = false
                    val jobListFragmentInstance: Fragment =
                        JobListFragment.newInstance().apply {
                            arguments = Bundle().apply { putBoolean("actionButton", true) }
                        }
                    showFragment(jobListFragmentInstance)
                } else {
                    confirmExit()
                }
            } else if (getCurrentFragment() is SettingsFragment) {
                if ((getCurrentFragment() as SettingsFragment).isBiometricEnabled()) {
                    (getCurrentFragment() as SettingsFragment).setBiometricEnabled(false)
                    val jobListFragmentInstance: Fragment =
                        JobListFragment.newInstance().apply {
                            arguments = Bundle().apply { putBoolean("actionButton", true) }
                        }
                    showFragment(jobListFragmentInstance)
                } else {
                    confirmExit()
                }
            } else if (getCurrentFragment() is SupportFragment) {
                if ((getCurrentFragment() as SupportFragment).viewCreated) {
                    (getCurrentFragment() as SupportFragment).viewCreated = false
                    val jobListFragmentInstance: Fragment =
                        JobListFragment.newInstance().apply {
                            arguments = Bundle().apply { putBoolean("actionButton", true) }
                        }
                    showFragment(jobListFragmentInstance)
                } else {
                    confirmExit()
                }
            } else if (getCurrentFragment() is DeliveryFragment) {
                // Inverse of the others: in input mode back returns to the job list without
                // resetting the flag, and otherwise it opens the input box through the static
                // DeliveryFragment instance.
                if ((getCurrentFragment() as DeliveryFragment).inputMode) {
                    val jobListFragmentInstance: Fragment =
                        JobListFragment.newInstance().apply {
                            arguments = Bundle().apply { putBoolean("actionButton", true) }
                        }
                    showFragment(jobListFragmentInstance)
                } else {
                    DeliveryFragment.getInstance()?.showInputBox()
                }
            } else {
                confirmExit()
            }
        }
    }

    /**
     * Order matters: mixpanel is needed by updateChatUser and the page tracking in
     * setupNavigationDrawer, and readLaunchExtras loads the fonts that highlightMenuItem
     * dereferences. The instance is published before the connection sources start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mixpanel = AnalyticsTracker.getMixpanel(this)
        setContentView(R.layout.activity_main)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        readLaunchExtras()
        instance = this
        connectMessaging()
        FirebaseApp.initializeApp(this)

        // The Pusher listener service starts only when the app reports a connected socket.
        var socketConnected = HcsApp.instance.isSocketConnected()
        if (socketConnected) {
            startService(Intent(this, PusherEventsListenerService::class.java))
        }
        // Register broadcast receiver
        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        registerReceiver(locationStatusReceiver, filter)

        // The same receiver is also handed to registerLocationStatusReceiver.
        registerLocationStatusReceiver(locationStatusReceiver)
        try {
            // With tracking disabled or no driverDetailId, the shift is marked not started and
            // sign-in replaces this screen; the drawer is never set up on this path.
            if (!userManager!!.isTrackingEnabled() || userManager!!.getDriverProfile() == null || userManager!!.getDriverProfile()!!.driverDetailId == null) {
                finish()
                userManager!!.setShiftStarted(false)
                startActivity(Intent(this, SignInActivity::class.java))
            } else {
                val firebaseMessaging: FirebaseMessaging = FirebaseMessaging.getInstance()
                // The topic is the driver's detail id, so each driver receives only their own
                // pushes.
                firebaseMessaging.subscribeToTopic(userManager!!.getDriverProfile()!!.driverDetailId!!)
                    .addOnCompleteListener { task -> onSubscribeComplete(task) }

                updateChatUser()
                setupNavigationDrawer()
                // Keeps the display on while this screen is visible.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } catch (e: IllegalAccessException) {
            finish()
            userManager!!.setShiftStarted(false)
            startActivity(Intent(this, SignInActivity::class.java))
        } catch (e: java.lang.NullPointerException) {
            userManager!!.setShiftStarted(false)
            e.printStackTrace()
        }
    }

    /**
     * Flushes pending analytics and undoes the process-lifecycle observer and connection sources
     * registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        AnalyticsTracker.flush(mixpanel)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        disconnectMessaging()
        // The identity check keeps a newer activity's reference when an older instance is
        // destroyed after it.
        if (instance === this) {
            instance = null
        }
    }

    /**
     * Flushes queued analytics each time the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AnalyticsTracker.flush(mixpanel)
    }

    override fun onResume() {
        super.onResume()
        // Keeps the soft keyboard hidden each time the screen resumes.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * This and the readers below read the current intent on each call; missing boolean extras
     * default to false, missing strings to null.
     */
    private fun isFromDialogDetail(): Boolean =
        intent.getBooleanExtra("from_dialog_detail", false)

    private fun isFromReminder(): Boolean =
        intent.getBooleanExtra("fromReminder", false)

    private fun isBroadcastExtra(): Boolean =
        intent.getBooleanExtra("EXT_IS_BROADCAST", false)

    private fun getJobIdExtra(): String? =
        intent.getStringExtra("JobId")

    private fun getSettingTarget(): String? =
        intent.getStringExtra("setting")

    private fun isOpenedFromChat(): Boolean =
        intent.getBooleanExtra("toChat", false)

    override fun onDrawerStateChanged(newState: Int) {
        Log.e("drawer open", "change drawer")
    }

    /**
     * Returns the fragment now in the main container, or null when it is empty.
     */
    fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.frameLayoutMain)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    /**
     * A retry from the retry dialog reopens the drawer.
     */
    override fun onRetry() {
        (findCachedView(R.id.drawer_layout) as DrawerLayout).openDrawer(GravityCompat.START)
    }

    /**
     * Stores the flag; the drawer code shown here does not read it.
     */
    fun setDrawerEnabled(enabled: Boolean) {
        drawerEnabled = enabled
    }

    fun setBackEnabled(enabled: Boolean) {
        backEnabled = enabled
    }

    override fun onDrawerClosed(drawerView: View) {
        Log.e("drawer open", "close drawer")
    }

    override fun onDrawerOpened(drawerView: View) {
        Log.e("drawer open", "open drawer")
    }

    /**
     * Returns the cached view, or looks it up and caches it when found. A null result is not
     * cached, so later calls look it up again. Callers cast with as, so an id missing from the
     * layout throws there.
     */
    fun findCachedView(id: Int): View? {
        return viewCache2[id] ?: findViewById<View>(id)
            ?.also { viewCache2[id] = it }
    }
}
