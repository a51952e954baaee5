/*
 * A Robolectric test that follows one path through the app using DeviceSteps. The order is: set up
 * the device, grant location, place it, and sign in as an on-shift driver. Then it waits for the
 * scheduled job, runs that job, moves the device, and reads what StandIns.backend received. It
 * ends by turning GPS off and waiting for the prompt dialog.
 */
package app.driver

import android.app.job.JobScheduler
import android.widget.TextView
import com.zenlenix.hcs.service.LocationJobService
import io.zenlenix.thailand.dms.prod.DeviceSteps.app
import io.zenlenix.thailand.dms.prod.DeviceSteps.device
import io.zenlenix.thailand.dms.prod.DeviceSteps.grantLocation
import io.zenlenix.thailand.dms.prod.DeviceSteps.gps
import io.zenlenix.thailand.dms.prod.DeviceSteps.moveTo
import io.zenlenix.thailand.dms.prod.DeviceSteps.runScheduledJob
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps.signIn
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Location tracking: on shift with GPS tracking allowed, the job list schedules LocationJobService,
 * which starts location updates; the device's fixes go to the backend through SendGPSWorker.
 * Location switched off brings up the prompt.
 */
@RunWith(RobolectricTestRunner::class)
class LocationReporterTest {

    @Test
    fun anOnShiftDriversPositionsReachTheBackend() {
        device()
        grantLocation()
        // A first position is set before sign-in, so the device already has a fix when tracking
        // starts.
        moveTo(13.20, 100.90)
        signIn("ZEN", "+66 823456789", "Kanya2024x")
        val scheduler = app.getSystemService(JobScheduler::class.java)
        // Looks for a pending job whose service is LocationJobService.
        waitUntil("location job scheduled") { scheduler.allPendingJobs.any { it.service.className == LocationJobService::class.java.name } }
        // The job is run through DeviceSteps rather than waiting for the scheduler to run it.
        runScheduledJob(LocationJobService::class.java)
        moveTo(13.2345, 100.9123)
        waitUntil("position at the backend") { StandIns.backend.positions().isNotEmpty() }
        // single means only the position given after the job ran was sent; the earlier 13.20,
        // 100.90 must not be at the backend.
        val sent = StandIns.backend.positions().single()
        assertEquals(listOf(13.2345, 100.9123), listOf(sent.get("latitude").asDouble, sent.get("longitude").asDouble))

        gps(false)
        val prompt = app.getString(R.string.location_required_message)
        waitUntil("the prompt to switch location on") {
            // Searches every dialog shown so far for one still showing with the prompt's text as
            // its message.
            ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == prompt }
        }
    }
}
