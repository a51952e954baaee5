/*
 * Walks jobs through their statuses with JobListViewModel and JobDetailViewModel from
 * Steps.signedInViewModels, reading each result through Steps.after around the call that produces
 * it. One test takes a published job from Sent to Acknowledged, OnGoing and Ended, checking that
 * addReminderJob stores an alarm and schedules exactly one AlarmReceiver alarm, and that ending
 * the job removes both. The other takes a broadcast job and expects broadcastJob to move it from
 * the broadcast list into the active list as Acknowledged.
 */
package app.viewmodel

import android.app.AlarmManager
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import com.zenlenix.hcs.service.AlarmBootReceiver
import com.zenlenix.hcs.service.AlarmReceiver
import com.zenlenix.hcs.ui.model.NewJobListItem
import dagger.android.AndroidInjection
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.after
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * How the job list and job detail view models move a job through its statuses and between the
 * lists, against the backend stand-in, with the view models the sign-in screen's factory builds.
 */
@RunWith(RobolectricTestRunner::class)
class JobStatusTest {

    private val backend = StandIns.backend
    private lateinit var factory: ViewModelProvider.Factory

    @Before
    fun signIn() {
        factory = Steps.signedInViewModels()
    }

    @Test
    fun aSentJobIsAcknowledgedStartedAndEndedWithItsReminder() {
        val id = backend.publishJob("1001", """{"locationFrom":"Laem Chabang","locationTo":"Bangkok","containers":[{"containerTypeAndSizeId":2}]}""")
        val list = factory.create(JobListViewModel::class.java)
        val detail = factory.create(JobDetailViewModel::class.java)
        // AlarmBootReceiver serves only as a target for injection: injecting it gives the test a
        // constantDataManager from the app's injector, which is where getJobAlarm below reads the
        // stored reminder.
        val store = AlarmBootReceiver().also { AndroidInjection.inject(it, RuntimeEnvironment.getApplication()) }
            .constantDataManager

        // loadJobList publishes into activeJobsLiveData, and find picks this job out by id, giving
        // null when it is absent.
        assertEquals(JobStatus.Sent, after(list.activeJobsLiveData) { list.loadJobList() }.find(id)?.status)
        val acknowledged = after(detail.jobStatusResult) { detail.acknowledgeJob(id, Status.SENT) }
        assertEquals(Status.ACKNOWLEDGED, acknowledged.status)
        assertEquals(JobStatus.Acknowledged, acknowledged.data)

        // startJob answers through jobUpdateResult, and its data carries the server's success flag
        // rather than a new status.
        assertTrue(after(detail.jobUpdateResult) { detail.startJob(id) }.data!!.success)
        val started = after(list.activeJobsLiveData) { list.loadJobList() }.find(id)!!
        assertEquals(JobStatus.OnGoing, started.status)
        // The screen arms the 4 h / 8 h reminder once the trip has started.
        detail.addReminderJob(started)
        // The stored alarm appears only after the call returns, so the test polls getJobAlarm
        // until it names this job instead of asserting at once.
        Steps.waitUntil { store.getJobAlarm(id)?.jobId == id }
        assertEquals(1, alarms().size)

        val ended = after(detail.jobStatusResult) { detail.endJob(id) }
        assertEquals(Status.ENDED, ended.status)
        assertEquals(JobStatus.Ended, ended.data)
        // An ended job drops out of the active list, so find gives null.
        assertNull(after(list.activeJobsLiveData) { list.loadJobList() }.find(id))
        // An ended job keeps no reminder: neither the system alarm nor the stored one.
        Steps.waitUntil { store.getJobAlarm(id)?.jobId == null }
        assertEquals(0, alarms().size)
    }

    @Test
    fun aBroadcastJobTakenFromTheBroadcastListBecomesMine() {
        val id = backend.broadcastJob(1, """{"locationFrom":"Lat Krabang","locationTo":"Map Ta Phut","containers":[{"containerTypeAndSizeId":1}]}""")
        val list = factory.create(JobListViewModel::class.java)

        assertEquals(JobStatus.Broadcasted, after(list.broadcastedJobsLiveData) { list.loadBroadcastJobs() }.find(id)?.status)
        // Before it is taken, a broadcast job is only on the broadcast list, not among the
        // driver's active jobs.
        assertNull(after(list.activeJobsLiveData) { list.loadJobList() }.find(id))

        // broadcastJob answers through jobStatusResultLiveData with status BROADCASTED and the job
        // id as its data.
        val taken = after(list.jobStatusResultLiveData) { list.broadcastJob(id) }
        assertEquals(Status.BROADCASTED, taken.status)
        assertEquals(id, taken.data)
        assertEquals(JobStatus.Acknowledged, after(list.activeJobsLiveData) { list.loadJobList() }.find(id)?.status)
        // Taking the job removes it from the broadcast list as well as adding it to the active
        // one.
        assertNull(after(list.broadcastedJobsLiveData) { list.loadBroadcastJobs() }.find(id))
    }

    /** The reminder alarms set for AlarmReceiver (WorkManager sets alarms of its own). */
    private fun alarms() = shadowOf(
        RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
    ).scheduledAlarms.filter { it.operation?.let { op -> shadowOf(op).savedIntent.component?.className } == AlarmReceiver::class.java.name }

    /**
     * Requires data to be non-null: a response without data fails the test with a
     * NullPointerException, while a missing id gives null.
     */
    private fun ViewModelResponse<List<NewJobListItem>>.find(id: Int) = data!!.firstOrNull { it.id == id }
}
