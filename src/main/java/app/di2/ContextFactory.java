/*
 * Supplies a Context on each get() by passing the HcsApp from its provider to
 * AppModule.INSTANCE.provideContext.
 */
package app.di2;

import android.content.Context;

import com.zenlenix.hcs.HcsApp;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class ContextFactory implements ProvisionFactory<Context> {
  private final javax.inject.Provider<HcsApp> appProvider;

  public ContextFactory(javax.inject.Provider<HcsApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public Context get() {
    return proxyProvideContext(appProvider.get());
  }

  /**
   * Shared by get() and by any caller that already holds the HcsApp; the module result goes
   * through NullChecks.ensureNotNull before it is returned.
   */
  public static Context proxyProvideContext(HcsApp app) {
    return NullChecks.ensureNotNull(AppModule.INSTANCE.provideContext(app));
  }

  public static ContextFactory create(javax.inject.Provider<HcsApp> appProvider) {
    return new ContextFactory(appProvider);
  }
}
