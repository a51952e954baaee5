/*
 * Groups the driver profile lookup with prime mover and trailer lookups and updates. profileStream
 * comes from SignInRepository and every other call comes from NewAPIService. Each service Single
 * is returned unchanged, so subscribing, threading and errors are left to the caller.
 */
package app.driver

import app.network.SignInRepository
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.TrailerResponseEntity
import com.zenlenix.hcs.retrofit.NewAPIService
import io.reactivex.Single
import javax.inject.Inject

class PrimeMoverRepository @Inject constructor(private val signInData: SignInRepository,
        private val apiService: NewAPIService) {

    /**
     * Because this is a getter, each read calls fetchProfile again rather than reusing an earlier
     * Single.
     */
    val profileStream: Single<NewDriverProfileEntity>
        get() = signInData.fetchProfile()

    fun suggestPrimeMovers(searchTerm: String): Single<List<String>> {
        return apiService.getPrimeMoverSuggestions(searchTerm)

    }

    fun suggestTrailers(searchTerm: String): Single<TrailerResponseEntity> {
        return apiService.trailerSuggestions(searchTerm)
    }

    /**
     * Both arguments may be null, and they go to the service exactly as given.
     */
    fun updateTrailerNumber(trailerNumber: String?, forceUpdate: Boolean?): Single<CommonResponseEntity> {
        return apiService.updateTrailerNumber(trailerNumber, forceUpdate)
    }

    fun updatePrimeMover(primeMover: String, forceUpdate: Boolean?): Single<CommonResponseEntity> {
        return apiService.updatePrimeMover(primeMover, forceUpdate)
    }
}
