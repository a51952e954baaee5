/*
 * Fills a map from worker class to WorkerCreator; each entry binds the worker's nested factory,
 * which Dagger builds with its dependencies.
 */
package app.di

import com.zenlenix.hcs.worker.AttachmentWorker
import com.zenlenix.hcs.worker.ConstantWorker
import com.zenlenix.hcs.worker.ReminderWorker
import com.zenlenix.hcs.worker.SendGPSWorker
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * The workers that InjectingWorkerFactory builds with their dependencies; other workers are built
 * by WorkManager's own factory.
 */
@Module
internal abstract class WorkerModule {

    @Binds @IntoMap @WorkerKey(AttachmentWorker::class)
    abstract fun attachmentWorker(factory: AttachmentWorker.AttachmentWorkerFactory): WorkerCreator

    @Binds @IntoMap @WorkerKey(ConstantWorker::class)
    abstract fun constantWorker(factory: ConstantWorker.ConstantWorkerFactory): WorkerCreator

    @Binds @IntoMap @WorkerKey(ReminderWorker::class)
    abstract fun reminderWorker(factory: ReminderWorker.ReminderWorkerFactory): WorkerCreator

    @Binds @IntoMap @WorkerKey(SendGPSWorker::class)
    abstract fun sendGpsWorker(factory: SendGPSWorker.SendGPSWorkerFactory): WorkerCreator
}
