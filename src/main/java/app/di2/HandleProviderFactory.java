package app.di2;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

/**
 * Needs only the module, because provideApiAvailability takes no arguments. No provider is queried
 * before the call.
 */
public final class HandleProviderFactory implements ProvisionFactory<app.platform.ProfileStore> {
  private final LocationModule module;

  public HandleProviderFactory(LocationModule module) {
    this.module = module;
  }

  @Override
  public app.platform.ProfileStore get() {
    return proxyProvideHandle(module);
  }

  public static HandleProviderFactory create(LocationModule module) {
    return new HandleProviderFactory(module);
  }

  /**
   * Static form of get() for a caller that already holds the module.
   */
  public static app.platform.ProfileStore proxyProvideHandle(LocationModule instance) {
    return NullChecks.ensureNotNull(instance.provideApiAvailability());
  }
}
