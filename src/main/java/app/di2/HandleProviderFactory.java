/*
 * Supplies a GoogleApiAvailability on each get() by calling provideApiAvailability on the
 * LocationModule instance given at construction.
 */
package app.di2;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class HandleProviderFactory implements ProvisionFactory<com.google.android.gms.common.GoogleApiAvailability> {
  /**
   * The module is held directly, not through a Provider. provideApiAvailability takes no
   * arguments, so this factory needs no other input.
   */
  private final LocationModule module;

  public HandleProviderFactory(LocationModule module) {
    this.module = module;
  }

  @Override
  public com.google.android.gms.common.GoogleApiAvailability get() {
    return proxyProvideHandle(module);
  }

  public static HandleProviderFactory create(LocationModule module) {
    return new HandleProviderFactory(module);
  }

  public static com.google.android.gms.common.GoogleApiAvailability proxyProvideHandle(LocationModule instance) {
    return NullChecks.ensureNotNull(instance.provideApiAvailability());
  }
}
