/*
 * Covers MainActivity: the side drawer's screens and the back key, the exit confirmation, the
 * update dialog for a newer released version set at the backend, and the extras the splash hands
 * over to open a job or the chat. Each test signs in first, and the shared helpers come from
 * MainScreens and Steps.
 */
package com.zenlenix.hcs.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.chat.HistoryFragment
import app.chat.JobListFragment
import app.chat.MainScreens
import app.chat.ProfileFragment
import app.chat.SettingsFragment
import app.chat.VehicleFragment
import app.viewmodel.JobListViewModel
import chat.GroupChatFragment
import com.google.android.material.navigation.NavigationView
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        /** Before the app is built: its realtime client reads the stand-ins' address once. */
        @JvmStatic
        @BeforeClass
        fun servers() {
            // Reading the property is enough to create the backend once for the class.
            StandIns.backend
        }
    }

    @Before
    fun device() = MainScreens.device()

    @Test
    fun drawerOpensEachScreenBackComesHomeAndHomeAsksToExit() {
        val main = Steps.signIn()
        MainScreens.jobList(main)
        val menu = main.findViewById<NavigationView>(R.id.sideNavView).menu
        val screens = mapOf(
            R.id.navVehicle to VehicleFragment::class.java,
            R.id.navHistory to HistoryFragment::class.java,
            R.id.navProfile to ProfileFragment::class.java,
            R.id.navSettings to SettingsFragment::class.java
        )
        // Each screen is opened from the menu and then left with back; the wait after back makes
        // sure the next item starts from the job list.
        for ((item, screen) in screens) {
            menu.performIdentifierAction(item, 0)
            Steps.waitUntil("${screen.simpleName} in the main frame") { screen.isInstance(main.getCurrentFragment()) }
            main.onBackPressed()
            Steps.waitUntil("back on the job list") { main.getCurrentFragment() is JobListFragment }
        }

        // Back on the job list itself asks to exit instead of leaving at once.
        main.onBackPressed()
        val exit = MainScreens.alert()!!
        // The dialog's texts serve as the failure message, so a mismatch shows what was on screen.
        assertTrue(MainScreens.texts(exit).toString(), main.getString(R.string.exit_confirm) in MainScreens.texts(exit))
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Steps.waitUntil("the app closing") { main.isFinishing }
    }

    /**
     * A getter, so the title is read afresh from resources on each use.
     */
    private val updateTitle get() = RuntimeEnvironment.getApplication().getString(R.string.force_update_version_title)

    /**
     * False when no alert is showing, and when the showing alert lacks the update title.
     */
    private fun updateDialogShown() = MainScreens.alert()?.let { updateTitle in MainScreens.texts(it) } == true

    /** Signed in while the server offers a newer release ([required] or not): the job list's update dialog. */
    private fun updateDialogOnTheJobList(required: Boolean): Pair<JobListFragment, AlertDialog> {
        StandIns.backend.setReleasedVersion("46", "1.4.0", required)
        val list = MainScreens.jobList(Steps.signIn())
        Steps.waitUntil("the job list's update dialog") { updateDialogShown() }
        return list to MainScreens.alert()!!
    }

    @Test
    fun newerReleasedVersionAsksForTheUpdate() {
        // A required update offers no way around it.
        assertTrue(updateDialogOnTheJobList(required = true).second.getButton(DialogInterface.BUTTON_NEGATIVE)?.visibility != View.VISIBLE)

        // The version the job list saved is what each screen checks when it comes back.
        val again = Steps.launch() as MainActivity
        Steps.waitUntil("the screen's own update dialog") { again.updateDialog?.isShowing == true }
    }

    /** An optional release can be put off, and the job list's next version check doesn't ask again. */
    @Test
    fun anOptionalReleaseCanBePutOff() {
        val (list, dialog) = updateDialogOnTheJobList(required = false)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // A provider keyed on the fragment returns the view model the fragment already holds, so
        // the next call runs on its state.
        val versions = ViewModelProvider(list, list.viewModelFactory)[JobListViewModel::class.java]
        // Re-runs the version check and waits for its result before asserting that no dialog came
        // back.
        Steps.after(versions.appVersionResultLiveData) { versions.getReleasedAppVersion() }
        assertFalse(updateDialogShown())
    }

    @Test
    fun splashExtrasOpenTheJobOrTheChat() {
        Steps.signIn()
        // jobId comes in as the String "3002" and is expected to reach the job screen as the int
        // 3002.
        val fromNotification = Steps.launch(Intent().putExtra("jobId", "3002").putExtra("from_dialog", true)) as MainActivity
        val details = MainScreens.started(fromNotification, NewJobDetailsActivity::class.java)
        assertEquals(3002, details.getIntExtra("EXT_JOB_ID", -1))

        // toChat here is the String "true", and the chat must open over the job list.
        val toChat = Steps.launch(Intent().putExtra("toChat", "true")) as MainActivity
        Steps.waitUntil("the chat over the job list") {
            toChat.supportFragmentManager.findFragmentById(R.id.flChatContainer) is GroupChatFragment
        }
    }
}
