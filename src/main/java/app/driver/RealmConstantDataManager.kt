/*
 * Caches server reference data and per-job tracking records in a dedicated local Realm database.
 * Phone codes and company ids are fetched over the network as Rx Singles, written to the store as
 * a side effect, and read back later by plain getters. Geofence and job-alarm rows are saved,
 * updated and deleted by id. Every public method opens its own Realm through openRealm, does its
 * work, usually inside a transaction, and then closes that instance, so no Realm is kept between
 * calls.
 */
package app.driver

import android.util.Log
import app.network.LocalDataSource
import app.network.UserPrefs
import app.ui.ext.subscribeOnIo
import com.google.gson.Gson
import com.zenlenix.hcs.database.realm_module.ConstantDataModule
import com.zenlenix.hcs.database.realm_obj.CompanyIdRealmObj
import com.zenlenix.hcs.database.realm_obj.ContainerNumberRealmObj
import com.zenlenix.hcs.database.realm_obj.GeofenceRealmObj
import com.zenlenix.hcs.database.realm_obj.JobAlarmRealmObj
import com.zenlenix.hcs.database.realm_obj.JobContainerRealmObj
import com.zenlenix.hcs.database.realm_obj.PhoneCodeReamObj
import com.zenlenix.hcs.entity.CompanyIDEntity
import com.zenlenix.hcs.entity.GeofenceInfo
import com.zenlenix.hcs.entity.JobAlarmEntity
import com.zenlenix.hcs.entity.PhoneCodeEntity
import com.zenlenix.hcs.retrofit.ConstantDataService
import com.zenlenix.hcs.retrofit.NewAPIService
import io.reactivex.Single
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.kotlin.executeTransactionAwait
import javax.inject.Inject

/**
 * Network services come in through the constructor, while userManager is field-injected after
 * construction.
 */
