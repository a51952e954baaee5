/*
 * Wraps the REST service calls for jobs, containers, trailers, attachments and the driver profile,
 * and returns RxJava streams that callers subscribe to. Most methods just build a request body
 * from their arguments and hand back the service's stream. A few map the response, either
 * unwrapping one field or passing job entities through the injected mapper into UI items.
 * updateShift also writes the shift state back to the stored preferences once the call succeeds.
 * Attachment uploads share a pending list and one upload listener through the companion object, so
 * every instance reports progress to the listener registered last.
 */
package app.network

import android.util.Log
import com.google.gson.Gson
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.AttachmentListEntity
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.ContainerInfoResponse
import com.zenlenix.hcs.entity.ContainerResponseEntity
import com.zenlenix.hcs.entity.ContainerTypeList
import com.zenlenix.hcs.entity.JobDetailEntity
import com.zenlenix.hcs.entity.JobDoneEntity
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.NewDriverProfileResponseEntity
import com.zenlenix.hcs.entity.NewJobListEntiy
import com.zenlenix.hcs.entity.NewUpdateShiftResponse
import com.zenlenix.hcs.entity.ReleasedAppVersionCode
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.entity.UpdateContainersBody
import com.zenlenix.hcs.entity.request.AttachmentResponse
import com.zenlenix.hcs.entity.request.JobAttachmentRequest
import com.zenlenix.hcs.entity.request.JobContainerRequestBody
import com.zenlenix.hcs.entity.request.JobRequestBody
import com.zenlenix.hcs.entity.request.JobSealRequestBody
import com.zenlenix.hcs.entity.request.JobTrailerRequestBody
import com.zenlenix.hcs.entity.request.LogContainerVoiceInputBody
import com.zenlenix.hcs.entity.request.NewUpdateShiftBody
import com.zenlenix.hcs.retrofit.NewAPIService
import com.zenlenix.hcs.ui.model.NewJobListItem
import com.zenlenix.hcs.ui.model.mapper.NewJobListItemMapper
import net.zallario.UploadProgressRequestBody
import io.reactivex.Single
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.Locale
import javax.inject.Inject

