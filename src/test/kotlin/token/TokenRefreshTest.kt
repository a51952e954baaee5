/*
 * Signs the seeded driver in through the app's screens and has the backend expire the access
 * tokens it issued. It then loads a job's details through JobDetailViewModel and expects both a
 * success and changed stored credentials, which shows that the 401 led to a token renewal and a
 * repeated call.
 */
package token

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.JobDetailViewModel
import com.zenlenix.hcs.entity.Status
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {

    /** The server lets the access token expire: the call gets a 401, the tokens are renewed and the call repeated. */
    @Test
    fun anExpiredTokenIsRenewedAndTheCallRepeated() {
        val main = Steps.signIn()
        val tokens = main.getSharedPreferences("pref_credentials", Context.MODE_PRIVATE)
        // Copy of the credential preferences taken before expiry, to compare with their contents
        // at the end.
        val issued = tokens.all.toMap()
        StandIns.backend.expireAccessTokens()

        val detail = ViewModelProvider(main, main.viewModelFactory)[JobDetailViewModel::class.java]
        var status: Status? = null
        detail.jobDetailResult.observe(main) { status = it.status }
        detail.loadTripDetail(3001)
        Steps.waitUntil("the job's details") { status != null }
        assertEquals(Status.SUCCESS, status)
        assertNotEquals(issued, tokens.all.toMap())
    }
}
