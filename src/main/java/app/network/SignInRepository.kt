/*
 * Issues the sign-in, profile and password calls against two services: the main API service for
 * most requests and the refresh-token service for the tenant-specific password reset. signIn
 * returns an unexecuted Retrofit Call, so the caller decides when and how to run it, and every
 * other method returns an RxJava Single. Requests that carry a language send the device locale's
 * language code, except the default-tenant reset.
 */
package app.network

import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.NewDriverProfileResponseEntity
import com.zenlenix.hcs.entity.PasswordReqEntity
import com.zenlenix.hcs.entity.SetPasswordRequestBody
import com.zenlenix.hcs.entity.request.LoginEntity
import com.zenlenix.hcs.entity.request.LoginRequestBody
import com.zenlenix.hcs.entity.request.TokenSuccessEntity
import com.zenlenix.hcs.retrofit.NewAPIService
import com.zenlenix.hcs.retrofit.RefreshTokenService
import io.reactivex.Single
import retrofit2.Call
import java.util.Locale
import javax.inject.Inject

class SignInRepository @Inject constructor(
    private var refreshTokenService: RefreshTokenService,
    private var newAPIService: NewAPIService
) {
    /**
     * The Call is only built here; nothing is sent until the caller runs execute or enqueue on it.
     */
    fun signIn(loginRequestBody: LoginRequestBody): Call<LoginEntity> {
        val language = Locale.getDefault().language
        return newAPIService.signin(loginRequestBody, language)
    }

    fun fetchProfile(): Single<NewDriverProfileEntity> {
        return newAPIService.getProfile(Locale.getDefault().language)
            .map(::extractDriverInfo)
    }

    fun fetchPasswordComplexity(): Single<PasswordReqEntity> {
        return newAPIService.getPasswordComplexity()
    }

    fun fetchPasswordComplexityForTenant(tenantId: Int): Single<PasswordReqEntity> {
        return newAPIService.getPasswordComplexityByTenantId(tenantId)
    }

    /**
     * tenantId is a String here, passed as the first argument of forgotPassword, while the
     * complexity lookup takes an Int.
     */
    fun resetPassword(tenantId: String, userId: Int, resetPasswordCode: String, resetPassword: String): Single<TokenSuccessEntity> {
        val body = SetPasswordRequestBody(userId, resetPasswordCode, resetPassword)
        return refreshTokenService.forgotPassword(
            tenantId,
            body,
            Locale.getDefault().language
        ).map(::extractToken)
    }

    fun resetPasswordDefaultTenant(userId: Int, resetPasswordCode: String, resetPassword: String): Single<TokenSuccessEntity> {
        val body = SetPasswordRequestBody(userId, resetPasswordCode, resetPassword)
        // Passes the fixed code TH where the other calls pass the device language.
        return newAPIService.setPassword(
            body,
            "TH"
        ).map(::extractLoginToken)
    }

    /**
     * The !! throws when result is null; inside map, RxJava delivers that to the subscriber as an
     * error instead of a value.
     */
    private fun extractToken(entity: LoginEntity): TokenSuccessEntity =
        entity.result!!

    private fun extractDriverInfo(response: NewDriverProfileResponseEntity): NewDriverProfileEntity =
        response.driverInfo

    /**
     * Same unwrapping as extractToken, used for the default-tenant reset.
     */
    private fun extractLoginToken(response: LoginEntity): TokenSuccessEntity =
        response.result!!
}
