/*
 * Builds a JobListViewModel on each get(). Its constructor takes the HcsApp, the JobRepository and
 * the LocalDataSource, and ProfilePresenterInjector then sets eight more fields from their
 * providers before the object is returned. All eleven providers are queried on every call, so each
 * get() yields a new view model, whose dependencies are shared only as far as their bindings make
 * them.
 */
package app.viewmodel;

import android.app.AlarmManager;

import com.zenlenix.hcs.HcsApp;

import app.driver.JobRepository;

import app.inject.ProvisionFactory;

import app.network.LocalDataSource;
import app.network.PrimeMoverWatcher;
import app.network.Refresher;
import app.network.SyncScheduler;
import app.network.Poller;
import app.network.JobListLoader;
import app.network.UploadController;
import app.network.UserPrefs;

public final class ProfilePresenterFactory implements ProvisionFactory<JobListViewModel> {
  private final javax.inject.Provider<HcsApp> appProvider;

  /**
   * This JobRepository is app.driver.JobRepository, a different type from the
   * app.network.JobRepository that MainPresenterFactory and SplashPresenterFactory take.
   */
  private final javax.inject.Provider<JobRepository> repositoryProvider;

  private final javax.inject.Provider<LocalDataSource> userProvider;

  /**
   * Supplies the Refresher that is written to jobListSequenceConnection.
   */
  private final javax.inject.Provider<Refresher> routerProvider;

  /**
   * Supplies the SyncScheduler that is written to jobConnection.
   */
  private final javax.inject.Provider<SyncScheduler> navigatorProvider;

  private final javax.inject.Provider<Poller> dispatcherProvider;

  private final javax.inject.Provider<UploadController> eventBusProvider;

  /**
   * Supplies the JobListLoader that is written to updateConnection. MainPresenterInjector writes
   * the same type to a field named jobUpdateConnection on JobDetailViewModel.
   */
  private final javax.inject.Provider<JobListLoader> routerHostProvider;

  private final javax.inject.Provider<UserPrefs> navigationStoreProvider;

  /**
   * Supplies the PrimeMoverWatcher that is written to primeMoverConnection.
   */
  private final javax.inject.Provider<PrimeMoverWatcher> settingsProvider;

  private final javax.inject.Provider<AlarmManager> alarmManagerProvider;

  public ProfilePresenterFactory(javax.inject.Provider<HcsApp> appProvider,
      javax.inject.Provider<JobRepository> repositoryProvider,
      javax.inject.Provider<LocalDataSource> userProvider,
      javax.inject.Provider<Refresher> routerProvider,
      javax.inject.Provider<SyncScheduler> navigatorProvider,
      javax.inject.Provider<Poller> dispatcherProvider,
      javax.inject.Provider<UploadController> eventBusProvider,
      javax.inject.Provider<JobListLoader> routerHostProvider,
      javax.inject.Provider<UserPrefs> navigationStoreProvider,
      javax.inject.Provider<PrimeMoverWatcher> settingsProvider,
      javax.inject.Provider<AlarmManager> alarmManagerProvider) {
    this.appProvider = appProvider;
    this.repositoryProvider = repositoryProvider;
    this.userProvider = userProvider;
    this.routerProvider = routerProvider;
    this.navigatorProvider = navigatorProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.eventBusProvider = eventBusProvider;
    this.routerHostProvider = routerHostProvider;
    this.navigationStoreProvider = navigationStoreProvider;
    this.settingsProvider = settingsProvider;
    this.alarmManagerProvider = alarmManagerProvider;
  }

  @Override
  public JobListViewModel get() {
    // None of the eight injected fields holds its value while the JobListViewModel constructor
    // runs, so work that needs those fields cannot start there.
    JobListViewModel instance = createPresenter(appProvider.get(), repositoryProvider.get(), userProvider.get());
    // The fields are set in this order, from router through alarm manager, and their providers are
    // queried in the same order, one per line.
    ProfilePresenterInjector.injectRouter(instance, routerProvider.get());
    ProfilePresenterInjector.injectNavigator(instance, navigatorProvider.get());
    ProfilePresenterInjector.injectDispatcher(instance, dispatcherProvider.get());
    ProfilePresenterInjector.injectEventBus(instance, eventBusProvider.get());
    ProfilePresenterInjector.injectRouterHost(instance, routerHostProvider.get());
    ProfilePresenterInjector.injectNavigationStore(instance, navigationStoreProvider.get());
    ProfilePresenterInjector.injectSettings(instance, settingsProvider.get());
    ProfilePresenterInjector.injectAlarmManager(instance, alarmManagerProvider.get());
    // The instance is returned only after all eight injections, so this path never hands out a
    // partly injected view model.
    return instance;
  }

  public static ProfilePresenterFactory create(javax.inject.Provider<HcsApp> appProvider,
      javax.inject.Provider<JobRepository> repositoryProvider,
      javax.inject.Provider<LocalDataSource> userProvider,
      javax.inject.Provider<Refresher> routerProvider,
      javax.inject.Provider<SyncScheduler> navigatorProvider,
      javax.inject.Provider<Poller> dispatcherProvider,
      javax.inject.Provider<UploadController> eventBusProvider,
      javax.inject.Provider<JobListLoader> routerHostProvider,
      javax.inject.Provider<UserPrefs> navigationStoreProvider,
      javax.inject.Provider<PrimeMoverWatcher> settingsProvider,
      javax.inject.Provider<AlarmManager> alarmManagerProvider) {
    return new ProfilePresenterFactory(appProvider, repositoryProvider, userProvider, routerProvider, navigatorProvider, dispatcherProvider, eventBusProvider, routerHostProvider, navigationStoreProvider, settingsProvider, alarmManagerProvider);
  }

  /**
   * Static constructor stage only. An instance built here has none of the eight injected fields
   * until the ProfilePresenterInjector methods are applied.
   */
  public static JobListViewModel createPresenter(HcsApp app, JobRepository repository,
      LocalDataSource user) {
    return new JobListViewModel(app, repository, user);
  }
}
