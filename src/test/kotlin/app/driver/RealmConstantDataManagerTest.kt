/*
 * The store is fetched from the app's injection graph through an AlarmBootReceiver, and each test
 * works on that instance. The first test compares the observed company ids and phone codes with
 * what the synchronous getters return; for phone codes it polls, because they are written later.
 * The second test traces one job's geofence row through status and alarm updates, then replaces
 * and removes it. It then saves two job alarms and checks that clearGeofences empties the alarm
 * list.
 */
package app.driver

import android.os.Looper
import app.network.LocalDataSource
import com.zenlenix.hcs.entity.GeofenceInfo
import com.zenlenix.hcs.entity.JobAlarmEntity
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.service.AlarmBootReceiver
import dagger.android.AndroidInjection
import io.zenlenix.thailand.dms.prod.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The local store (RealmConstantDataManager over the Realm stand-in) as the app's graph injects it:
 * constants synced from the server, geofence rows and job alarms.
 */
@RunWith(RobolectricTestRunner::class)
class RealmConstantDataManagerTest {

    /**
     * Touched when each test instance is created, so the backend exists before the store is read.
     */
    private val backend = StandIns.backend
    /**
     * Injecting a fresh AlarmBootReceiver hands over the graph's LocalDataSource through its
     * constantDataManager field.
     */
    private val store: LocalDataSource = AlarmBootReceiver()
        .also { AndroidInjection.inject(it, RuntimeEnvironment.getApplication()) }.constantDataManager

    @Test
    fun constantsFromTheServerAreStoredForTheSignInScreen() {
        val companies = store.observeCompanyIds().blockingGet()
        assertTrue(companies.any { it.code == "ZEN" })
        // The synchronous getter must return the same ids and codes, in the same order, as the
        // observed list.
        assertEquals(companies.map { it.id to it.code }, store.getCompanyIds().map { it.id to it.code })

        val codes = store.observePhoneCodes().blockingGet()
        assertTrue(codes.isNotEmpty())
        // Phone codes are written in the background.
        val deadline = System.currentTimeMillis() + 10_000
        while (runBlocking { store.fetchPhoneCodes() }.map { it.callingCode } != codes.map { it.callingCode }) {
            check(System.currentTimeMillis() < deadline) { "phone codes not stored" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun geofencesFollowTheirJobAndAlarmsAreClearedTogether() {
        store.saveGeofenceInfo(GeofenceInfo(4101, "TC-4101", JobStatus.Acknowledged.entityId, false))
        // setJobAlarmId takes the status first and the job id second. It updates the status on row
        // 4101, as the assertion below shows.
        store.setJobAlarmId(JobStatus.OnGoing.entityId, 4101)   // the trip started
        store.setJobAlarmEnabled(4101, true)                    // arrived at the pickup
        // Both updates landed on the one row for 4101; the name and id are unchanged.
        assertEquals(GeofenceInfo(4101, "TC-4101", JobStatus.OnGoing.entityId, true), store.getGeofenceInfo(4101))
        // Registering the job's geofence again replaces its row.
        store.saveGeofenceInfo(GeofenceInfo(4101, "TC-4101", JobStatus.Acknowledged.entityId, false))
        assertEquals(JobStatus.Acknowledged.entityId, store.getGeofenceInfo(4101)!!.jobStatus)
        // Removing the job's alarm also removes its geofence row.
        store.removeJobAlarm(4101)
        assertNull(store.getGeofenceInfo(4101))

        store.saveJobAlarm(JobAlarmEntity(4201, "TC-4201", "On Going", 1_000, 2_000, 3_000))
        store.saveJobAlarm(JobAlarmEntity(4202, "TC-4202", "On Going", 1_500, 2_500, 3_500))
        // The second time value given to each alarm is what firstAlarmTime reports. The filter
        // keeps only jobs 4201 and 4202, so other rows cannot affect the comparison.
        assertEquals(
            listOf(4201 to 2_000L, 4202 to 2_500L),
            store.getJobAlarms().map { it.jobId to it.firstAlarmTime }.filter { it.first in 4201..4202 }
        )
        store.clearGeofences()                                   // after an app update, before rebuilding
        // Clearing the geofences also empties the job alarms.
        assertTrue(store.getJobAlarms().isEmpty())
    }
}
