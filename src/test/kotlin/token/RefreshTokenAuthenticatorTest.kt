package token

import app.viewmodel.JobDetailViewModel
import com.google.gson.Gson
import com.zenlenix.hcs.entity.ServerErrorBody
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.after
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/**
 * When the refresh itself is refused, the authenticator gives up and the caller gets the 401 of
 * its own call (not the refresh call's error, and no endless retry).
 */
@RunWith(RobolectricTestRunner::class)
class RefreshTokenAuthenticatorTest {

    private val backend = StandIns.backend

    @Test
    fun aRefusedRefreshLeavesTheCallersOwn401() {
        val factory = Steps.signedInViewModels()
        // The server forgets every token it issued: the access token and its refresh token both fail.
        backend.reset()

        val detail = factory.create(JobDetailViewModel::class.java)
        val error = after(detail.jobDetailResult) { detail.loadTripDetail(3001) }.error as HttpException
        assertEquals(401, error.code())
        val body = Gson().fromJson(error.response()!!.errorBody()!!.string(), ServerErrorBody::class.java)
        assertEquals("Unknown access token.", body.error!!.details)
    }
}
