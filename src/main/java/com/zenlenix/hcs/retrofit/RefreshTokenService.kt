/*
 * Declares Retrofit endpoints for token refresh, sending and verifying a password reset code,
 * setting a new password, and multipart job attachment upload. Several calls set the tenant header
 * per call, passing it as an Int in one place and a String in others; Retrofit sends either as
 * text. Each method returns its own cold Single, so the caller links these calls together.
 */
package com.zenlenix.hcs.retrofit

import com.zenlenix.hcs.entity.RefreshTokenEntity
import com.zenlenix.hcs.entity.SendPasswordResetCodeResponse
import com.zenlenix.hcs.entity.SetPasswordRequestBody
import com.zenlenix.hcs.entity.VerifyResetCodeResponse
import com.zenlenix.hcs.entity.request.AttachmentResponse
import com.zenlenix.hcs.entity.request.LoginEntity
import com.zenlenix.hcs.entity.request.PasswordResetCodeRequestBody
import com.zenlenix.hcs.entity.request.RequestVerificationCode
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Query

interface RefreshTokenService {
    /**
     * The refresh token travels as a query parameter, not in a body.
     */
    @POST("TokenAuth/RefreshToken")
    fun newRefreshToken(
        @Header("Abp.TenantId") tenantId: Int,
        @Query("refreshToken") token: String
    ): Single<RefreshTokenEntity>

    @POST("TokenAuth/ResetPasswordAndReturnToken")
    fun forgotPassword(
        @Header("Abp.TenantId") tenantId: String,
        @Body body: SetPasswordRequestBody,
        @Query("culture") language: String
    ): Single<LoginEntity>

    /**
     * Unlike the neighbouring reset calls, this one sets no tenant header and passes the language
     * as culture.
     */
    @POST("services/dms-mobile-api/ProfileApiService/SendPasswordResetCode")
    fun requestPasswordResetCode(
        @Body body: PasswordResetCodeRequestBody,
        @Query("culture") language: String
    ): Single<SendPasswordResetCodeResponse>

    @POST("services/dms-mobile-api/ProfileApiService/VerifyResetCode")
    fun verifyPasswordResetCode(
        @Header("Abp.TenantId") tenantId: String,
        @Body body: RequestVerificationCode
    ): Single<VerifyResetCodeResponse>

    @Multipart
    @POST("services/dms-mobile-api/JobApiService/AddJobAttachments")
    fun addJobAttachment(
        @retrofit2.http.Part("JobId") jobId: RequestBody,
        @retrofit2.http.Part("FileId") fileId: RequestBody,
        @retrofit2.http.Part("FileSqeuence") fileSequence: RequestBody,
        @retrofit2.http.Part image: MultipartBody.Part,
    ): Single<AttachmentResponse>
}
