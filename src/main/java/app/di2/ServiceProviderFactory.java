/*
 * Supplies a GeofencingClient by calling provideGeofencingClient on a LocationModule fixed at
 * construction, passing a Context fetched from its provider on each get().
 */
package app.di2;

import android.content.Context;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class ServiceProviderFactory implements ProvisionFactory<com.google.android.gms.location.GeofencingClient> {
  private final LocationModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ServiceProviderFactory(LocationModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public com.google.android.gms.location.GeofencingClient get() {
    return proxyProvideService(module, contextProvider.get());
  }

  /**
   * Shared by get() and direct callers. The module instance is the receiver, and the Context is
   * the only argument; the result goes through NullChecks.ensureNotNull.
   */
  public static com.google.android.gms.location.GeofencingClient proxyProvideService(LocationModule instance, Context context) {
    return NullChecks.ensureNotNull(instance.provideGeofencingClient(context));
  }
}
