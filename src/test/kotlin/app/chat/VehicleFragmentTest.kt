/*
 * Robolectric tests of choosing a vehicle from the job list. The first test opens VehicleFragment
 * from the vehicle label, picks a prime mover that driver 1002 holds, and confirms taking it over.
 * It then checks both drivers' profiles in StandIns.backend, and that newly published jobs still
 * reach the list. The second test first gives the signed-in driver's prime mover to driver 1002.
 * It then shows that starting a job raises NoVehicleAssignedDialog, which assigns the vehicle
 * itself.
 */
package app.chat

import android.content.DialogInterface
import android.view.View
import android.widget.AutoCompleteTextView
import com.zenlenix.hcs.view.activity.NoVehicleAssignedDialog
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
class VehicleFragmentTest {

    /**
     * Reads StandIns.backend once before any test in the class, so it exists before the app under
     * test is built.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.backend
        }
    }

    /**
     * A getter, so each use reads StandIns.backend again.
     */
    private val backend get() = StandIns.backend

    @Before
    fun device() = MainScreens.device()

    @Test
    fun vehicleTakenFromAnotherDriverOnlyAfterConfirming() {
        val main = Steps.signIn()
        MainScreens.jobList(main).requireView().findViewById<View>(R.id.tvVehicleNumberLabel).performClick()
        // A safe cast, because the current fragment may still be the job list while the wait
        // polls.
        Steps.waitUntil("the vehicle form") { (main.getCurrentFragment() as? VehicleFragment)?.view?.findViewById<View>(R.id.etPrimeMoverList) != null }
        val form = main.getCurrentFragment()!!.requireView()
        val mover = form.findViewById<AutoCompleteTextView>(R.id.etPrimeMoverList)
        val trailer = form.findViewById<AutoCompleteTextView>(R.id.etTrailerList)
        // The form opens prefilled with the signed-in driver's current prime mover and trailer.
        assertEquals("70-1234" to "TR-501", mover.text.toString() to trailer.text.toString())

        mover.requestFocus()
        // The form's own first lookups (empty and prefilled) may answer after the typed one: typed again until it answers last.
        var typed = 0L
        Steps.waitUntil("suggestions for 70-5") {
            if (System.currentTimeMillis() - typed > 1000) mover.setText("70-5").also { typed = System.currentTimeMillis() }
            mover.adapter?.count == 1 && mover.adapter.getItem(0) == "70-5678"
        }
        mover.setText("70-5678")
        trailer.setText("TR-503")
        form.findViewById<View>(R.id.btnUpdate).performClick()

        // The expected question is the string resource for a prime mover already held by someone
        // else.
        val asked = main.getString(R.string.vehicle_existing_prime_mover_message)
        Steps.waitUntil("asked before taking it") { MainScreens.alert()?.let { asked in MainScreens.texts(it) } == true }
        // While the question is open, driver 1002 still holds 70-5678; nothing is taken before
        // confirming.
        assertEquals("70-5678", backend.profile("1002").get("primeMoverNo").asString)
        // The positive button confirms taking the vehicle over.
        MainScreens.alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        Steps.waitUntil("the job list showing the new vehicle") {
            (main.getCurrentFragment() as? JobListFragment)?.view?.let { MainScreens.text(it, R.id.tvVehicleNumber) } == "70-5678"
        }
        // Profile 1001 is the signed-in driver and now holds both chosen numbers.
        val mine = backend.profile("1001")
        assertEquals("70-5678" to "TR-503", mine.get("primeMoverNo").asString to mine.get("trailerNo").asString)
        // The other driver's prime mover is left as JSON null, not as an empty string.
        assertTrue(backend.profile("1002").get("primeMoverNo").isJsonNull)

        // Back on the job list, the controller's new jobs still arrive.
        backend.publishJob("1001", """{"jobCode":"ZEN-NEW-2"}""")
        // cards is keyed by job code, so in checks for a card with that code.
        Steps.waitUntil("the new job on the list") { "ZEN-NEW-2" in MainScreens.cards(main.getCurrentFragment() as JobListFragment) }
    }

    @Test
    fun withoutAVehicleTheJobListAsksForOneFirst() {
        // Moves the prime mover shown as the signed-in driver's own to driver 1002, which leaves
        // driver 1001 without a vehicle.
        backend.assignPrimeMover("1002", "70-1234")
        val main = Steps.signIn()
        val list = MainScreens.jobList(main, 3)
        assertEquals(list.getString(R.string.joblist_no_vehicle_assigned), MainScreens.text(list.requireView(), R.id.tvVehicleNumber))

        // !! fails the test if no card with that job code is on the list.
        MainScreens.cards(list)["ZEN-EXP-24001"]!!.findViewById<View>(R.id.btJobButton).performClick()
        // The job button does not start the job; it starts NoVehicleAssignedDialog, and its title
        // extra is checked before the dialog is built.
        val intent = MainScreens.started(main, NoVehicleAssignedDialog::class.java)
        assertEquals(list.getString(R.string.vehicle_no_vehicle_assigned_message_title), intent.getStringExtra("title"))
        val dialog = Steps.open(intent)
        dialog.findViewById<AutoCompleteTextView>(R.id.etPrimeMoverList).setText("70-9012")
        dialog.findViewById<AutoCompleteTextView>(R.id.etTrailerList).setText("TR-505")
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        // The dialog finishes itself once the assignment has gone through.
        Steps.waitUntil("the vehicle assigned") { dialog.isFinishing }
        assertEquals("70-9012", backend.profile("1001").get("primeMoverNo").asString)
    }
}
