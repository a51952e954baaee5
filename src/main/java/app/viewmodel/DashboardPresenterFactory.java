/*
 * Builds a MoverSelectionViewModel in two stages. First the constructor receives the HcsApp and
 * the PrimeMoverRepository; then DashboardPresenterInjector sets the PrimeMoverUpdater and
 * UserPrefs fields on the finished object.
 */
package app.viewmodel;

import com.zenlenix.hcs.HcsApp;

import app.inject.ProvisionFactory;

import app.driver.PrimeMoverUpdater;
import app.driver.PrimeMoverRepository;

import app.network.UserPrefs;

public final class DashboardPresenterFactory implements ProvisionFactory<MoverSelectionViewModel> {
  private final javax.inject.Provider<HcsApp> appProvider;

  private final javax.inject.Provider<PrimeMoverRepository> dataProvider;

  /**
   * Holds the PrimeMoverUpdater that ends up in the view model's moverConnection field.
   */
  private final javax.inject.Provider<PrimeMoverUpdater> dataSourceProvider;

  /**
   * Holds the UserPrefs that ends up in userManager.
   */
  private final javax.inject.Provider<UserPrefs> routeStoreProvider;

  public DashboardPresenterFactory(javax.inject.Provider<HcsApp> appProvider,
      javax.inject.Provider<PrimeMoverRepository> dataProvider,
      javax.inject.Provider<PrimeMoverUpdater> dataSourceProvider,
      javax.inject.Provider<UserPrefs> routeStoreProvider) {
    this.appProvider = appProvider;
    this.dataProvider = dataProvider;
    this.dataSourceProvider = dataSourceProvider;
    this.routeStoreProvider = routeStoreProvider;
  }

  @Override
  public MoverSelectionViewModel get() {
    // While the constructor runs, the injected fields do not yet hold these values, so the
    // constructor cannot rely on moverConnection or userManager.
    MoverSelectionViewModel instance = createPresenter(appProvider.get(), dataProvider.get());
    DashboardPresenterInjector.injectDataSource(instance, dataSourceProvider.get());
    DashboardPresenterInjector.injectNavigationStore(instance, routeStoreProvider.get());
    return instance;
  }

  public static DashboardPresenterFactory create(javax.inject.Provider<HcsApp> appProvider,
      javax.inject.Provider<PrimeMoverRepository> dataProvider,
      javax.inject.Provider<PrimeMoverUpdater> dataSourceProvider,
      javax.inject.Provider<UserPrefs> routeStoreProvider) {
    return new DashboardPresenterFactory(appProvider, dataProvider, dataSourceProvider, routeStoreProvider);
  }

  /**
   * Builds only the constructor stage. A view model made here lacks the two injected fields until
   * the injector methods are applied to it.
   */
  public static MoverSelectionViewModel createPresenter(HcsApp app,
      PrimeMoverRepository data) {
    return new MoverSelectionViewModel(app, data);
  }
}
