/*
 * Implements account operations by delegating to two network services and clearing local stores on
 * logout. Each call other than logout returns the service's Single unchanged, so the caller
 * subscribes and handles errors; the methods taking a plain string wrap the number in a
 * MobileNumberBody first.
 */
package app.repository

import android.util.Log
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.SendPasswordResetCodeResponse
import com.zenlenix.hcs.entity.VerifyResetCodeResponse
import com.zenlenix.hcs.entity.request.MobileNumberBody
import com.zenlenix.hcs.entity.request.PasswordRequestBody
import com.zenlenix.hcs.entity.request.PasswordResetCodeRequestBody
import com.zenlenix.hcs.entity.request.RequestVerificationCode
import com.zenlenix.hcs.retrofit.NewAPIService
import com.zenlenix.hcs.retrofit.RefreshTokenService
import app.network.LocalDataSource
import app.network.SecureStore
import app.network.UserPrefs
import io.reactivex.Single
import app.history.AccountRepository
import java.util.Locale
import javax.inject.Inject

class AuthRepository @Inject constructor(
    private val newAPIService: NewAPIService,
    private val refreshTokenService: RefreshTokenService,
    private val constantDataManager: LocalDataSource,
    private val userManager: UserPrefs,
    private val credentialsManager: SecureStore,
) : AccountRepository {

    /**
     * Credentials are cleared before the user session; both stores are emptied with no network
     * call.
     */
    override fun logout() {
        credentialsManager.clear()
        userManager.clearSession()
    }

    override fun verifyResetCode(
        userId: Int,
        tenantId: String,
        code: String
    ): Single<VerifyResetCodeResponse> {
        Log.e("Tenant", "Tenant Id: -> $tenantId")
        // The tenant id is passed separately from the body, which pairs the user id with the code.
        return refreshTokenService.verifyPasswordResetCode(
            tenantId,
            RequestVerificationCode(userId, code)
        )
    }

    override fun changePassword(requestBody: PasswordRequestBody): Single<CommonResponseEntity> {
        return newAPIService.changePassword(requestBody)
    }

    override fun changePhoneNumber(mobileNumberBody: String): Single<Any> {
        return newAPIService.changePhoneNumber(MobileNumberBody(mobileNumberBody))
    }

    override fun requestPasswordResetCode(passwordResetCodeRequestBody: PasswordResetCodeRequestBody): Single<SendPasswordResetCodeResponse> {
        // The device's default locale language code, such as en, is sent along with the request.
        val language = Locale.getDefault().language
        return refreshTokenService.requestPasswordResetCode(
            passwordResetCodeRequestBody, language
        )
    }

    /**
     * Like changePhoneNumber, the raw number string is wrapped before sending.
     */
    override fun checkUser(mobileNumberBody: String): Single<CommonResponseEntity> {
        return newAPIService.checkUser(MobileNumberBody(mobileNumberBody))
    }
}
