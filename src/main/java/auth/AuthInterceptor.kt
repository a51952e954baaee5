package auth

import app.network.SecureStore
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored access token as a bearer token on every authenticated call. SignInManager
 * stores the access token through setIv, so it is read back from iv.
 */
class AuthInterceptor @Inject constructor(private val credentialsManager: SecureStore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = credentialsManager.iv
        val request = if (accessToken.isNullOrBlank()) chain.request()
        else chain.request().newBuilder().header("Authorization", "Bearer $accessToken").build()
        return chain.proceed(request)
    }
}
