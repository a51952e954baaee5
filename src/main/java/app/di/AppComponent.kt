package app.di

import com.zenlenix.hcs.HcsApp
import dagger.android.AndroidInjector
import javax.inject.Singleton

/**
 * Application-wide Dagger component that injects [HcsApp] and exposes the worker factory.
 */
@Singleton
interface AppComponent : AndroidInjector<HcsApp?> {
    /**
     * Exposes the factory that builds workers through their bound WorkerCreator.
     */
    fun getInjectingWorkerFactory(): InjectingWorkerFactory?

    override fun inject(instance: HcsApp?)

    /**
     * setApplication must be called before build().
     */
    interface ComponentBuilder {
        fun setApplication(application: HcsApp?): ComponentBuilder?
        fun build(): AppComponent?
    }
}
