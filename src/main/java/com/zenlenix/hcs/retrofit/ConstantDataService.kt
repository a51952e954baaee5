/*
 * Declares one Retrofit GET that fetches the company list as CompanyIDEntity items.
 */
package com.zenlenix.hcs.retrofit

import com.zenlenix.hcs.entity.CompanyIDEntity
import io.reactivex.Single
import retrofit2.http.GET

interface ConstantDataService {

    @GET("services/dms-mobile-api/ConstantApiService/GetCompanies")
    fun getCompanyIdTypes(): Single<List<CompanyIDEntity>>


}
