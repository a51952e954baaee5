/*
 * Builds request bodies for driver actions (profile picture upload, EPOD URL and attachment, GPS
 * position) and passes them to the API service. Only getEpodUrl reads the user preferences,
 * appending the user name to a fixed client prefix.
 */
package app.repository

import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.EPODRequestBody
import com.zenlenix.hcs.entity.EpodEntity
import com.zenlenix.hcs.entity.UpdateProfileResponse
import com.zenlenix.hcs.entity.request.AttachmentResponse
import com.zenlenix.hcs.entity.request.EpodBody
import com.zenlenix.hcs.entity.request.LocationBody
import com.zenlenix.hcs.retrofit.NewAPIService
import app.network.UserPrefs
import app.network.driverProfile
import io.reactivex.Single
import app.history.DriverInteractor
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Driver-side calls. Each method returns the service's Single directly, with no local caching.
 */
class DriverRepository @Inject constructor(
    private var newAPIService: NewAPIService,
    private val userManager: UserPrefs,
) : DriverInteractor {
    private var lastTenant: String = ""

    override fun uploadProfilePicture(imageFile: File): Single<UpdateProfileResponse> {
        val requestBody = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("FileContent", imageFile.name, requestBody)
        return newAPIService.updateProfilePicture(body)
    }

    override fun getEpodUrl(epodBody: EpodBody): Single<EpodEntity> {
        // If driverProfile is null, the string template inserts the text null after the prefix.
        return newAPIService.getEpodUrl(
            epodBody,
            "Android1.3.5-release${userManager.driverProfile?.userName}"
        )
    }

    override fun sendLocation(
        lat: Double,
        lng: Double,
        direction: Double
    ): Single<CommonResponseEntity> {
        // Latitude, longitude and direction are passed into the body in that order.
        return newAPIService.sendGPS(LocationBody(lat, lng, direction))
    }

    override fun addEpodAttachment(
        jobId: Int,
        epodUrl: String,
    ): Single<AttachmentResponse> {
        return newAPIService.addEpodAttachment(EPODRequestBody(jobId, epodUrl))
    }
}
