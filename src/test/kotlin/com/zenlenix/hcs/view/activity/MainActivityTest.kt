package com.zenlenix.hcs.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import app.chat.HistoryFragment
import app.chat.JobListFragment
import app.chat.MainScreens
import app.chat.ProfileFragment
import app.chat.SettingsFragment
import app.chat.VehicleFragment
import chat.GroupChatFragment
import com.google.android.material.navigation.NavigationView
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        /** Before the app is built: its realtime client reads the stand-ins' address once. */
        @JvmStatic
        @BeforeClass
        fun servers() {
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
        for ((item, screen) in screens) {
            menu.performIdentifierAction(item, 0)
            Steps.waitUntil("${screen.simpleName} in the main frame") { screen.isInstance(main.getCurrentFragment()) }
            main.onBackPressed()
            Steps.waitUntil("back on the job list") { main.getCurrentFragment() is JobListFragment }
        }

        main.onBackPressed()
        val exit = MainScreens.alert()!!
        assertTrue(MainScreens.texts(exit).toString(), main.getString(R.string.exit_confirm) in MainScreens.texts(exit))
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Steps.waitUntil("the app closing") { main.isFinishing }
    }

    @Test
    fun newerReleasedVersionAsksForTheUpdate() {
        StandIns.backend.setReleasedVersion("46", "1.4.0", true)
        val main = Steps.signIn()
        MainScreens.jobList(main)
        val title = main.getString(R.string.force_update_version_title)
        Steps.waitUntil("the job list's update dialog") { MainScreens.alert()?.let { title in MainScreens.texts(it) } == true }
        // A required update offers no way around it.
        assertTrue(MainScreens.alert()!!.getButton(DialogInterface.BUTTON_NEGATIVE)?.visibility != View.VISIBLE)

        // The version the job list saved is what each screen checks when it comes back.
        val again = Steps.launch() as MainActivity
        Steps.waitUntil("the screen's own update dialog") { again.updateDialog?.isShowing == true }
    }

    @Test
    fun splashExtrasOpenTheJobOrTheChat() {
        Steps.signIn()
        val fromNotification = Steps.launch(Intent().putExtra("jobId", "3002").putExtra("from_dialog", true)) as MainActivity
        val details = MainScreens.started(fromNotification, NewJobDetailsActivity::class.java)
        assertEquals(3002, details.getIntExtra("EXT_JOB_ID", -1))

        val toChat = Steps.launch(Intent().putExtra("toChat", "true")) as MainActivity
        Steps.waitUntil("the chat over the job list") {
            toChat.supportFragmentManager.findFragmentById(R.id.flChatContainer) is GroupChatFragment
        }
    }
}
