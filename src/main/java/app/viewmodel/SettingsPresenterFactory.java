/*
 * Builds a new ServiceViewModel on every get() from the ServiceDataSource that configProvider
 * supplies at call time.
 */
package app.viewmodel;

import app.inject.ProvisionFactory;

import app.network.ServiceDataSource;

public final class SettingsPresenterFactory implements ProvisionFactory<ServiceViewModel> {
  private final javax.inject.Provider<ServiceDataSource> configProvider;

  public SettingsPresenterFactory(javax.inject.Provider<ServiceDataSource> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public ServiceViewModel get() {
    return newSettingsPresenter(configProvider.get());
  }

  public static SettingsPresenterFactory create(
      javax.inject.Provider<ServiceDataSource> configProvider) {
    return new SettingsPresenterFactory(configProvider);
  }

  /**
   * Static step shared with get(); callers that hold a ServiceDataSource can build the view model
   * directly, without a provider.
   */
  public static ServiceViewModel newSettingsPresenter(ServiceDataSource config) {
    return new ServiceViewModel(config);
  }
}
