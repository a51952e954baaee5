package token

import app.network.SecureStore
import app.network.UserPrefs
import com.zenlenix.hcs.retrofit.RefreshTokenService
import javax.inject.Inject
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * On a 401 from an authenticated call, gets a new token pair through RefreshTokenService (which
 * runs on the unauthenticated client), stores it the way SignInManager.saveToken does (access
 * token through setIv, refresh token through setKey) and repeats the request once with the new
 * access token. Without a stored refresh token or driver profile, or when the refresh fails, it
 * gives up and the 401 reaches the caller.
 */
class RefreshTokenAuthenticator @Inject constructor(
    private val refreshTokenService: RefreshTokenService,
    private val credentialsManager: SecureStore,
    private val userManager: UserPrefs
) : Authenticator {

    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        // A request that already carried a refreshed token and still got 401 is not retried.
        if (response.priorResponse != null) return null
        val sentToken = response.request.header("Authorization")
        val storedToken = credentialsManager.iv
        // Another call refreshed the token meanwhile: repeat with the stored one.
        if (storedToken != null && sentToken != null && sentToken != "Bearer $storedToken") {
            return withToken(response.request, storedToken)
        }
        val refreshToken = credentialsManager.key ?: return null
        val tenantId = userManager.getDriverProfile()?.companyId ?: return null
        return try {
            val tokens = refreshTokenService.newRefreshToken(tenantId, refreshToken).blockingGet().result
            credentialsManager.setIv(tokens.accessToken)
            credentialsManager.setKey(tokens.refreshToken)
            withToken(response.request, tokens.accessToken)
        } catch (e: Exception) {
            null
        }
    }

    private fun withToken(request: Request, accessToken: String): Request =
        request.newBuilder().header("Authorization", "Bearer $accessToken").build()
}
