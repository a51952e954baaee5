/*
 * Builds a new EpodViewModel on each get() with the DriverInteractor its provider returns. This is
 * the same dependency type that MessagePresenterFactory passes to DriverProfileViewModel.
 */
package app.viewmodel;

import app.history.DriverInteractor;

import app.inject.ProvisionFactory;

public final class SessionPresenterFactory implements ProvisionFactory<EpodViewModel> {
  /**
   * Queried on each get(). Whether EpodViewModel and other consumers share one DriverInteractor
   * depends on how this provider is bound.
   */
  private final javax.inject.Provider<DriverInteractor> sessionStoreProvider;

  public SessionPresenterFactory(javax.inject.Provider<DriverInteractor> sessionStoreProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public EpodViewModel get() {
    return newSessionPresenter(sessionStoreProvider.get());
  }

  public static SessionPresenterFactory create(
      javax.inject.Provider<DriverInteractor> sessionStoreProvider) {
    return new SessionPresenterFactory(sessionStoreProvider);
  }

  public static EpodViewModel newSessionPresenter(DriverInteractor sessionStore) {
    return new EpodViewModel(sessionStore);
  }
}
