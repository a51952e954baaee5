/*
 * Runs a one-off JobScheduler job whose only task is to start location tracking in
 * ReceiverRegistrar. scheduleJob asks for a single run between one and five minutes from now.
 * onStartJob starts tracking and reports the job as done straight away.
 */
package com.zenlenix.hcs.service

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log
import dagger.android.AndroidInjection
import app.network.ReceiverRegistrar
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Job scheduler that intends send live location for drivers
 * */
@SuppressLint("SpecifyJobSchedulerIdRange")
class LocationJobService : JobService() {

    companion object Scheduler {
        fun scheduleJob(context: Context) {
            val componentName = ComponentName(context, LocationJobService::class.java)
            // The fixed job id 1 means a second schedule call replaces a pending job with that id
            // instead of adding another. The job is not periodic, so it runs once for each
            // schedule call.
            val info = JobInfo.Builder(1, componentName)
                .setMinimumLatency(TimeUnit.MINUTES.toMillis(1))
                .setOverrideDeadline(TimeUnit.MINUTES.toMillis(5))
                .build()

            val su =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            su.schedule(info)
        }
    }


    @Inject
    lateinit var networkLocationManager: ReceiverRegistrar

    override fun onCreate() {
        // Injection comes before super.onCreate, so networkLocationManager is set before
        // onStartJob can run.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onStartJob(params: JobParameters): Boolean {
        Log.d("jobList_","service is starting")
        startLocationTracking()
        // Tracking keeps running on its own once started, so the job is done when this returns.
        return false
    }

    private fun startLocationTracking() {
        networkLocationManager.startTracking(this)
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Log.d("jobList_","service stoped")
        // Returning true asks the scheduler to reschedule the job if it is stopped before it
        // finishes.
        return true
    }
}