class RealmConstantDataManager @Inject constructor(
    private val constantDataService: ConstantDataService,
    private val newApiService: NewAPIService
) : LocalDataSource {

    @Inject
    lateinit var userManager: UserPrefs

    /**
     * Runs inside the caller's transaction and removes one job's alarm, containers and container
     * numbers. A container is matched only when its own jobId and some nested containerInfoList
     * entry both carry this id. Rows that are missing are skipped.
     */
    private fun deleteJobDataInRealm(
        jobId: Int,
        realm: Realm,
    ) {
        val jobAlarmRealmObj =
            realm.where(JobAlarmRealmObj::class.java).equalTo("jobId", jobId).findFirst()

        val jobContainerRealmList =
            realm.where(JobContainerRealmObj::class.java).equalTo("jobId", jobId)
                .equalTo(
                    "containerInfoList.jobId",
                    jobId
                ).findAll()


        val containerNumberRealmList =
            realm.where(ContainerNumberRealmObj::class.java).equalTo("jobId", jobId)
                .findAll()

        jobAlarmRealmObj?.deleteFromRealm()
        jobContainerRealmList?.deleteAllFromRealm()
        containerNumberRealmList?.deleteAllFromRealm()

    }

    /**
     * id, jobStatus and isArrivedFrom must be non-null, or the !! throws inside the transaction,
     * which executeTransaction then cancels.
     */
    private fun saveGeofenceInRealm(
        realm: Realm,
        geofenceInfo: GeofenceInfo,
        transactionRealm: Realm,
    ) {
        geofenceInfo.run {
            realm.insertOrUpdate(
                GeofenceRealmObj(
                    id!!,
                    referenceCode,
                    jobStatus!!,
                    isArrivedFrom!!
                )
            )
        }
    }

    /**
     * Does nothing when no geofence has that id.
     */
    private fun setGeofenceJobStatusInRealm(geofenceId: Int, jobStatus: Int, realm: Realm) {
        realm.where(GeofenceRealmObj::class.java).equalTo("id", geofenceId).findFirst()
            ?.jobStatus = (
                jobStatus
            )
    }

    /**
     * Compares the geofence's id column with the jobId argument. A missing row is skipped.
     */
    private fun setGeofenceArrivedFromInRealm(
        jobId: Int,
        arrivedFrom: Boolean,
        realm: Realm,
    ) {
        realm.where(GeofenceRealmObj::class.java).equalTo("id", jobId).findFirst()
            ?.isArrivedFrom = arrivedFrom
    }

    private fun deleteGeofenceInRealm(
        jobId: Int,
        realm: Realm,
    ) {
        realm.where(GeofenceRealmObj::class.java).equalTo("id", jobId).findFirst()?.deleteFromRealm()
    }

    /**
     * Clears every job container and container number, whatever their job, inside the caller's
     * transaction.
     */
    private fun deleteJobContainersInRealm(realm: Realm) {
        realm.apply {
            val jobContainerRealmList =
                where(JobContainerRealmObj::class.java).findAll()

            val containerNumberRealmList =
                where(ContainerNumberRealmObj::class.java).findAll()

            jobContainerRealmList?.deleteAllFromRealm()

            containerNumberRealmList?.deleteAllFromRealm()
        }
    }

    /**
     * The write runs as an async Realm transaction, so this method returns before the new codes
     * are stored.
     */
    private fun savePhoneCodes(phoneCodes: List<PhoneCodeEntity>) {
        openRealm().apply {
            executeTransactionAsync {
                writePhoneCodes(phoneCodes, it)
            }
            close()
        }
    }

    /**
     * All existing phone code rows are deleted before the insert, so the table holds exactly the
     * latest list. An empty list leaves the table empty.
     */
    private fun writePhoneCodes(
        phoneCodes: List<PhoneCodeEntity>,
        it: Realm,
    ) {
        it.apply {
            delete(PhoneCodeReamObj::class.java)

            insertOrUpdate(
                phoneCodes.map {
                    PhoneCodeReamObj(it.id, it.callingCode, it.countryCode)
                }
            )
        }
    }

    /**
     * Uses the same replace-all rule as phone codes, but runs synchronously on the calling thread.
     */
    private fun saveCompanyIds(companyIDList: List<CompanyIDEntity>) {
        openRealm().apply {
            beginTransaction()
            delete(CompanyIdRealmObj::class.java)
            insertOrUpdate(companyIDList.map { CompanyIdRealmObj(it.id, it.code) })
            commitTransaction()
            close()
        }
    }

    /**
     * Each call returns a new handle to the same named file, and the caller must close it. Because
     * of deleteRealmIfMigrationNeeded, a schema change discards every cached row instead of
     * migrating it.
     */
    private fun openRealm(): Realm {
        val realmConfiguration = RealmConfiguration.Builder()
            .name("constant_data_manager.realm")
            .modules(ConstantDataModule())
            .deleteRealmIfMigrationNeeded()
            .schemaVersion(10L)
            .allowWritesOnUiThread(true)
            .allowQueriesOnUiThread(true)
            .build()
        return Realm.getInstance(realmConfiguration)
    }

    /**
     * On success the list is cached before subscribers receive it. Any failure yields an empty
     * list instead of an error, so callers cannot tell a failure from having no data.
     */
    override fun observePhoneCodes(): Single<List<PhoneCodeEntity>> {
        return newApiService.getPhoneCountryCodes()
            .subscribeOnIo()
            .doOnSuccess(::savePhoneCodes)
            .onErrorReturnItem(listOf())
    }

    /**
     * Same flow as observePhoneCodes, but for company id types.
     */
    override fun observeCompanyIds(): Single<List<CompanyIDEntity>> {
        return constantDataService.getCompanyIdTypes()
            .subscribeOnIo()
            .doOnSuccess(::saveCompanyIds)
            .onErrorReturnItem(listOf())
    }

    override suspend fun fetchPhoneCodes(): List<PhoneCodeEntity> {
        var list: List<PhoneCodeEntity> = listOf()

        // Rows are copied into plain entities inside the transaction so the returned list does not
        // depend on the Realm staying open. The transaction opens its own Realm from this one's
        // configuration, so this one is closed here, on the thread that opened it.
        openRealm().apply { close() }.executeTransactionAwait {
            it.apply {
                val phoneCodeReamObjList = where(PhoneCodeReamObj::class.java).findAll()

                list = phoneCodeReamObjList.map {
                    PhoneCodeEntity(it.id, it.callingCode, it.countryCode)
                }
            }
        }

        return list
    }

    /**
     * Rows are copied into entities first. Inside apply, it still names the Realm from let, so
     * that Realm is closed and the copied list is returned.
     */
    override fun getCompanyIds(): List<CompanyIDEntity> {
        return openRealm().let {
            it.where(CompanyIdRealmObj::class.java).findAll().map {
                CompanyIDEntity(it.id, it.code)
            }.apply {
                it.close()
            }
        }
    }

    /**
     * Returns null when no geofence has this id. The row is copied into a GeofenceInfo before the
     * transaction commits and the Realm closes.
     */
    override fun getGeofenceInfo(jobId: Int): GeofenceInfo? {
        var geofenceInfo: GeofenceInfo? = null

        openRealm().apply {
            beginTransaction()

            geofenceInfo =
                where(GeofenceRealmObj::class.java).equalTo("id", jobId).findFirst()?.let {
                    GeofenceInfo(
                        it.id,
                        it.referenceCode,
                        it.jobStatus,
                        it.isArrivedFrom,
                    )
                }

            commitTransaction()
            close()
        }

        return geofenceInfo
    }

    /**
     * use closes the Realm even when the write throws.
     */
    override fun saveGeofenceInfo(data: GeofenceInfo) {
        openRealm().run {
            use {
                executeTransaction { transactionRealm ->
                    saveGeofenceInRealm(it, data, transactionRealm)
                }
            }
        }
        Log.d("hcs_geofence", "save geo job -> ${Gson().toJson(data)}")

    }

    /**
     * Deletes every JobAlarmRealmObj row and leaves geofence rows in place.
     */
    override fun clearGeofences() {
        openRealm().apply {
            executeTransaction {
                deleteAllJobAlarmsInRealm(this, it)
            }
            close()
        }
    }

    /**
     * Never returns null. When no row matches, every field of the returned entity is null, so a
     * missing alarm shows up as an entity whose jobId is null.
     */
    override fun getJobAlarm(jobId: Int): JobAlarmEntity? {
        var jobAlarmEntity: JobAlarmEntity? = null

        openRealm().apply {
            beginTransaction()

            val jobDetail =
                where(JobAlarmRealmObj::class.java).equalTo("jobId", jobId).findFirst()

            jobAlarmEntity = JobAlarmEntity(
                jobDetail?.jobId,
                jobDetail?.referenceCode,
                jobDetail?.jobStatus,
                jobDetail?.startedTime,
                jobDetail?.firstAlarmTime,
                jobDetail?.secondAlarmTime
            )

            commitTransaction()
            close()
        }

        Log.d("DB", "Trio Details: ${Gson().toJson(jobAlarmEntity)}")

        return jobAlarmEntity
    }

    override fun getJobAlarms(): List<JobAlarmEntity> {
        return openRealm().let {
            it.where(JobAlarmRealmObj::class.java).findAll().map {
                JobAlarmEntity(
                    it.jobId,
                    it.referenceCode,
                    it.jobStatus,
                    it.startedTime,
                    it.firstAlarmTime,
                    it.secondAlarmTime
                )
            }.apply {
                it.close()
            }
        }
    }

    /**
     * jobId, startedTime and both alarm times must be non-null, or the !! throws before
     * insertOrUpdate writes the row.
     */
    override fun saveJobAlarm(job: JobAlarmEntity) {
        openRealm().apply {
            beginTransaction()

            val jobAlarmRealObj = JobAlarmRealmObj(
                job.jobId!!,
                job.referenceCode,
                job.jobStatus,
                job.startedTime!!,
                job.firstAlarmTime!!,
                job.secondAlarmTime!!
            )

            insertOrUpdate(jobAlarmRealObj)
            commitTransaction()

            Log.d("DB", "Save Trip Details: ${Gson().toJson(jobAlarmRealObj)}")

            close()
        }
    }

    /**
     * Deletes the geofence whose id equals the argument and does not touch job alarm rows.
     */
    override fun removeJobAlarm(id: Int) {
        openRealm().apply {
            executeTransaction {
                deleteGeofenceInRealm(id, it)
            }
            close()
        }
    }

    /**
     * Writes jobStatus onto the geofence with geofenceId. Nothing happens when no such row exists.
     */
    override fun setJobAlarmId(jobStatus: Int, geofenceId: Int) {
        openRealm().apply {
            executeTransaction {
                setGeofenceJobStatusInRealm(geofenceId, jobStatus, it)
            }
            close()
        }
    }

    /**
     * Sets isArrivedFrom on the geofence whose id matches the argument.
     */
    override fun setJobAlarmEnabled(id: Int, arrivedFrom: Boolean) {
        openRealm().apply {
            executeTransaction {
                setGeofenceArrivedFromInRealm(id, arrivedFrom, it)
            }
            close()
        }
    }

    /**
     * Queues removal of all containers and container numbers on Realm's background thread. The
     * call returns without waiting for the removal to finish.
     */
    override suspend fun clearAll() {
        openRealm().apply {
            executeTransactionAsync {
                deleteJobContainersInRealm(it)
            }
            close()
        }
    }

    /**
     * Queues deletion of this job's alarm, containers and container numbers. Geofence rows are not
     * removed here.
     */
    override fun clearGeofence(jobId: Int) {
        openRealm().apply {
            executeTransactionAsync {
                deleteJobDataInRealm(jobId, it)
            }
            close()
        }
    }

    /**
     * Deletes every job alarm row through the Realm that started the transaction.
     */
    private fun deleteAllJobAlarmsInRealm(realm: Realm, transactionRealm: Realm) {
        realm.apply {
            val jobAlarmList = where(JobAlarmRealmObj::class.java).findAll()

            jobAlarmList?.deleteAllFromRealm()
        }
    }
}
