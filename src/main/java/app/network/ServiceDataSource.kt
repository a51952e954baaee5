/*
 * Fetches the list of service items and submits a service request, both as RxJava Singles.
 */
package app.network

import com.zenlenix.hcs.entity.ServiceItems
import com.zenlenix.hcs.entity.request.ServiceReqBody
import io.reactivex.Single

interface ServiceDataSource {
    fun getAllServices(): Single<MutableList<ServiceItems>>
    fun submitService(requestBody: ServiceReqBody): Single<Any>
}
