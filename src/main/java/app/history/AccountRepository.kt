/*
 * Declares account operations that return RxJava Singles, each delivering one response or one
 * error to its subscriber; logout is the exception and returns nothing.
 */
package app.history

import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.SendPasswordResetCodeResponse
import com.zenlenix.hcs.entity.VerifyResetCodeResponse
import com.zenlenix.hcs.entity.request.PasswordRequestBody
import com.zenlenix.hcs.entity.request.PasswordResetCodeRequestBody
import io.reactivex.Single

/**
 * Account calls: logout, password reset by code, password and phone changes.
 * Implemented by app.repository.AuthRepository.
 */
interface AccountRepository {
    fun logout()
    fun verifyResetCode(userId: Int, tenantId: String, code: String): Single<VerifyResetCodeResponse>
    fun changePassword(requestBody: PasswordRequestBody): Single<CommonResponseEntity>
    fun changePhoneNumber(mobileNumberBody: String): Single<Any>
    fun requestPasswordResetCode(passwordResetCodeRequestBody: PasswordResetCodeRequestBody): Single<SendPasswordResetCodeResponse>
    /**
     * Like changePhoneNumber, checkUser takes the mobile number as one string.
     */
    fun checkUser(mobileNumberBody: String): Single<CommonResponseEntity>
}
