/*
 * Builds a new PasswordViewModel on each get() from the SignInService that addressProvider returns
 * at that moment.
 */
package app.viewmodel;

import app.inject.ProvisionFactory;

import app.network.SignInService;

public final class SupportPresenterFactory implements ProvisionFactory<PasswordViewModel> {
  private final javax.inject.Provider<SignInService> addressProvider;

  public SupportPresenterFactory(javax.inject.Provider<SignInService> addressProvider) {
    this.addressProvider = addressProvider;
  }

  @Override
  public PasswordViewModel get() {
    return newSupportPresenter(addressProvider.get());
  }

  public static SupportPresenterFactory create(
      javax.inject.Provider<SignInService> addressProvider) {
    return new SupportPresenterFactory(addressProvider);
  }

  /**
   * Static step that get() delegates to; a caller with its own SignInService can use it directly.
   */
  public static PasswordViewModel newSupportPresenter(SignInService address) {
    return new PasswordViewModel(address);
  }
}
