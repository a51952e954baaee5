/*
 * Declares Retrofit endpoints for password changes, phone number update and account deletion, each
 * sending the UI language in the q query parameter. Every method returns a cold RxJava Single, so
 * no request goes out until it is subscribed, and each new subscription sends it again.
 */
package com.zenlenix.hcs.retrofit

import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.request.ChangePasswordBody
import com.zenlenix.hcs.entity.request.PhoneNumberBody
import com.zenlenix.hcs.entity.request.ResetPasswordBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthenticationService {
    @POST("Password/reset")
    fun changePassword(
        @Body passwordRequestBody: ChangePasswordBody,
        @Query("q") language: String
    ): Single<CommonResponseEntity>


    @POST("Password/change-password")
    fun resetCurrentDriverPassword(
        @Body passwordRequestBody: ResetPasswordBody,
        @Query("q") language: String
    ): Single<CommonResponseEntity>


    /**
     * Returns an untyped Single, so callers get no parsed response model.
     */
    @POST("Driver/update-mobile-number")
    fun updatePhoneNumber(
        @Body phoneNumberBody: PhoneNumberBody,
        @Query("q") language: String
    ): Single<Any>

    @POST("Driver/delete-account")
    fun deleteAccount(
        @Query("q") language: String
    ): Single<Any>

}
