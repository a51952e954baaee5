/*
 * Declares Retrofit endpoints for FAQ sections, legal texts and feedback, each taking the language
 * as q. This getLegals uses a different path and query name from NewAPIService.getLegals, though
 * both parse LegalResponseEntity.
 */
package com.zenlenix.hcs.retrofit

import com.zenlenix.hcs.entity.FaqSectionResponseEntity
import com.zenlenix.hcs.entity.LegalResponseEntity
import com.zenlenix.hcs.entity.request.FeedbackBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SupportService {

    @GET("Support/frequently-asked-questions")
    fun getFaqsSections(@Query("q") language: String): Single<FaqSectionResponseEntity>


    @GET("Support/legals")
    fun getLegals(@Query("q") language: String): Single<LegalResponseEntity>


    @POST("Feedback/send")
    fun sendFeedback(
        @Body feedbackBody: FeedbackBody,
        @Query("q") language: String
    ): Single<Any>
}
