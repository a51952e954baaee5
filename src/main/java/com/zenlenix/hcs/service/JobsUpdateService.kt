/*
 * Sends edits to a job's trailer number, container numbers and seal numbers to JobRepository,
 * taking them from the extras of a started intent. Each group sits in its own try block, so a
 * failure while reading one group does not stop the others. Each request is subscribed without
 * waiting for its result. Success handlers lead to refreshJob; errors are logged for trailer and
 * container requests but not for seals.
 */
package com.zenlenix.hcs.service

import android.content.Intent
import android.util.Log
import com.zenlenix.hcs.entity.EditingSerialNumbers
import com.zenlenix.hcs.ui.model.EditingContainerNumbers
import dagger.android.DaggerIntentService
import app.network.JobRepository
import javax.inject.Inject

class JobsUpdateService:DaggerIntentService(JobsUpdateService::class.java.simpleName) {
    @Inject
    lateinit var jobNetworkData: JobRepository

    override fun onHandleIntent(intent: Intent?) {
        Log.e("UpdateService", "Start Handle service ")
        if (intent != null){
            // If the job id extra is missing, -1 is used and still sent with every request.
            val jobId = intent.getIntExtra("EXT_JOD_ID", -1)
            try {
                val trailerNo = intent.getStringExtra("EXT_TRAILER_NUMBER")
                // A missing trailer extra makes !! throw, which the catch below logs, and no
                // trailer request is sent.
                jobNetworkData.updateTrailerNumber(jobId, trailerNo!!)
                    .doOnSuccess { onTrailerUpdated(jobId, it) }
                    .doOnError { logTrailerError(it) }
                    .subscribe({ }, { })
            } catch (e: Exception) {

                Log.e(JobsUpdateService::class.java.simpleName, "Trailer No. Catch Exception ->> ${e.message}")
            }

            try {
                val containers =
                    intent.getParcelableArrayListExtra<EditingContainerNumbers>("EXT_CONTAINER_NUMBER")
                if (containers != null && containers.isNotEmpty()) {
                    containers.forEach {
                        // One request per container. A null container number throws inside
                        // forEach, so that container and all later ones are skipped and the loop
                        // ends in the catch.
                        jobNetworkData.updateContainerNumber(jobId, it.containerId, it.containerNo!!)
                            .doOnSuccess { onContainerUpdated(jobId, it) }
                            .doOnError { logContainerError(it) }
                            .subscribe({ }, { })
                    }
                }
            } catch (e: Exception) {
                Log.e(JobsUpdateService::class.java.simpleName, "Container No. Catch Exception ->> ${e.message}")
            }



            try {
                val seals =
                    intent.getParcelableArrayListExtra<EditingSerialNumbers>("EXT_SEAL_NUMBER")

                Log.e(JobsUpdateService::class.java.simpleName, "Seal No. ->> ${seals?.size}")
                if (seals != null && seals.isNotEmpty()) {
                    seals.forEach {
                        // One request per seal, for the job's container. Their errors go to ignoreError
                        // and are not logged.
                        jobNetworkData.updateSealNumber(
                            jobId,
                            it.containerId,
                            it.serialNo!!
                        ).doOnSuccess { onSealUpdated(jobId, it) }
                            .doOnError { ignoreError(it) }
                            .subscribe({ }, { })
                    }
                }
            } catch (e: Exception) {
                Log.e(JobsUpdateService::class.java.simpleName, "Seal No. Catch Exception ->> ${e.message}")
            }
        }
    }

    private fun ignoreError(it: Throwable) {
    }
    private fun logTrailerError(it: Throwable) {
        it.printStackTrace()
        Log.e(JobsUpdateService::class.java.simpleName, "Trailer No. ->> ${it.message}")
    }

    private fun onTrailerUpdated(jobId: Int, it: Any?) {
        refreshJob(jobId)
    }

    private fun onContainerUpdated(jobId: Int, it: Any?) {
        refreshJob(jobId)
    }

    private fun onSealUpdated(jobId: Int, it: Any?) {
        refreshJob(jobId)
    }

    private fun refreshJob(jobId: Int) {
    }

    private fun logContainerError(it: Throwable) {
        it.printStackTrace()
        Log.e(JobsUpdateService::class.java.simpleName, "Container No. ->> ${it.message}")
    }

    companion object {

    }

}
