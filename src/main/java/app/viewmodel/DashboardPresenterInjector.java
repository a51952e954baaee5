/*
 * Assigns the two dependencies of MoverSelectionViewModel that its constructor does not take, by
 * writing its fields directly, so those fields must be visible to this package.
 */
package app.viewmodel;

import app.driver.PrimeMoverUpdater;

import app.network.UserPrefs;

public final class DashboardPresenterInjector {
  public static void injectDataSource(MoverSelectionViewModel instance, PrimeMoverUpdater dataSource) {
    instance.moverConnection = dataSource;
  }

  public static void injectNavigationStore(MoverSelectionViewModel instance,
      UserPrefs navigationStore) {
    instance.userManager = navigationStore;
  }
}
