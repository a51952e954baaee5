/*
 * Sets the eight dependencies of JobListViewModel that are set after construction, by assigning
 * its fields directly. Each static method writes one field, so calling a method twice replaces the
 * earlier value.
 */
package app.viewmodel;

import android.app.AlarmManager;

import app.network.Poller;
import app.network.PrimeMoverWatcher;
import app.network.SyncScheduler;
import app.network.Refresher;
import app.network.JobListLoader;
import app.network.UploadController;
import app.network.UserPrefs;

public final class ProfilePresenterInjector {
  public static void injectAlarmManager(JobListViewModel instance, AlarmManager alarmManager) {
    instance.alarmManager = alarmManager;
  }

  public static void injectDispatcher(JobListViewModel instance, Poller dispatcher) {
    instance.driverSchedulingConnection = dispatcher;
  }

  /**
   * The SyncScheduler goes into jobConnection, a separate field from the jobListSequenceConnection
   * that injectRouter sets.
   */
  public static void injectNavigator(JobListViewModel instance, SyncScheduler navigator) {
    instance.jobConnection = navigator;
  }

  public static void injectRouter(JobListViewModel instance, Refresher router) {
    instance.jobListSequenceConnection = router;
  }

  /**
   * The PrimeMoverWatcher lands in primeMoverConnection. On a different view model,
   * DashboardPresenterInjector puts a PrimeMoverUpdater into moverConnection.
   */
  public static void injectSettings(JobListViewModel instance, PrimeMoverWatcher settings) {
    instance.primeMoverConnection = settings;
  }

  public static void injectEventBus(JobListViewModel instance, UploadController eventBus) {
    instance.pusherControllerEndJobConnection = eventBus;
  }

  public static void injectRouterHost(JobListViewModel instance, JobListLoader routerHost) {
    instance.updateConnection = routerHost;
  }

  public static void injectNavigationStore(JobListViewModel instance,
      UserPrefs navigationStore) {
    instance.userManager = navigationStore;
  }
}
