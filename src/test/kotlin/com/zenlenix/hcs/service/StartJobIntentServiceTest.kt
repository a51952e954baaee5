package com.zenlenix.hcs.service

import android.app.NotificationManager
import android.view.View
import io.zenlenix.thailand.dms.prod.DeviceSteps.app
import io.zenlenix.thailand.dms.prod.DeviceSteps.device
import io.zenlenix.thailand.dms.prod.DeviceSteps.grantLocation
import io.zenlenix.thailand.dms.prod.DeviceSteps.locationManager
import io.zenlenix.thailand.dms.prod.DeviceSteps.moveTo
import io.zenlenix.thailand.dms.prod.DeviceSteps.runJobIntentWork
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The trip start offered at an acknowledged job's pick-up: StartJobReceiver → StartJobIntentService → StartJob. */
@RunWith(RobolectricTestRunner::class)
class StartJobIntentServiceTest {

    @Test
    fun startTripFromTheArrivalNotification() {
        device()
        grantLocation()
        moveTo(13.90, 100.50)
        val main = Steps.signIn()
        main.findViewById<View>(R.id.rdMyJobs).performClick()
        waitUntil("geofences registered") { shadowOf(locationManager).locationUpdateListeners.isNotEmpty() }
        moveTo(13.7173, 100.791) // job 3002's pick-up
        runJobIntentWork(GeofenceJobIntentService::class.java, GeofenceBroadcastReceiver::class.java)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(3002)

        notification.actions[0].actionIntent.send()
        assertEquals(1, runJobIntentWork(StartJobIntentService::class.java, StartJobReceiver::class.java).size)
        waitUntil("the job started") { StandIns.backend.job(3002).get("jobStatus").asInt == 3 }
    }
}
