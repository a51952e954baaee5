/*
 * Drives job 3101 on the backend through its whole life as the driver sees it, and after each tap
 * checks the backend's jobStatus or locationStatus. The job screen is first opened from the main
 * screen with JobScreens.open. Its result is handed back with JobScreens.returnResult, and the job
 * is then reopened from its list row. The backend job and the main activity carry over from step
 * to step, so the taps only work in this order. jobStatus reads 2 after acknowledging, 3 after
 * starting and 4 after ending.
 */
package com.zenlenix.hcs.view.activity

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenlenix.hcs.view.activity.JobScreens.clickWhenShown
import com.zenlenix.hcs.view.activity.JobScreens.findText
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The active job: acknowledged, started, its pick-up and drop-off steps, ended; the list shows it done. */
@RunWith(RobolectricTestRunner::class)
class NewJobDetailsActivityTest {

    @Test
    fun acknowledgeStartStepsAndEnd() {
        // The controller has already given the container (the driver enters one in ContainerCollectionFragmentTest).
        StandIns.backend.updateJob(3101, """{"containers":[{"id":"11","containerNumber":"MSKU7654321","containerTypeAndSizeId":3,"containerTypeAndSize":"40' HC GP","sealNumber":"SL-1","tareWeight":"3900"}]}""")
        // Signs in as the driver whose job list is then searched for ZEN-EXP-24101.
        val main = Steps.signIn(phone = "+66 823456789", password = "Kanya2024x")
        // open returns both the job screen and the request that started it; the request is kept so
        // the screen's result can be passed back to main.
        val (job, request) = JobScreens.open(main, "ZEN-EXP-24101")
        // First tap: the driver confirms the licence plate; the next one acknowledges.
        job.clickWhenShown(R.id.btnAction)
        // The first tap starts NoVehicleAssignedDialog, and Steps.open brings it up so its confirm
        // button can be pressed.
        val confirm = Steps.open(JobScreens.next(job, NoVehicleAssignedDialog::class.java))
        confirm.findViewById<View>(R.id.btnConfirm).performClick()
        // Waits for the dialog to finish before the second tap, so that tap reaches the
        // acknowledge action and not the plate prompt.
        waitUntil("plate confirmed") { confirm.isFinishing }
        job.clickWhenShown(R.id.btnAction)
        val action = job.findViewById<TextView>(R.id.btnAction)
        // Both checks are needed: status 2 shows the acknowledgement reached the backend, and the
        // start label shows the screen took it in.
        waitUntil("acknowledged") { StandIns.backend.job(3101).get("jobStatus").asInt == 2 && action.text == job.getString(R.string.action_start_job) }
        // Leaving the screen and returning its result lets main see the screen closed before the
        // list is refreshed.
        job.onBackPressed()
        JobScreens.returnResult(main, request, job)

        // Start from the list's row, then the location steps on the job's screen.
        app.chat.JobListFragment.instance!!.onRefresh()
        // A lambda, so the row is looked up again on every call after the refresh rather than held
        // from one binding.
        val row = { JobScreens.row(main, "ZEN-EXP-24101").findViewById<TextView>(R.id.btJobButton) }
        waitUntil("start offered on the row") { row().text == main.getString(R.string.action_start_job) }
        row().performClick()
        // The row starts the job screen for a result; its request is kept to return the result at
        // the end.
        val request2 = JobScreens.nextForResult(main, NewJobDetailsActivity::class.java)
        val started = Steps.open(request2) as NewJobDetailsActivity
        // By the time the screen is open, the start has reached the backend as status 3.
        assertEquals(3, StandIns.backend.job(3101).get("jobStatus").asInt)
        // Taps the three buttons in order, waiting each time until locationStatus names the
        // matching step, e.g. FromLeft after btnLeftPickUp, before the next tap.
        for ((button, step) in listOf(R.id.btnReachPickup to "FromArrived", R.id.btnLeftPickUp to "FromLeft", R.id.btnArrivedDropOff to "ToArrived")) {
            started.clickWhenShown(button)
            waitUntil(step) { StandIns.backend.job(3101).get("locationStatus").asString == step }
        }
        // Directions to the drop-off open in the maps app.
        started.clickWhenShown(R.id.llSeeDirections)
        // Option 1 of the chooser is taken; the URL asserted below is built from the drop-off
        // coordinates.
        JobScreens.chooseOption(1)
        val to = StandIns.backend.job(3101)
        val maps = Steps.nextStarted(started)
        assertEquals(android.content.Intent.ACTION_VIEW, maps.action)
        // %f prints six decimals, and Locale.ENGLISH keeps the dot separator; anything from " ("
        // on in the actual data is cut off before comparing.
        assertEquals(String.format(java.util.Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", to.get("locationToLatitude").asDouble, to.get("locationToLongitude").asDouble),
            maps.dataString!!.substringBefore(" ("))
        started.clickWhenShown(R.id.btnEndJob)
        // Ending asks for confirmation in an alert, and its positive button confirms.
        waitUntil("end confirmation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        JobScreens.returnResult(main, request2, started)
        assertEquals(4, StandIns.backend.job(3101).get("jobStatus").asInt)
        val list = main.findViewById<View>(R.id.rvJobList)
        // Both texts are only looked for somewhere within the list view, not tied to one row.
        waitUntil("the list shows the job ended") { list.findText("ZEN-EXP-24101") != null && list.findText("Ended") != null }
    }
}
