/*
 * Supplies a LocationManager from a LocationModule instance, giving it a Context taken from the
 * provider on each get().
 */
package app.di2;

import android.content.Context;
import android.location.LocationManager;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class LocationManagerFactory implements ProvisionFactory<LocationManager> {
  /**
   * Fixed at construction. Unlike the Context, it is not fetched again on each call; it is the
   * receiver of provideLocationManager.
   */
  private final LocationModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public LocationManagerFactory(LocationModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationManager get() {
    return proxyProvideLocationManager(module, contextProvider.get());
  }

  public static LocationManagerFactory create(LocationModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new LocationManagerFactory(module, contextProvider);
  }

  /**
   * Static, so a caller holding both the module and a Context gets the same null-checked result
   * without building a factory.
   */
  public static LocationManager proxyProvideLocationManager(LocationModule instance,
      Context context) {
    return NullChecks.ensureNotNull(instance.provideLocationManager(context));
  }
}
