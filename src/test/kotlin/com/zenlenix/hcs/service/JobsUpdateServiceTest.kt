/*
 * Starts JobsUpdateService with job 3001's id, a trailer number, one container entry and one seal
 * entry in its intent extras. It then polls the backend's copy of that job until its first
 * container carries all three values.
 */
package com.zenlenix.hcs.service

import android.content.Intent
import com.zenlenix.hcs.entity.EditingSerialNumbers
import com.zenlenix.hcs.ui.model.EditingContainerNumbers
import io.zenlenix.thailand.dms.prod.DeviceSteps.app
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The edited trailer, container and seal numbers of a job pushed by JobsUpdateService from its intent. */
@RunWith(RobolectricTestRunner::class)
class JobsUpdateServiceTest {

    @Test
    fun editedNumbersReachTheJob() {
        Steps.signIn()
        val intent = Intent(app, JobsUpdateService::class.java)
            .putExtra("EXT_JOD_ID", 3001)
            .putExtra("EXT_TRAILER_NUMBER", "TR-502")
            .putParcelableArrayListExtra("EXT_CONTAINER_NUMBER", arrayListOf(EditingContainerNumbers(1, "CMAU3456789", true)))
            .putParcelableArrayListExtra("EXT_SEAL_NUMBER", arrayListOf(EditingSerialNumbers(1, "SL-900")))
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with no flags and
        // start id 1, as the system would after a start request.
        Robolectric.buildService(JobsUpdateService::class.java, intent).create().startCommand(0, 1)

        // A lambda, so each poll re-reads the job from the backend instead of a snapshot taken
        // before the service ran.
        val container = { StandIns.backend.job(3001).getAsJsonArray("containers")[0].asJsonObject }
        waitUntil("trailer, container and seal updated") {
            container().get("trailerNo")?.asString == "TR-502" && container().get("containerNumber")?.asString == "CMAU3456789" &&
                container().get("sealNumber")?.asString == "SL-900"
        }
    }
}
