/*
 * Supplies HcsApi on each get() by passing the HcsApp from its provider to
 * AppModule.INSTANCE.provideAppHelper.
 */
package app.di2;

import com.zenlenix.hcs.HcsApp;

import api.HcsApi;
import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class HcsServiceFactory implements ProvisionFactory<HcsApi> {
  private final javax.inject.Provider<HcsApp> appProvider;

  public HcsServiceFactory(javax.inject.Provider<HcsApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public HcsApi get() {
    return proxyProvideHcsApi(appProvider.get());
  }

  /**
   * The module method called is provideAppHelper, whose result is typed here as HcsApi; it is
   * wrapped in NullChecks.ensureNotNull before it is returned.
   */
  public static HcsApi proxyProvideHcsApi(HcsApp app) {
    return NullChecks.ensureNotNull(AppModule.INSTANCE.provideAppHelper(app));
  }
}
