/*
 * Declares local storage for company ids, phone codes, geofences and job alarms. Company ids can
 * be read as an RxJava Single or as a plain list, and phone codes as a Single or through a suspend
 * call. Geofence and alarm lookups by job id have nullable results.
 */
package app.network

import com.zenlenix.hcs.entity.CompanyIDEntity
import com.zenlenix.hcs.entity.GeofenceInfo
import com.zenlenix.hcs.entity.JobAlarmEntity
import com.zenlenix.hcs.entity.PhoneCodeEntity
import io.reactivex.Single

interface LocalDataSource {
    fun observeCompanyIds(): Single<List<CompanyIDEntity>>

    fun observePhoneCodes(): Single<List<PhoneCodeEntity>>

    suspend fun fetchPhoneCodes(): List<PhoneCodeEntity>

    suspend fun clearAll()

    fun saveGeofenceInfo(geofence: GeofenceInfo)

    fun getGeofenceInfo(jobId: Int): GeofenceInfo?

    fun clearGeofences()

    fun clearGeofence(geofenceId: Int)

    fun setJobAlarmId(jobId: Int, requestCode: Int)

    fun getJobAlarm(jobId: Int): JobAlarmEntity?

    fun saveJobAlarm(jobAlarmEntity: JobAlarmEntity)

    fun removeJobAlarm(jobId: Int)

    fun setJobAlarmEnabled(jobId: Int, enabled: Boolean)

    fun getJobAlarms(): List<JobAlarmEntity>

    fun getCompanyIds(): List<CompanyIDEntity>
}
