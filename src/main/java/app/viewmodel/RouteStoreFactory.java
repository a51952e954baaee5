/*
 * Builds a new HistoryViewModel on every get() from the HistoryRepository that its provider
 * returns at that moment.
 */
package app.viewmodel;

import app.repository.HistoryRepository;

import app.inject.ProvisionFactory;

public final class RouteStoreFactory implements ProvisionFactory<HistoryViewModel> {
  private final javax.inject.Provider<HistoryRepository> storeProvider;

  public RouteStoreFactory(javax.inject.Provider<HistoryRepository> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public HistoryViewModel get() {
    return newRouteStore(storeProvider.get());
  }

  public static RouteStoreFactory create(javax.inject.Provider<HistoryRepository> storeProvider) {
    return new RouteStoreFactory(storeProvider);
  }

  /**
   * Static construction step that get() delegates to; it passes the repository through unchanged.
   */
  public static HistoryViewModel newRouteStore(HistoryRepository store) {
    return new HistoryViewModel(store);
  }
}
