/*
 * Writes the dependencies of JobDetailViewModel that are set after construction straight into its
 * fields. Each static method sets exactly one field, so calling a method again replaces the
 * earlier value.
 */
package app.viewmodel;

import android.app.AlarmManager;

import app.network.Poller;
import app.network.JobListLoader;
import app.network.UploadController;
import app.network.UserPrefs;

public final class MainPresenterInjector {
  public static void injectAlarmManager(JobDetailViewModel instance, AlarmManager alarmManager) {
    instance.alarmManager = alarmManager;
  }

  public static void injectDispatcher(JobDetailViewModel instance, Poller dispatcher) {
    instance.driverSchedulingConnection = dispatcher;
  }

  public static void injectRouterHost(JobDetailViewModel instance, JobListLoader routerHost) {
    instance.jobUpdateConnection = routerHost;
  }

  /**
   * The UploadController goes into pusherControllerEndJobConnection, which is the same field name
   * that ProfilePresenterInjector sets on JobListViewModel.
   */
  public static void injectEventBus(JobDetailViewModel instance, UploadController eventBus) {
    instance.pusherControllerEndJobConnection = eventBus;
  }

  public static void injectNavigationStore(JobDetailViewModel instance,
      UserPrefs navigationStore) {
    instance.userManager = navigationStore;
  }
}
