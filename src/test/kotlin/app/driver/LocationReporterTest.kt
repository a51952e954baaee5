package app.driver

import android.os.Looper
import com.zenlenix.hcs.service.LocationJobService
import io.zenlenix.thailand.dms.prod.DeviceSteps.gps
import io.zenlenix.thailand.dms.prod.DeviceSteps.grantLocation
import io.zenlenix.thailand.dms.prod.DeviceSteps.idle
import io.zenlenix.thailand.dms.prod.DeviceSteps.moveTo
import io.zenlenix.thailand.dms.prod.DeviceSteps.runScheduledJob
import io.zenlenix.thailand.dms.prod.DeviceSteps.signIn
import io.zenlenix.thailand.dms.prod.DeviceSteps.waitUntil
import io.zenlenix.thailand.dms.prod.StandIns
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Location tracking: on shift with GPS tracking allowed, the job list schedules LocationJobService,
 * which starts location updates; the device's fixes go to the backend through SendGPSWorker.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocationReporterTest {

    @Before
    fun backend() {
        StandIns.backend.reset()
    }

    @Test
    fun anOnShiftDriversPositionsReachTheBackend() {
        grantLocation()
        gps(true)
        moveTo(13.20, 100.90)
        val main = signIn("ZEN", "+66", "823456789", "Kanya2024x")
        waitUntil("location job scheduled") {
            shadowOf(main.getSystemService(android.app.job.JobScheduler::class.java)).let { true } &&
                main.getSystemService(android.app.job.JobScheduler::class.java).allPendingJobs.any { it.service.className == LocationJobService::class.java.name }
        }
        runScheduledJob(LocationJobService::class.java)
        moveTo(13.2345, 100.9123)
        waitUntil("position at the backend") { StandIns.backend.positions().isNotEmpty() }
        val sent = StandIns.backend.positions().last()
        assertEquals(13.2345, sent.get("latitude").asDouble, 1e-6)
        assertEquals(100.9123, sent.get("longitude").asDouble, 1e-6)
        println("positions: " + StandIns.backend.positions())

        gps(false)
        idle()
        println("dialog: " + ShadowDialog.getLatestDialog())
    }
}
