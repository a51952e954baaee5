package app.di2;

import com.zenlenix.hcs.HcsApp;

import app.api.HcsApi;
import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class HcsServiceFactory implements ProvisionFactory<HcsApi> {
  /**
   * Returns AppModule.instance.provideAppHelper(app), typed as HcsApi and passed through
   * NullChecks.ensureNotNull.
   */
  public static HcsApi proxyProvideHcsApi(HcsApp app) {
    return NullChecks.ensureNotNull(AppModule.instance.provideAppHelper(app));
  }
}
