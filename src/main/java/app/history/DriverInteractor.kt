/*
 * Declares driver-side operations, each returning a Single that delivers one response or an error.
 */
package app.history

import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.EpodEntity
import com.zenlenix.hcs.entity.UpdateProfileResponse
import com.zenlenix.hcs.entity.request.AttachmentResponse
import com.zenlenix.hcs.entity.request.EpodBody
import io.reactivex.Single
import java.io.File

/**
 * Driver-side calls: profile picture, e-POD, GPS points. Implemented by app.repository.DriverRepository.
 */
interface DriverInteractor {
    fun uploadProfilePicture(imageFile: File): Single<UpdateProfileResponse>
    fun getEpodUrl(epodBody: EpodBody): Single<EpodEntity>
    /**
     * Sends one GPS point, with latitude, longitude and heading as doubles.
     */
    fun sendLocation(lat: Double, lng: Double, direction: Double): Single<CommonResponseEntity>
    /**
     * Links an e-POD URL to the job with the given numeric id.
     */
    fun addEpodAttachment(jobId: Int, epodUrl: String): Single<AttachmentResponse>
}
