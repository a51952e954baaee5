/*
 * Implements the service data source by handing each call to the REST service.
 */
package app.network

import com.zenlenix.hcs.entity.ServiceItems
import com.zenlenix.hcs.entity.request.ServiceReqBody
import com.zenlenix.hcs.retrofit.NewAPIService
import io.reactivex.Single
import javax.inject.Inject

class ServiceRepositoryImpl @Inject constructor(
    private val newAPIService: NewAPIService
) : ServiceDataSource {
    override fun getAllServices(): Single<MutableList<ServiceItems>> {
        // Copies the response into a new mutable list, so callers can add or remove items without
        // touching the list the service returned.
        return newAPIService.getAllServices().map { it.toMutableList() }
    }
    /**
     * The request body is passed through unchanged, and the untyped response is returned as it is.
     */
    override fun submitService(requestBody: ServiceReqBody): Single<Any>{
        return newAPIService.submitServiceRequest(requestBody)
    }
}