class JobRepository @Inject constructor(
    private var newAPIService: NewAPIService,
    private var userManager: UserPrefs,
    private var signInNetManager: SignInRepository,
    private val jobListItemMapper: NewJobListItemMapper
) {
    /**
     * These live in the companion rather than on the instance, so the listener and the pending
     * list are shared by every JobRepository the injector creates.
     */
    companion object {
        private var uploadListener: UploadListener? = null
        /**
         * Gains one entry per uploadAttachment call, keyed by fileId; outside code can read and
         * edit the list, but only this class can assign a new one.
         */
        var pendingAttachments = arrayListOf<JobAttachmentRequest>()
            private set

        /**
         * Replaces any earlier listener, since the companion holds only one.
         */
        fun registerUploadListener(uploadListener: UploadListener) {
            this.uploadListener = uploadListener
        }
    }

    /**
     * Sends the requested shift state; local state changes only on a successful response, and the
     * response body itself is not read.
     */
    fun updateShift(updateValue: Boolean): Single<NewUpdateShiftResponse> {
        val body = NewUpdateShiftBody(updateValue)
        // Stores the shift state and vehicle numbers locally once the request succeeds
        return newAPIService.newUpdateShift(body)
            .doOnSuccess { response ->
                val driverInfo = userManager.getDriverProfile()!!
                // The !! throws if no profile is stored; because it is thrown inside doOnSuccess,
                // RxJava passes it to the subscriber as an error even though the server accepted
                // the change.
                driverInfo.isOnShift = updateValue
                userManager.setDriverProfile(driverInfo)
                // The vehicle numbers saved here come from the stored profile, not from the
                // response, and setPrimeMover receives the profile's trailerNo.
                userManager.setPrimeMoverNo(driverInfo.primeMoverNo)
                userManager.setPrimeMover(driverInfo.trailerNo)
            }
    }

    fun updateContainerNumber(
        jobId: Int,
        containerId: Int,
        containerNumber: String
    ): Single<Any> {
        val body = JobContainerRequestBody(jobId, containerId, containerNumber)
        return newAPIService.updateContainerNumber(body)
    }

    fun updateContainerDetails(
        jobId: Int,
        isDouble: Boolean,
        containerType1: Int,
        containerNo1: String?,
        containerType2: Int,
        containerNo2: String?,
        trailerNo1: String?,
        trailerNo2: String?,
        sealNo1: String?,
        sealNo2: String?,
        tareWeight1: Int,
        tareWeight2: Int,
        isContainer1SuggestionFound: Boolean?,
        isContainer2SuggestionFound: Boolean?,
        containerContentType1: Int?,
        containerContentType2: Int?
    ): Observable<CommonResponseEntity> {
        // Arguments are positional, so their order must match the UpdateContainersBody
        // constructor, with each pair giving the first container's value before the second's.
        val body = UpdateContainersBody(
            jobId, isDouble, containerType1, containerNo1, containerType2, containerNo2,
            trailerNo1, trailerNo2, sealNo1, sealNo2, tareWeight1, tareWeight2, isContainer1SuggestionFound, isContainer2SuggestionFound, containerContentType1, containerContentType2
        )
        // Serialises the whole body with Gson on every call, only for the debug log.
        Log.d("UpdateContainer", "body: ${Gson().toJson(body)}")
        return newAPIService.updateJobDetailValue(body)
    }

    fun updateSealNumber(
        jobId: Int,
        containerId: Int,
        sealNumber: String
    ): Single<Any> {
        val body = JobSealRequestBody(jobId, containerId, sealNumber)
        return newAPIService.updateSealNumber(body)
    }

    /**
     * Builds a multipart form with the job id, file id, sequence and image file, registers a
     * pending attachment, and returns the upload stream with a progress hook attached.
     */
    fun uploadAttachment(
        jobId: Int,
        fileId: String,
        fileSequence: Int,
        file: File
    ): Single<AttachmentResponse> {

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Numbers go out as text form fields; for example, jobId 42 is sent as the string 42.
        builder.addFormDataPart("jobId", "$jobId")
        builder.addFormDataPart("fileId", fileId)
        builder.addFormDataPart("fileSqeuence", "$fileSequence")
        builder
            .addFormDataPart(
                "file",
                file.name,
                file.asRequestBody("image/*".toMediaTypeOrNull())
            )

        // The entry is added before any request is made, even if the returned Single is never
        // subscribed, so that the progress callback below can find it by fileId.
        pendingAttachments.add(
            JobAttachmentRequest(
                false, fileId,
                file.absolutePath, 0, jobId
            )
        )

        // Records the progress on the pending attachment and forwards it to the listener
        val onProgress: (index: Int) -> Unit = {
            pendingAttachments.single { pa -> pa.fileId == fileId }
                .apply {
                    // The lookup uses single, so it throws if no entry or more than one entry has
                    // this fileId; after two uploads with the same fileId, every later progress
                    // callback throws. The value received is stored as the progress percent,
                    // whatever the parameter is called.
                    this.progressPercent = it
                }

            uploadListener?.onProgress(it, fileId)
        }

         // The wrapper, not the raw multipart body, is what gets sent, so the wrapper is what
         // receives the progress callback.
         val requestBody = UploadProgressRequestBody(builder.build(), onProgress)

        return newAPIService.addJobAttachment(requestBody)
    }

    fun getProfile(): Single<NewDriverProfileEntity> {
        // Sends the device's language code, for example en on an English locale, and unwraps
        // driverInfo from the response.
        return newAPIService.getProfile(Locale.getDefault().language)
            .map(::extractDriverInfo)
    }

    private fun extractDriverInfo(response: NewDriverProfileResponseEntity): NewDriverProfileEntity =
        response.driverInfo

    /**
     * isDoubleMount defaults to false, so a caller can pass just the job id.
     */
    fun getContainerTypes(jobId: Int, isDoubleMount : Boolean = false): Single<ContainerTypeList> {
        return newAPIService.getContainerTypeList(jobId, isDoubleMount)
    }

    fun getJobAttachments(jobId: Int): Single<List<AttachmentEntity>> {
        return newAPIService.getJobAttachments(jobId).map(::extractAttachments)
    }

    private fun extractAttachments(response: AttachmentListEntity): List<AttachmentEntity> =
        response.jobAttachments

    /**
     * Unwraps the one job from the detail response and maps it into the list item shape the UI
     * uses; getJobs does the same for the whole list.
     */
    fun getJob(jobId: Int): Single<NewJobListItem> =
        newAPIService.getJob(jobId).map(::mapJobDetail)

    private fun mapJobDetail(entity: JobDetailEntity): NewJobListItem =
        jobListItemMapper.map(entity.job)

    fun getJobs(): Single<List<NewJobListItem>> =
        newAPIService.getJobsList().map(::mapJobList)

    private fun mapJobList(entity: NewJobListEntiy): List<NewJobListItem> =
        jobListItemMapper.map(entity.jobs)

    fun getReleasedAppVersion(): Single<ReleasedAppVersionCode> {
        return newAPIService.getReleasedAppVersionCode()
    }

    fun deleteAttachment(jobId: Int, attachmentId: String): Single<CommonResponseEntity> {
        return newAPIService.deleteJobAttachment(jobId, attachmentId)
    }

    /**
     * startJob, endJob, updateJobLocation and acknowledgeJob send the same body, holding only the
     * job id, and only startJob has a typed response.
     */
    fun startJob(jobId: Int): Single<CommonResponseEntity> {
        return newAPIService.startJob(JobRequestBody(jobId))
    }

    fun endJob(jobId: Int): Single<Any> {
        return newAPIService.endJob(JobRequestBody(jobId))
    }

    fun updateJobLocation(jobId: Int): Single<Any> {
        return newAPIService.updateJobLocationStatus(JobRequestBody(jobId))
    }

    fun acknowledgeJob(jobId: Int): Single<Any> {
        return newAPIService.acknowledgeJob(JobRequestBody(jobId))
    }

    fun logVoiceInput(inputBody: LogContainerVoiceInputBody): Observable<CommonResponseEntity> {
        return newAPIService.logVoiceInputContainer(inputBody)
    }

    fun searchTrailers(searchWords: String): Single<TrailerResponseEntity> {
        return newAPIService.trailerSuggestions(searchWords)
    }

    fun updateTrailerNumber(
        jobId: Int,
        trailerNumber: String
    ): Single<Any> {
        val body = JobTrailerRequestBody(jobId, trailerNumber)
        return newAPIService.updateTrailerNumber(body)
    }

    fun getContainerSuggestions(jobId: Int): Single<ContainerResponseEntity> {
        return newAPIService.containerSuggestions(jobId)
    }

    fun getContainerInfo(containerNumber: String): Single<ContainerInfoResponse> {
        return newAPIService.getContainerInfoByContainerNo(containerNumber)
    }

    fun markJobDone(): Single<JobDoneEntity> {
        return newAPIService.jobDone()
    }

    /**
     * Receives the progress value along with the fileId of the upload it belongs to.
     */
    interface UploadListener {
        fun onProgress(progress: Int, imageUniqueId: String)
    }
}
