/*
 * Builds a new DriverProfileViewModel on every get() from a DriverInteractor and a
 * SignInRepository. Both are fetched from their providers at call time and passed to the
 * constructor.
 */
package app.viewmodel;

import app.history.DriverInteractor;

import app.inject.ProvisionFactory;

import app.network.SignInRepository;

public final class MessagePresenterFactory implements ProvisionFactory<DriverProfileViewModel> {
  /**
   * Supplies the DriverInteractor, the first constructor argument.
   */
  private final javax.inject.Provider<DriverInteractor> storeProvider;

  /**
   * Supplies the SignInRepository, the second constructor argument.
   */
  private final javax.inject.Provider<SignInRepository> dataSourceProvider;

  public MessagePresenterFactory(javax.inject.Provider<DriverInteractor> storeProvider,
      javax.inject.Provider<SignInRepository> dataSourceProvider) {
    this.storeProvider = storeProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public DriverProfileViewModel get() {
    return createPresenter(storeProvider.get(), dataSourceProvider.get());
  }

  public static MessagePresenterFactory create(
      javax.inject.Provider<DriverInteractor> storeProvider,
      javax.inject.Provider<SignInRepository> dataSourceProvider) {
    return new MessagePresenterFactory(storeProvider, dataSourceProvider);
  }

  /**
   * Static form for callers that already hold both dependencies. This factory does no field
   * injection afterward.
   */
  public static DriverProfileViewModel createPresenter(DriverInteractor store,
      SignInRepository dataSource) {
    return new DriverProfileViewModel(store, dataSource);
  }
}
