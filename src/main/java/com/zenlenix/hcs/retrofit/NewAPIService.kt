/*
 * Declares the main Retrofit API for the driver app: sign-in, job lifecycle, shift, profile,
 * container and seal updates, trailer and prime mover assignment, GPS upload, attachments, history
 * and app settings. Paths are relative, so they resolve against the base URL of the Retrofit
 * instance that creates this interface; the one absolute URL further down is the exception. Most
 * methods return a cold RxJava Single that sends its request on each subscription. Two return
 * Observable, and sign-in returns a plain Call that the caller must execute or enqueue. Several
 * names are overloaded, and the Kotlin argument types pick the endpoint.
 */
package com.zenlenix.hcs.retrofit

import com.zenlenix.hcs.entity.AttachmentListEntity
import com.zenlenix.hcs.entity.ChangePasswordRequest
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.ContainerInfoResponse
import com.zenlenix.hcs.entity.ContainerResponseEntity
import com.zenlenix.hcs.entity.ContainerTypeList
import com.zenlenix.hcs.entity.EPODRequestBody
import com.zenlenix.hcs.entity.EpodEntity
import com.zenlenix.hcs.entity.JobDetailEntity
import com.zenlenix.hcs.entity.JobDoneEntity
import com.zenlenix.hcs.entity.LegalResponseEntity
import com.zenlenix.hcs.entity.MonthlyHistoryResponse
import com.zenlenix.hcs.entity.NewDriverProfileResponseEntity
import com.zenlenix.hcs.entity.NewJobListEntiy
import com.zenlenix.hcs.entity.NewUpdateShiftResponse
import com.zenlenix.hcs.entity.PasswordReqEntity
import com.zenlenix.hcs.entity.PhoneCodeEntity
import com.zenlenix.hcs.entity.ReleasedAppVersionCode
import com.zenlenix.hcs.entity.ServiceItems
import com.zenlenix.hcs.entity.SetPasswordRequestBody
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.entity.TripFormsResponseEntity
import com.zenlenix.hcs.entity.UpdateContainersBody
import com.zenlenix.hcs.entity.UpdateProfileResponse
import com.zenlenix.hcs.entity.request.AttachmentResponse
import com.zenlenix.hcs.entity.request.EpodBody
import com.zenlenix.hcs.entity.request.JobContainerRequestBody
import com.zenlenix.hcs.entity.request.JobRequestBody
import com.zenlenix.hcs.entity.request.JobSealRequestBody
import com.zenlenix.hcs.entity.request.JobTrailerRequestBody
import com.zenlenix.hcs.entity.request.LocationBody
import com.zenlenix.hcs.entity.request.LogContainerVoiceInputBody
import com.zenlenix.hcs.entity.request.LoginEntity
import com.zenlenix.hcs.entity.request.LoginRequestBody
import com.zenlenix.hcs.entity.request.MobileNumberBody
import com.zenlenix.hcs.entity.request.NewPhoneNumberBody
import com.zenlenix.hcs.entity.request.NewUpdateShiftBody
import com.zenlenix.hcs.entity.request.PasswordRequestBody
import com.zenlenix.hcs.entity.request.ServiceReqBody
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

interface NewAPIService {
    /**
     * This is the only method returning a Retrofit Call instead of an Rx type, so it runs through
     * execute or enqueue and does not plug straight into an Rx chain. The language goes in the
     * culture query parameter.
     */
    @POST("TokenAuth/Authenticate")
    fun signin(
        @Body userLogin: LoginRequestBody,
        @Query("culture") language: String
    ): Call<LoginEntity>

    /**
     * StartJob, EndJob, UpdateJobLocationStatus and Acknowledge all take the same JobRequestBody.
     * Only StartJob parses its reply into CommonResponseEntity; the others return an untyped
     * Single.
     */
    @POST("services/dms-mobile-api/JobApiService/StartJob")
    fun startJob(@Body body: JobRequestBody): Single<CommonResponseEntity>

    @POST("services/dms-mobile-api/JobApiService/EndJob")
    fun endJob(@Body body: JobRequestBody): Single<Any>

    @GET("services/dms-mobile-api/JobApiService/Jobs")
    fun getJobsList(): Single<NewJobListEntiy>

    /**
     * jobId is appended as a query string, e.g. getJob(42) requests Job?jobId=42.
     */
    @GET("services/dms-mobile-api/JobApiService/Job")
    fun getJob(@Query("jobId") jobId: Int): Single<JobDetailEntity>

    @POST("services/dms-mobile-api/DriverApiService/Shift")
    fun newUpdateShift(@Body body: NewUpdateShiftBody): Single<NewUpdateShiftResponse>

    @GET("services/dms-mobile-api/HistoryApiService/GetDoneTripsForCurrentShift")
    fun jobDone(): Single<JobDoneEntity>

    /**
     * checkCurrentUserOrNot and checkUser post to the same CheckUser path and differ only in the
     * body type serialized, NewPhoneNumberBody or MobileNumberBody.
     */
    @POST("services/dms-mobile-api/ProfileApiService/CheckUser")
    fun checkCurrentUserOrNot(
        @Body newPhoneNumberBody: NewPhoneNumberBody
    ): Single<CommonResponseEntity>

