/*
 * Builds a new SignInViewModel on each get() from four dependencies: a SignInService, a
 * PhoneCodeMapper, a UserPrefs and a LocalDataSource. All are fetched from their providers at call
 * time and passed to the constructor, with no field injection afterward.
 */
package app.viewmodel;

import com.zenlenix.hcs.ui.model.mapper.PhoneCodeMapper;

import app.inject.ProvisionFactory;

import app.network.LocalDataSource;
import app.network.SignInService;
import app.network.UserPrefs;

public final class TrackingPresenterFactory implements ProvisionFactory<SignInViewModel> {
  /**
   * Supplies the SignInService, the first constructor argument.
   */
  private final javax.inject.Provider<SignInService> addressProvider;

  private final javax.inject.Provider<PhoneCodeMapper> mapperProvider;

  /**
   * Supplies the UserPrefs, the third constructor argument.
   */
  private final javax.inject.Provider<UserPrefs> navigationStoreProvider;

  /**
   * Supplies the LocalDataSource, the last constructor argument.
   */
  private final javax.inject.Provider<LocalDataSource> userProvider;

  public TrackingPresenterFactory(javax.inject.Provider<SignInService> addressProvider,
      javax.inject.Provider<PhoneCodeMapper> mapperProvider,
      javax.inject.Provider<UserPrefs> navigationStoreProvider,
      javax.inject.Provider<LocalDataSource> userProvider) {
    this.addressProvider = addressProvider;
    this.mapperProvider = mapperProvider;
    this.navigationStoreProvider = navigationStoreProvider;
    this.userProvider = userProvider;
  }

  @Override
  public SignInViewModel get() {
    // The providers are queried in the order address, mapper, navigation store, user, which
    // matches the constructor's parameter order.
    return createPresenter(addressProvider.get(), mapperProvider.get(), navigationStoreProvider.get(), userProvider.get());
  }

  public static TrackingPresenterFactory create(
      javax.inject.Provider<SignInService> addressProvider,
      javax.inject.Provider<PhoneCodeMapper> mapperProvider,
      javax.inject.Provider<UserPrefs> navigationStoreProvider,
      javax.inject.Provider<LocalDataSource> userProvider) {
    return new TrackingPresenterFactory(addressProvider, mapperProvider, navigationStoreProvider, userProvider);
  }

  /**
   * SignInViewModel takes the PhoneCodeMapper second and the LocalDataSource last.
   * SettingViewModel in BookingPresenterFactory is different: it takes the LocalDataSource before
   * the PhoneCodeMapper.
   */
  public static SignInViewModel createPresenter(SignInService address, PhoneCodeMapper mapper,
      UserPrefs navigationStore, LocalDataSource user) {
    return new SignInViewModel(address, mapper, navigationStore, user);
  }
}
