/*
 * Exercises the main job list against StandIns.backend: the card buttons by job status, trips
 * ending and arriving, the shift switch, the empty list, starting a job with its alarm, the chat
 * badge, the location explainer and geofences. Each test starts from MainScreens.device() and
 * often edits a seeded job before sign-in, so the app loads the edited state. The app's reactions
 * are awaited with Steps.waitUntil or MainScreens.eventually, because they arrive asynchronously.
 */
package app.chat

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.FOREGROUND_SERVICE_LOCATION
import android.app.AlarmManager
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import com.google.android.gms.location.GeofencingEvent
import com.sendbird.android.SendBirdServer
import com.zenlenix.hcs.service.AlarmReceiver
import com.zenlenix.hcs.service.GeofenceBroadcastReceiver
import com.zenlenix.hcs.view.activity.NewJobDetailsActivity
import com.zenlenix.hcs.view.activity.NoVehicleAssignedDialog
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
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class JobListFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            // Only reads the property, so whatever its first access sets up happens once, before
            // any test of the class.
            StandIns.backend
        }
    }

    /**
     * Read on each use rather than stored, so every access goes to the current StandIns.backend.
     */
    private val backend get() = StandIns.backend

    @Before
    fun device() = MainScreens.device()

    @Test
    fun twoTripsUnderWayOneWithoutContainersAreListed() {
        // Job 3002 is set to status 3 (started, as the start test below shows) with an empty
        // container list, so two jobs are under way and one has no containers.
        backend.updateJob(3002, """{"jobStatus":3,"containers":[]}""")
        val list = MainScreens.jobList(Steps.signIn(), 3)
        // Even without containers, the under-way card offers the details button.
        assertEquals(list.getString(R.string.job_view_details_button), MainScreens.text(MainScreens.cards(list)["ZEN-IMP-24002"]!!, R.id.btJobButton))
    }

    @Test
    fun tripCardsByStatusNewJobArrivesAndIsAcknowledged() {
        // The shift begins at sign-in; the seed's trip done at 06:30 ended before it, even when the clock is earlier.
        backend.updateJob(2901, """{"jobEndDateTime":"${java.time.LocalDate.now().minusDays(1)} 06:30:00"}""")
        val main = Steps.signIn()
        val list = MainScreens.jobList(main, 3)
        val cards = MainScreens.cards(list)
        // Status 2 is acknowledged (checked below), so a new job offers acknowledge, an
        // acknowledged one offers start, and one under way offers details.
        assertEquals(list.getString(R.string.action_acknowledge), MainScreens.text(cards["ZEN-EXP-24001"]!!, R.id.btJobButton))
        assertEquals(list.getString(R.string.action_start_job), MainScreens.text(cards["ZEN-IMP-24002"]!!, R.id.btJobButton))
        assertEquals(list.getString(R.string.job_view_details_button), MainScreens.text(cards["ZEN-LOC-24003"]!!, R.id.btJobButton))
        MainScreens.eventually("the shift on", true) { backend.profile("1001").get("isOnShift").asBoolean }

        // The controller ends the ongoing job; pulling the list down counts it and drops its card.
        backend.endJobByController(3003)
        // Called directly, as a pull-down would trigger it.
        list.onRefresh()
        MainScreens.eventually("trips done this shift", list.getString(R.string.joblist_total_new_jobdone_text, "1")) {
            MainScreens.text(list.requireView(), R.id.tvTripDoneCount)
        }
        // Polls because the card may go after the count updates.
        Steps.waitUntil("the ended job's card gone") { "ZEN-LOC-24003" !in MainScreens.cards(list) }

        // The id returned is the job's backend id, used below to check its status and the details
        // screen.
        val id = backend.publishJob("1001", """{"jobCode":"ZEN-NEW-1","locationFrom":"Map Ta Phut","locationTo":"Laem Chabang"}""")
        Steps.waitUntil("the published job on the list") { "ZEN-NEW-1" in MainScreens.cards(list) }

        // Acknowledging asks the driver to confirm the vehicle first, then acknowledges.
        MainScreens.cards(list)["ZEN-NEW-1"]!!.findViewById<View>(R.id.btJobButton).performClick()
        // started() skips other activities started meanwhile, such as permission requests.
        val plate = MainScreens.started(main, NoVehicleAssignedDialog::class.java)
        assertEquals(list.getString(R.string.confirm_vehicle_license_plate), plate.getStringExtra("title"))
        val confirm = Steps.open(plate)
        confirm.findViewById<View>(R.id.btnConfirm).performClick()
        // The dialog activity closing itself marks the confirmation done; only then does the
        // second click acknowledge.
        Steps.waitUntil("the vehicle confirmed") { confirm.isFinishing }
        MainScreens.cards(list)["ZEN-NEW-1"]!!.findViewById<View>(R.id.btJobButton).performClick()
        Steps.waitUntil("the job acknowledged") {
            // Both the backend status and the card's label must change; neither alone ends the
            // wait.
            backend.job(id).get("jobStatus").asInt == 2 &&
                MainScreens.text(MainScreens.cards(list)["ZEN-NEW-1"]!!, R.id.tvJobStatus) == list.getString(R.string.job_status_acknowledged)
        }

        MainScreens.cards(list)["ZEN-NEW-1"]!!.findViewById<View>(R.id.clJobItem).performClick()
        // -1 as the default makes a missing extra fail.
        assertEquals(id, MainScreens.started(main, NewJobDetailsActivity::class.java).getIntExtra("EXT_JOB_ID", -1))
    }

    @Test
    fun theShiftSwitchedOffOnceConfirmed() {
        val main = Steps.signIn()
        val list = MainScreens.jobList(main, 3)
        MainScreens.eventually("the shift on", true) { backend.profile("1001").get("isOnShift").asBoolean }
        val shift = list.requireView().findViewById<CheckedTextView>(R.id.cbShiftOnOff)
        // The click only opens a confirmation; the shift stays on until it is accepted.
        shift.performClick()
        val confirm = MainScreens.alert()!!
        assertTrue(list.getString(R.string.joblist_shift_off_confirm_dialog_title) in MainScreens.texts(confirm))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MainScreens.eventually("the shift off", false) { backend.profile("1001").get("isOnShift").asBoolean }
        assertFalse(shift.isChecked)
        assertTrue(list.requireView().findViewById<View>(R.id.tvShiftStatus).isShown)
    }

    @Test
    fun noJobsWelcomesTheDriver() {
        // A driver with no jobs, so the list shows the welcome row and the empty text.
        val main = Steps.signIn("SIAM", "+65 91234567", "limwei88")
        val list = main.getCurrentFragment() as JobListFragment
        Steps.waitUntil("the welcome row") {
            // Null-safe, because the fragment's view and row may not exist yet.
            list.view?.findViewById<TextView>(R.id.tvCurrentStatusTxt)?.text == list.getString(R.string.job_list_welcome_username, "Lim Wei Ming")
        }
        assertEquals(list.getString(R.string.joblist_empty_text), MainScreens.text(list.requireView(), R.id.tvCurrentjobTxt))
    }

    @Test
    fun startingAJobOpensItAndSetsItsReminder() {
        val main = Steps.signIn()
        val list = MainScreens.jobList(main, 3)
        // The acknowledged job's button starts it.
        MainScreens.cards(list)["ZEN-IMP-24002"]!!.findViewById<View>(R.id.btJobButton).performClick()
        Steps.waitUntil("the job started") { backend.job(3002).get("jobStatus").asInt == 3 }
        assertEquals(3002, MainScreens.started(main, NewJobDetailsActivity::class.java).getIntExtra("EXT_JOB_ID", -1))

        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        // Each alarm's saved intent is paired with the hours left until it fires. The extra 60,000
        // ms absorbs time passed since scheduling before the floor to hours: 4 h less 10 ms is
        // 14,399,990 ms, and with the extra 14,459,990 ms it rounds to 4, not 3.
        MainScreens.eventually("the job's reminder, 4 h on", listOf(3002 to 4L)) {
            alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent }
                .zip(alarms.scheduledAlarms.map { TimeUnit.MILLISECONDS.toHours(it.triggerAtTime - SystemClock.elapsedRealtime() + 60_000) })
                // Job 3003, on going since 07:00 in the seed, keeps a reminder of its own until 15:00.
                .filter { it.first.component?.className == AlarmReceiver::class.java.name && it.first.getIntExtra("JobId", -1) == 3002 }
                .map { it.first.getIntExtra("JobId", -1) to it.second }
        }
    }

    @Test
    fun chatBadgeCountsTheControllersUnreadMessages() {
        val main = Steps.signIn()
        val list = MainScreens.jobList(main, 3)
        // A channel with the driver and the controller, then two controller messages, both unread
        // by the driver.
        SendBirdServer.createGroupChannel("1001", "Somchai Jaidee", listOf("101", "controller"))
        SendBirdServer.postUserMessage("1001", "controller", "Gate 3 is closed", null, null)
        SendBirdServer.postUserMessage("1001", "controller", "Use gate 5", null, null)
        // The refresh makes the list read the unread count again.
        list.onRefresh()
        Steps.waitUntil("the chat badge at 2") { MainScreens.text(list.requireView(), R.id.badgeChat) == "2" }
    }

    @Test
    fun firstLaunchExplainsLocationAccessBeforeAskingForIt() {
        val main = Steps.signIn()
        // The default of one card is enough here.
        val list = MainScreens.jobList(main)
        MainScreens.answerPermissions(main, grant = true)   // notifications, asked first
        var explainer: LocationPermissionFragment? = null
        // The fragment is kept in a var from inside the wait, which ends once its view exists.
        Steps.waitUntil("the explainer") {
            explainer = list.childFragmentManager.findFragmentByTag("PermissionDialogFragment") as? LocationPermissionFragment
            explainer?.view != null
        }
        explainer!!.requireView().findViewById<View>(R.id.allowButton).performClick()
        Steps.waitUntil("location access asked") {
            // Allowing in the explainer must lead to a system request that includes fine location.
            shadowOf(main).lastRequestedPermission?.requestedPermissions?.contains(ACCESS_FINE_LOCATION) == true
        }
    }

    @Test
    fun geofencesAreRegisteredForTheJobsUnderTheirRequestIds() {
        val app = RuntimeEnvironment.getApplication()
        // All location permissions are granted beforehand, so no request dialogs interrupt the
        // flow.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION, FOREGROUND_SERVICE_LOCATION)
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        location.simulateLocation(at(13.75, 100.50))   // Bangkok, away from every job

        val main = Steps.signIn()
        val list = MainScreens.jobList(main, 3)
        // Waits for job 3002's geofence to be stored before moving, so the move comes after
        // registration.
        Steps.waitUntil("the job's geofences stored") { list.constantDataManager.getGeofenceInfo(3002) != null }
        location.simulateLocation(at(13.7173, 100.791))   // job 3002's pickup

        // Collects the request id of every geofence in each broadcast to
        // GeofenceBroadcastReceiver; only the pickup fence of job 3002 may have been entered.
        MainScreens.eventually("geofences entered", listOf("FROM_3002_ZEN-IMP-24002")) {
            shadowOf(app).broadcastIntents
                .filter { it.component?.className == GeofenceBroadcastReceiver::class.java.name }
                .flatMap { GeofencingEvent.fromIntent(it)!!.triggeringGeofences!!.map { g -> g.requestId } }
        }
    }

    /**
     * Sets accuracy, wall time and elapsed realtime, the fields Location.isComplete needs besides
     * the provider.
     */
    private fun at(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 5f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

}
