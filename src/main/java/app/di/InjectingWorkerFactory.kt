package app.di

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import javax.inject.Inject
import javax.inject.Provider

/**
 * This is the factory class that the application will use to create `androidx.work.Worker` instances
 * through the [WorkerCreator] bound for the requested worker class.
 */
class InjectingWorkerFactory @Inject constructor(private val workerProviders: Map<Class<out ListenableWorker?>?, @JvmSuppressWildcards Provider<WorkerCreator?>?>) :
    WorkerFactory() {
    override fun createWorker(
        appContext: Context, workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // find the WorkerCreator bound for a class assignable to the requested worker class
        val entry = workerProviders.entries.firstOrNull {
            // Class.forName runs once per entry and throws ClassNotFoundException for an unknown
            // name. An empty map returns null without resolving it.
            Class.forName(workerClassName)
                .isAssignableFrom(it?.key)
        }

        // Null lets WorkManager fall back to its default reflective construction.
        return entry?.value?.get()?.createWorker(appContext, workerParameters)
    }
}
