/*
 * Builds a new SettingViewModel on every get() from four dependencies. Each one is fetched from
 * its own provider at call time and passed straight to the view model's constructor, with no field
 * injection afterward.
 */
package app.viewmodel;

import com.zenlenix.hcs.ui.model.mapper.PhoneCodeMapper;

import app.history.AccountRepository;

import app.inject.ProvisionFactory;

import app.network.LocalDataSource;
import app.network.SignInService;

public final class BookingPresenterFactory implements ProvisionFactory<SettingViewModel> {
  private final javax.inject.Provider<AccountRepository> accountProvider;

  /**
   * Holds the SignInService, which reaches the view model as its second constructor argument.
   */
  private final javax.inject.Provider<SignInService> addressProvider;

  /**
   * Holds the LocalDataSource, passed as the third argument.
   */
  private final javax.inject.Provider<LocalDataSource> userProvider;

  private final javax.inject.Provider<PhoneCodeMapper> phoneCodeMapperProvider;

  public BookingPresenterFactory(javax.inject.Provider<AccountRepository> accountProvider,
      javax.inject.Provider<SignInService> addressProvider,
      javax.inject.Provider<LocalDataSource> userProvider,
      javax.inject.Provider<PhoneCodeMapper> phoneCodeMapperProvider) {
    this.accountProvider = accountProvider;
    this.addressProvider = addressProvider;
    this.userProvider = userProvider;
    this.phoneCodeMapperProvider = phoneCodeMapperProvider;
  }

  @Override
  public SettingViewModel get() {
    // The providers are queried left to right in constructor order: account, address, user, then
    // the phone code mapper.
    return newBookingPresenter(accountProvider.get(), addressProvider.get(), userProvider.get(), phoneCodeMapperProvider.get());
  }

  public static BookingPresenterFactory create(
      javax.inject.Provider<AccountRepository> accountProvider,
      javax.inject.Provider<SignInService> addressProvider,
      javax.inject.Provider<LocalDataSource> userProvider,
      javax.inject.Provider<PhoneCodeMapper> phoneCodeMapperProvider) {
    return new BookingPresenterFactory(accountProvider, addressProvider, userProvider, phoneCodeMapperProvider);
  }

  /**
   * Static, so a caller that already holds all four dependencies can build the view model without
   * providers. It adds no checks of its own.
   */
  public static SettingViewModel newBookingPresenter(AccountRepository account,
      SignInService address, LocalDataSource user, PhoneCodeMapper phoneCodeMapper) {
    return new SettingViewModel(account, address, user, phoneCodeMapper);
  }
}
