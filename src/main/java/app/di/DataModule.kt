/*
 * Dagger module of @Binds entries, each letting code ask for an interface and receive its
 * implementation; the module is abstract because @Binds methods have no bodies. The first group
 * adds no scope, and the second is scoped @Singleton.
 */
package app.di

import app.driver.AppVersionPusherListener
import app.driver.ConnectionRefresher
import app.driver.CredentialsStore
import app.driver.DeleteDriverJobPusherListener
import app.driver.DriverSchedulingPusherListener
import app.driver.EndJobPusherListener
import app.driver.JobUpdatePusher
import app.driver.LocationReporter
import app.driver.MobileNumberChangePusherListener
import app.driver.NewJobPusherListener
import app.driver.PrimeMoverUpdater
import app.driver.PusherServiceProvider
import app.driver.RealmConstantDataManager
import app.driver.SignInManager
import app.driver.UserPreferences
import app.history.AccountRepository
import app.history.DriverInteractor
import app.history.HistoryInteractor
import app.history.SupportInteractor
import app.network.AppVersionPusher
import app.network.EventProvider
import app.network.EventSource
import app.network.JobListLoader
import app.network.LocalDataSource
import app.network.Poller
import app.network.PrimeMoverWatcher
import app.network.ReceiverRegistrar
import app.network.Refresher
import app.network.SecureStore
import app.network.ServiceDataSource
import app.network.ServiceProvider
import app.network.ServiceRepositoryImpl
import app.network.SignInService
import app.network.SyncScheduler
import app.network.UploadController
import app.network.UserPrefs
import app.repository.AuthRepository
import app.repository.DriverRepository
import app.repository.HistoryRepository
import app.repository.SupportRepository
import contract.SessionManager
import dagger.Binds
import dagger.Module
import javax.inject.Singleton
import presenter.SignInPresenterImpl

/**
 * Each interface the app injects, bound to its implementation. The realtime listeners subscribe
 * their channel when built, so each is built once.
 */
@Module
internal abstract class DataModule {

    /**
     * An unscoped entry gives whatever the implementation's own binding gives: a new instance per
     * injection, unless that class carries a scope annotation of its own.
     */
    @Binds abstract fun userPrefs(impl: UserPreferences): UserPrefs
    @Binds abstract fun secureStore(impl: CredentialsStore): SecureStore
    @Binds abstract fun localDataSource(impl: RealmConstantDataManager): LocalDataSource
    @Binds abstract fun signInService(impl: SignInManager): SignInService
    @Binds abstract fun serviceDataSource(impl: ServiceRepositoryImpl): ServiceDataSource
    @Binds abstract fun accountRepository(impl: AuthRepository): AccountRepository
    @Binds abstract fun driverInteractor(impl: DriverRepository): DriverInteractor
    @Binds abstract fun historyInteractor(impl: HistoryRepository): HistoryInteractor
    @Binds abstract fun supportInteractor(impl: SupportRepository): SupportInteractor
    @Binds abstract fun sessionManager(impl: SignInPresenterImpl): SessionManager
    /**
     * The two types share a simple name in different packages, so both are written fully
     * qualified; the app.driver class fills the app.network interface.
     */
    @Binds abstract fun sessionProvider(impl: app.driver.SessionProvider): app.network.SessionProvider
    @Binds abstract fun receiverRegistrar(impl: LocationReporter): ReceiverRegistrar
    @Binds abstract fun serviceProvider(impl: PusherServiceProvider): ServiceProvider

    @Binds @Singleton abstract fun syncScheduler(impl: NewJobPusherListener): SyncScheduler
    @Binds @Singleton abstract fun primeMoverWatcher(impl: PrimeMoverUpdater): PrimeMoverWatcher
    @Binds @Singleton abstract fun jobListLoader(impl: JobUpdatePusher): JobListLoader
    @Binds @Singleton abstract fun poller(impl: DeleteDriverJobPusherListener): Poller
    @Binds @Singleton abstract fun uploadController(impl: EndJobPusherListener): UploadController
    @Binds @Singleton abstract fun eventSource(impl: DriverSchedulingPusherListener): EventSource
    @Binds @Singleton abstract fun eventProvider(impl: MobileNumberChangePusherListener): EventProvider
    @Binds @Singleton abstract fun appVersionPusher(impl: AppVersionPusherListener): AppVersionPusher
    /**
     * ConnectionRefresher keeps a single listener slot, so with one shared instance each
     * addListener call replaces the listener set by the previous caller.
     */
    @Binds @Singleton abstract fun refresher(impl: ConnectionRefresher): Refresher
}