    @POST("services/dms-mobile-api/ProfileApiService/CheckUser")
    fun checkUser(
        @Body newPhoneNumberBody: MobileNumberBody
    ): Single<CommonResponseEntity>

    @POST("services/dms-mobile-api/ProfileApiService/UpdatePhoneNumber")
    fun changePhoneNumber(
        @Body changePhoneNo: MobileNumberBody
    ): Single<Any>

    /**
     * The annotation gives the part no name, so the MultipartBody.Part passed in must carry its
     * own form-data name and file name.
     */
    @Multipart
    @POST("services/dms-mobile-api/ProfileApiService/UpdatePicture")
    fun updateProfilePicture(@Part imagePart: MultipartBody.Part): Single<UpdateProfileResponse>

    /**
     * Both changePassword overloads post to the same ChangeUserPassword path. The compile-time
     * type of the argument chooses which body class is serialized.
     */
    @POST("services/dms-mobile-api/ProfileApiService/ChangeUserPassword")
    fun changePassword(@Body changePassword: ChangePasswordRequest): Single<CommonResponseEntity>

    @POST("services/dms-mobile-api/ProfileApiService/ChangeUserPassword")
    fun changePassword(@Body changePassword: PasswordRequestBody): Single<CommonResponseEntity>


    /**
     * The profile is fetched with a POST rather than a GET, and the language is sent as culture.
     */
    @POST("services/dms-mobile-api/DriverApiService/Profile")
    fun getProfile(@Query("culture") language: String): Single<NewDriverProfileResponseEntity>

    /**
     * forceUpdate is nullable, and Retrofit leaves out a query parameter whose value is null. So
     * updatePrimeMover("PM1", null) sends only ?primeMoverNumber=PM1.
     */
    @PUT("services/dms-mobile-api/PrimeMoverApiService/UpdateAssignedPrimeMoverNumber")
    fun updatePrimeMover(
        @Query("primeMoverNumber") number: String,
        @Query("forceUpdate") status: Boolean?,
    ): Single<CommonResponseEntity>

    /**
     * Both the trailer number and forceUpdate may be null and are then omitted from the query.
     * This overload PUTs query parameters, while the later updateTrailerNumber overload posts a
     * JobTrailerRequestBody to a different path.
     */
    @PUT("services/dms-mobile-api/TrailerApiService/UpdateAssignedTrailerNumber")
    fun updateTrailerNumber(
        @Query("trailerNumber") number: String?,
        @Query("forceUpdate") status: Boolean?,
    ): Single<CommonResponseEntity>


    /**
     * Posts to the same ResetPasswordAndReturnToken path as RefreshTokenService.forgotPassword,
     * but without the tenant header. Both parse a LoginEntity.
     */
    @POST("TokenAuth/ResetPasswordAndReturnToken")
    fun setPassword(
        @Body resetRequestBody: SetPasswordRequestBody,
        @Query("culture") language: String
    ): Single<LoginEntity>

    @GET("services/dms-mobile-api/JobApiService/GetContainerList")
    fun containerSuggestions(
        @Query("jobId") id: Int
    ): Single<ContainerResponseEntity>

    /**
     * isDoubleMount is sent as true or false in the query alongside jobId.
     */
    @GET("services/dms-mobile-api/JobApiService/GetContainerTypeAndSizeListForExportTripCard")
    fun getContainerTypeList(
        @Query("jobId") jobId: Int,
        @Query("isDoubleMount") isDoubleMount: Boolean,
    ): Single<ContainerTypeList>

    @POST("services/dms-mobile-api/LocationApiService/SendGps")
    fun sendGPS(
        @Body params: LocationBody
    ): Single<CommonResponseEntity>

    /**
     * Container number and seal number updates use separate endpoints and body types, and neither
     * reply is parsed into a model.
     */
    @POST("services/dms-mobile-api/JobApiService/UpdateContainerContainerNumber")
    fun updateContainerNumber(
        @Body containerRequestBody: JobContainerRequestBody
    ): Single<Any>

    @POST("services/dms-mobile-api/JobApiService/UpdateContainerSealNumber")
    fun updateSealNumber(
        @Body containerRequestBody: JobSealRequestBody
    ): Single<Any>

    /**
     * Trailer and prime mover suggestions both pass the typed text as SearchTerm. Prime mover
     * suggestions come back as a bare list of strings, while trailers use a wrapper entity.
     */
    @GET("services/dms-mobile-api/TrailerApiService/GetTrailerNumberSuggestions")
    fun trailerSuggestions(
        @Query("SearchTerm") trailerNo: String
    ): Single<TrailerResponseEntity>

    @GET("services/dms-mobile-api/PrimeMoverApiService/GetPrimeMoverNumberSuggestions")
    fun getPrimeMoverSuggestions(
        @Query("SearchTerm") primeMoverNo: String
    ): Single<List<String>>

    @POST("services/dms-mobile-api/DriverServices/SendServiceRequest")
    fun submitServiceRequest(@Body serviceBody: ServiceReqBody): Single<Any>

