package com.zenlenix.hcs.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.zenlenix.hcs.entity.CurrentJobIDs
import com.zenlenix.hcs.entity.GeofenceInfo
import com.zenlenix.hcs.entity.JobStatus
import io.zenlenix.thailand.dms.prod.DeviceSteps.app
import io.zenlenix.thailand.dms.prod.DeviceSteps.device
import io.zenlenix.thailand.dms.prod.DeviceSteps.grantLocation
import io.zenlenix.thailand.dms.prod.DeviceSteps.gps
import io.zenlenix.thailand.dms.prod.DeviceSteps.locationManager
import io.zenlenix.thailand.dms.prod.DeviceSteps.moveTo
import io.zenlenix.thailand.dms.prod.DeviceSteps.runJobIntentWork
import io.zenlenix.thailand.dms.prod.Steps.signIn
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Geofencing: the job list registers a pick-up and a drop-off geofence per job
 * (FROM_<id>_<code>, TO_<id>_<code>); the device entering or leaving one reaches
 * GeofenceJobIntentService through GeofenceBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner::class)
class GeofenceJobIntentServiceTest {

    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    private fun text(id: Int) = shadowOf(notifications).getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /** The geofence events since the last move, handed to the service; their request ids. */
    private fun transitions() = runJobIntentWork(GeofenceJobIntentService::class.java, GeofenceBroadcastReceiver::class.java)
        .flatMap { event -> GeofencingEvent.fromIntent(event).triggeringGeofences.map { it.requestId } }.sorted()

    @Before
    fun somewhereElse() {
        device()
        grantLocation()
        moveTo(13.90, 100.50)
    }

    @Test
    fun arrivingAtAnAcknowledgedJobsPickUpOffersTheTripStartUntilTheJobEnds() {
        val main = signIn("ZEN", "+66 812345678", "Somchai2024")
        main.findViewById<View>(R.id.rdMyJobs).performClick()
        waitUntil("geofences registered") { shadowOf(locationManager).locationUpdateListeners.isNotEmpty() }

        moveTo(13.7173, 100.791) // job 3002's pick-up
        assertEquals(listOf("FROM_3002_ZEN-IMP-24002"), transitions())
        assertEquals("You have arrived at the location of job ZEN-IMP-24002", text(3002))

        // The controller ends the job; the driver's job list no longer holds it.
        StandIns.backend.endJobByController(3002)
        val jobs = main.findViewById<RecyclerView>(R.id.rvJobList).adapter!!
        val before = jobs.itemCount
        main.findViewById<View>(R.id.rdMyJobs).performClick()
        waitUntil("the job list refreshed") { jobs.itemCount == before - 1 }
        notifications.cancelAll()
        // The ended job's realtime event removes its geofences: coming back no longer triggers one.
        waitUntil("the job's geofences removed") {
            moveTo(13.90, 100.50)
            transitions()
            moveTo(13.7173, 100.791)
            transitions().isEmpty()
        }
        assertNull(text(3002))
    }

    /** Registered as the job list registers them: the job id as request code, mutable intent. */
    private fun watch(jobId: Int, requestId: String, latitude: Double, longitude: Double) {
        val geofence = Geofence.Builder().setRequestId(requestId).setCircularRegion(latitude, longitude, 100f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT).build()
        val intent = PendingIntent.getBroadcast(app, jobId, Intent(app, GeofenceBroadcastReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        LocationServices.getGeofencingClient(app).addGeofences(GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(listOf(geofence)).build(), intent)
    }

    @Test
    fun whatEnteringOrLeavingShowsFollowsTheJobsStatus() {
        val service = Robolectric.buildService(GeofenceJobIntentService::class.java).create().get()
        service.userManager.setCurrentJobIds(CurrentJobIDs(listOf(41, 42)))
        service.constantDataManager.saveGeofenceInfo(GeofenceInfo(41, "ACK-41", JobStatus.Acknowledged.entityId, false))
        service.constantDataManager.saveGeofenceInfo(GeofenceInfo(42, "GO-42", JobStatus.OnGoing.entityId, true))
        service.constantDataManager.saveGeofenceInfo(GeofenceInfo(43, "OLD-43", JobStatus.OnGoing.entityId, true))
        watch(41, "FROM_41_ACK-41", 13.50, 100.50)
        watch(42, "TO_42_GO-42", 13.60, 100.50)
        watch(43, "TO_43_OLD-43", 13.70, 100.50)

        // An acknowledged job's pick-up offers the trip start on the first arrival only.
        moveTo(13.50, 100.50)
        assertEquals(listOf("FROM_41_ACK-41"), transitions())
        assertEquals("You have arrived at the location of job ACK-41", text(41))
        notifications.cancelAll()
        moveTo(13.90, 100.50)
        moveTo(13.50, 100.50)
        assertEquals(listOf("FROM_41_ACK-41", "FROM_41_ACK-41"), transitions())
        assertNull(text(41))

        // An ongoing job's drop-off: nothing on entering, the leave notice on leaving.
        moveTo(13.60, 100.50)
        assertEquals(listOf("FROM_41_ACK-41", "TO_42_GO-42"), transitions())
        assertNull(text(42))
        moveTo(13.90, 100.50)
        assertEquals(listOf("TO_42_GO-42"), transitions())
        assertEquals("You have left the location of job GO-42", text(42))

        // A job that is no longer current loses its stored state and its geofences.
        moveTo(13.70, 100.50)
        assertEquals(listOf("TO_43_OLD-43"), transitions())
        assertNull(text(43))
        assertNull(service.constantDataManager.getGeofenceInfo(43))
        moveTo(13.90, 100.50)
        assertEquals(listOf<String>(), transitions())
    }
}
