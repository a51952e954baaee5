/*
 * Builds one kind of worker from a context and parameters, either of which may be null.
 */
package app.di

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

interface WorkerCreator {
    fun createWorker(context: Context?, params: WorkerParameters?): ListenableWorker?
}
