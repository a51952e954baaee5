/*
 * Declares the singleton Dagger graph assembled from the listed modules. The builder takes the
 * HcsApp instance. The component injects the app and exposes the worker factory created from the
 * graph's bindings.
 */
package app.di

import app.di2.AppModule
import app.di2.LocationModule
import app.di2.MapperModule
import app.di2.NetworkModule
import app.di2.PreferencesModule
import com.zenlenix.hcs.HcsApp
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

/**
 * Application-wide Dagger component that injects [HcsApp] and exposes the worker factory.
 */
@Singleton
@Component(
    modules = [
        AndroidSupportInjectionModule::class, AppModule::class, NetworkModule::class,
        LocationModule::class, MapperModule::class, PreferencesModule::class, DataModule::class,
        ViewModelModule::class, WorkerModule::class, InjectorsModule::class
    ]
)
interface AppComponent : AndroidInjector<HcsApp?> {
    /**
     * Returns the InjectingWorkerFactory that Dagger builds with its map of worker creators.
     */
    fun getWorkerFactory(): InjectingWorkerFactory

    override fun inject(instance: HcsApp?)

    /**
     * application must be called before build().
     */
    @Component.Builder
    interface ComponentBuilder {
        // Puts the given HcsApp into the graph so any binding can depend on it.
        @BindsInstance
        fun application(application: HcsApp): ComponentBuilder
        fun build(): AppComponent
    }
}