    @GET("services/dms-mobile-api/ConstantApiService/PhoneCountryCodes")
    fun getPhoneCountryCodes(): Single<List<PhoneCodeEntity>>

    @GET("services/dms-mobile-api/DriverServices/GetAllServices")
    fun getAllServices(): Single<List<ServiceItems>>

    /**
     * These two return Observable rather than Single. With Retrofit's RxJava adapter, each still
     * emits one response and then completes.
     */
    @POST("services/dms-mobile-api/JobApiService/UpdateJobDetail")
    fun updateJobDetailValue(@Body jobDetailBody: UpdateContainersBody): Observable<CommonResponseEntity>

    @POST("services/dms-mobile-api/JobApiService/SaveVoiceInputContainerLog")
    fun logVoiceInputContainer(@Body body: LogContainerVoiceInputBody): Observable<CommonResponseEntity>

    @GET("services/dms-mobile-api/JobApiService/GetJobAttachments")
    fun getJobAttachments(@Query("jobId") jobId: Int): Single<AttachmentListEntity>

    /**
     * Takes a raw RequestBody, so the caller builds the full body and its content type itself.
     * RefreshTokenService has a multipart variant of the same path with named parts.
     */
    @POST("services/dms-mobile-api/JobApiService/AddJobAttachments")
    fun addJobAttachment(@retrofit2.http.Body body: RequestBody): Single<AttachmentResponse>

    /**
     * EPOD attachments go to a different service path and are serialized from EPODRequestBody, yet
     * they share the AttachmentResponse reply type.
     */
    @POST("services/dms-mobile-api/AttachmentApiService/AddEpodAttachments")
    fun addEpodAttachment(@retrofit2.http.Body body: EPODRequestBody): Single<AttachmentResponse>

    @GET("services/dms-mobile-api/SupportApiService/Legals")
    fun getLegals(@Query("culture") language: String): Single<LegalResponseEntity>

    /**
     * Two calls share the PasswordComplexity path, and the second adds tenantId as a query
     * parameter. For example, getPasswordComplexityByTenantId(3) sends ?tenantId=3.
     */
    @GET("services/dms-mobile-api/ConstantApiService/PasswordComplexity")
    fun getPasswordComplexity(): Single<PasswordReqEntity>

    @GET("services/dms-mobile-api/ConstantApiService/PasswordComplexity")
    fun getPasswordComplexityByTenantId(@Query("tenantId") id: Int): Single<PasswordReqEntity>

    @GET("services/dms-mobile-api/JobApiService/GetContainerTypeAndSizeByContainerNumber")
    fun getContainerInfoByContainerNo(
        @Query("containerNumber") containerNumber: String,
    ): Single<ContainerInfoResponse>

    @GET("services/dms-mobile-api/SupportApiService/GetAllAppReleasesSettings")
    fun getReleasedAppVersionCode(): Single<ReleasedAppVersionCode>

    /**
     * Year, Month and Day are sent as separate integer query parameters with capitalized names.
     * The monthly variant drops Day and returns a different response type.
     */
    @GET("services/dms-mobile-api/HistoryApiService/RecordsForDate")
    fun historyRecordsDaily(@Query("Year") year:Int,@Query("Month") month:Int,
                            @Query("Day") day:Int): Single<TripFormsResponseEntity>

    @GET("services/dms-mobile-api/HistoryApiService/RecordsForMonthly")
    fun historyRecordsMonthly(@Query("Year") year:Int,@Query("Month") month:Int): Single<MonthlyHistoryResponse>

    /**
     * The path here is an absolute URL, which Retrofit uses in place of the base URL for this
     * call. The language goes in q, not culture.
     */
    @POST("https://epod-container-app.example/createpdf")
    fun getEpodUrl(@Body body: EpodBody?,
                          @Query("q") language: String): Single<EpodEntity>

    @POST("services/dms-mobile-api/JobApiService/UpdateJobLocationStatus")
    fun updateJobLocationStatus(@Body jobBody: JobRequestBody): Single<Any>

    /**
     * This updateTrailerNumber overload posts a JobTrailerRequestBody to AssignTrailer, while the
     * other overload PUTs query parameters to UpdateAssignedTrailerNumber. The argument types
     * choose between them.
     */
    @POST("services/dms-mobile-api/JobApiService/AssignTrailer")
    fun updateTrailerNumber(
        @Body trailerRequest: JobTrailerRequestBody
    ): Single<Any>

    @POST("services/dms-mobile-api/JobApiService/Acknowledge")
    fun acknowledgeJob(@Body jobRequestBody: JobRequestBody): Single<Any>

    /**
     * Sends a DELETE with both identifiers in the query, e.g. deleteJobAttachment(12, "f1")
     * requests DeleteJobAttachment?jobId=12&fileId=f1.
     */
    @DELETE("services/dms-mobile-api/JobApiService/DeleteJobAttachment")
    fun deleteJobAttachment(
        @Query("jobId") jobId: Int,
        @Query("fileId") fileId: String,
    ): Single<CommonResponseEntity>
}
