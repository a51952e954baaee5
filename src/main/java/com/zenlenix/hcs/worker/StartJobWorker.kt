/*
 * Defines a synchronous WorkManager worker whose doWork returns success at once, ignoring its
 * input data and the stored context.
 */
package com.zenlenix.hcs.worker

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class StartJobWorker(
        private val context: Context,
        parameters: WorkerParameters
) : Worker(
        context,
        parameters
) {

    @SuppressLint("WrongThread")
    override fun doWork(): Result {
        return Result.success()
    }

}
