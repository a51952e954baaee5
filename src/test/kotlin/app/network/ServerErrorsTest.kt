/*
 * Drives a JobDetailViewModel, built by the signed-in factory, against StandIns.backend with a
 * freshly published job. Ending a job that never started must arrive as an ERROR result carrying a
 * retrofit HttpException with code 400, whose error body parses to a failed ServerErrorBody with a
 * message. Starting the same unacknowledged job comes back instead as SUCCESS whose data says
 * success false, and the job's status on the backend stays at 1.
 */
package app.network

import androidx.lifecycle.ViewModelProvider
import app.viewmodel.JobDetailViewModel
import com.google.gson.Gson
import com.zenlenix.hcs.entity.ServerErrorBody
import com.zenlenix.hcs.entity.Status
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.after
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/**
 * The two ways the server refuses a job call, as JobRepository hands them to the view model: an
 * HTTP error whose body the screens parse as ServerErrorBody, and a 200 whose CommonResponseEntity
 * says no.
 */
@RunWith(RobolectricTestRunner::class)
class ServerErrorsTest {

    private val backend = StandIns.backend
    private lateinit var factory: ViewModelProvider.Factory

    @Before
    fun signIn() {
        // Assigned before each test from Steps.signedInViewModels, which is why the field is
        // lateinit.
        factory = Steps.signedInViewModels()
    }

    @Test
    fun refusalsReachTheViewModelInTheFormsTheScreensRead() {
        val id = backend.publishJob("1001", """{"locationFrom":"Laem Chabang","locationTo":"Bangkok"}""")
        val detail = factory.create(JobDetailViewModel::class.java)

        val refused = after(detail.jobStatusResult) { detail.endJob(id) }
        assertEquals(Status.ERROR, refused.status)
        val http = refused.error as HttpException
        assertEquals(400, http.code())
        // An OkHttp error body can be read as a string only once, so it is parsed straight from
        // this single read.
        val body = Gson().fromJson(http.response()!!.errorBody()!!.string(), ServerErrorBody::class.java)
        assertFalse(body.success)
        assertEquals("The job has not started.", body.error!!.message)

        // A declined start is reported through jobUpdateResult, not jobStatusResult, so the
        // refusal sits in the data rather than in the status.
        val declined = after(detail.jobUpdateResult) { detail.startJob(id) }
        assertEquals(Status.SUCCESS, declined.status)
        assertFalse(declined.data!!.success)
        assertEquals("Please acknowledge the job before starting it.", declined.data!!.message)
        // The declined start left the job at the status it was published with.
        assertEquals(1, backend.job(id)["jobStatus"].asInt)
    }
}
