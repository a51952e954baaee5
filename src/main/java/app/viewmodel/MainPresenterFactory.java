/*
 * Builds a JobDetailViewModel on each get(). The constructor takes the HcsApp, the JobRepository
 * and the LocalDataSource, and MainPresenterInjector then fills five more fields from their
 * providers before the object is returned. Every provider is queried on each call, so the view
 * model is always new, while whether its dependencies are shared depends on their own bindings.
 */
package app.viewmodel;

import android.app.AlarmManager;

import com.zenlenix.hcs.HcsApp;

import app.inject.ProvisionFactory;

import app.network.LocalDataSource;
import app.network.Poller;
import app.network.JobRepository;
import app.network.JobListLoader;
import app.network.UploadController;
import app.network.UserPrefs;

public final class MainPresenterFactory implements ProvisionFactory<JobDetailViewModel> {
  private final javax.inject.Provider<HcsApp> appProvider;

  private final javax.inject.Provider<JobRepository> sessionProvider;

  private final javax.inject.Provider<LocalDataSource> userProvider;

  /**
   * Supplies the JobListLoader that is written to jobUpdateConnection.
   */
  private final javax.inject.Provider<JobListLoader> routerHostProvider;

  /**
   * Supplies the Poller that is written to driverSchedulingConnection.
   */
  private final javax.inject.Provider<Poller> dispatcherProvider;

  /**
   * Supplies the UploadController that is written to pusherControllerEndJobConnection.
   */
  private final javax.inject.Provider<UploadController> eventBusProvider;

  /**
   * Supplies the UserPrefs that is written to userManager.
   */
  private final javax.inject.Provider<UserPrefs> navigationStoreProvider;

  private final javax.inject.Provider<AlarmManager> alarmManagerProvider;

  public MainPresenterFactory(javax.inject.Provider<HcsApp> appProvider,
      javax.inject.Provider<JobRepository> sessionProvider,
      javax.inject.Provider<LocalDataSource> userProvider,
      javax.inject.Provider<JobListLoader> routerHostProvider,
      javax.inject.Provider<Poller> dispatcherProvider,
      javax.inject.Provider<UploadController> eventBusProvider,
      javax.inject.Provider<UserPrefs> navigationStoreProvider,
      javax.inject.Provider<AlarmManager> alarmManagerProvider) {
    this.appProvider = appProvider;
    this.sessionProvider = sessionProvider;
    this.userProvider = userProvider;
    this.routerHostProvider = routerHostProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.eventBusProvider = eventBusProvider;
    this.navigationStoreProvider = navigationStoreProvider;
    this.alarmManagerProvider = alarmManagerProvider;
  }

  @Override
  public JobDetailViewModel get() {
    // The constructor stage comes first; the five injected fields do not yet hold their values
    // inside the JobDetailViewModel constructor.
    JobDetailViewModel instance = createPresenter(appProvider.get(), sessionProvider.get(), userProvider.get());
    // Injection runs in this order: router host, dispatcher, event bus, navigation store, alarm
    // manager. The providers are queried in the same order.
    MainPresenterInjector.injectRouterHost(instance, routerHostProvider.get());
    MainPresenterInjector.injectDispatcher(instance, dispatcherProvider.get());
    MainPresenterInjector.injectEventBus(instance, eventBusProvider.get());
    MainPresenterInjector.injectNavigationStore(instance, navigationStoreProvider.get());
    MainPresenterInjector.injectAlarmManager(instance, alarmManagerProvider.get());
    return instance;
  }

  public static MainPresenterFactory create(javax.inject.Provider<HcsApp> appProvider,
      javax.inject.Provider<JobRepository> sessionProvider,
      javax.inject.Provider<LocalDataSource> userProvider,
      javax.inject.Provider<JobListLoader> routerHostProvider,
      javax.inject.Provider<Poller> dispatcherProvider,
      javax.inject.Provider<UploadController> eventBusProvider,
      javax.inject.Provider<UserPrefs> navigationStoreProvider,
      javax.inject.Provider<AlarmManager> alarmManagerProvider) {
    return new MainPresenterFactory(appProvider, sessionProvider, userProvider, routerHostProvider, dispatcherProvider, eventBusProvider, navigationStoreProvider, alarmManagerProvider);
  }

  /**
   * Static constructor step only; an object made here still needs the five MainPresenterInjector
   * calls.
   */
  public static JobDetailViewModel createPresenter(HcsApp app, JobRepository session,
      LocalDataSource user) {
    return new JobDetailViewModel(app, session, user);
  }
}
