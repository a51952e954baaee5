/*
 * Carries out a trip start queued by StartJobReceiver. onHandleWork reads the job id and reference
 * code from the intent and fetches the job details through JobRepository. On success it stores the
 * job's alarm id and schedules its alarm via GeofenceManager; a failure only shows a toast and
 * logs. The companion's helpers take the service instance so that they can reach its injected
 * fields.
 */
package com.zenlenix.hcs.service

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.app.JobIntentService
import app.common.GeofenceManager
import app.driver.JobRepository
import app.network.LocalDataSource
import app.ui.ext.subscribeOnIoObserveMain
import com.zenlenix.hcs.entity.CommonResponseEntity
import com.zenlenix.hcs.entity.JobStatus
import dagger.android.AndroidInjection
import com.google.android.gms.location.GeofencingClient
import javax.inject.Inject

class StartJobIntentService : JobIntentService() {

    @Inject
    lateinit var jobListRepositoryImpl: JobRepository

    @Inject
    lateinit var geofencingClient: GeofencingClient

    @Inject
    lateinit var constantDataManager: LocalDataSource


    @Inject
    lateinit var alarmManager: AlarmManager

    companion object Starter {
        /**
         * JobIntentService needs every enqueue for this class to use the same job id, here 101;
         * the trip is read from the intent's "jobId".
         */
        fun enqueueWork(context: Context, intent: Intent, jobId: Int) {
            JobIntentService.enqueueWork(
                context,
                StartJobIntentService::class.java,
                101,
                intent
            )
        }

        /**
         * Toasts the response's success flag, records id as the alarm id for the OnGoing status,
         * then schedules the job alarm with the reference code.
         */
        private fun onJobStarted(
            context: StartJobIntentService,
            id: Int,
            referenceCode: String,
            it: CommonResponseEntity
        ) {
            Toast.makeText(context, "Trip has been started: ${it.success}", Toast.LENGTH_LONG).show()
            Log.e("hcs_geofence", "Started Job $id: ${it.success}")
            context.constantDataManager.setJobAlarmId(JobStatus.OnGoing.entityId, id)
            GeofenceManager.scheduleJobAlarm(
                context,
                context.alarmManager,
                context.constantDataManager,
                id,
                referenceCode
            )
        }

        private fun onJobStartFailed(
            context: StartJobIntentService,
            e: Throwable
        ) {
            e.printStackTrace()
            Toast.makeText(context, "start trip has been failed", Toast.LENGTH_LONG).show()
            Log.e("hcs_geofence", "Start Job fail -> ${e.localizedMessage}")
        }
    }

    override fun onHandleWork(intent: Intent) {
        if (intent.extras != null) {
            // Missing extras fall back to -1 for the job id and an empty reference code, and those
            // defaults are still passed to getJobDetails.
            val startJobId: Int = intent.extras!!.getInt("jobId", -1)
            val referenceCode: String = intent.extras!!.getString("refCode", "")
            // The work happens in doOnSuccess and doOnError. The empty error consumer in subscribe
            // keeps RxJava from raising OnErrorNotImplementedException after doOnError has run.
            jobListRepositoryImpl.getJobDetails(startJobId)
                .subscribeOnIoObserveMain()
                .doOnSuccess {
                    onJobStarted(this, startJobId, referenceCode, it)
                }
                .doOnError {
                    onJobStartFailed(this, it)
                }.subscribe({ }, { })
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Injection must happen before onHandleWork touches the lateinit fields, which would
        // otherwise throw UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
    }
}
