/*
 * Builds a FusedLocationProviderClient for each request from a LocationModule that is set once at
 * construction.
 */
package app.di2;

import android.content.Context;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

/**
 * Supplies com.google.android.gms.location.FusedLocationProviderClient from LocationModule.provideFusedLocationClient. The Context is
 * fetched from its provider on every get(), not when the factory is built.
 */
public final class RepositoryProviderFactory implements ProvisionFactory<com.google.android.gms.location.FusedLocationProviderClient> {
  /**
   * The same module object serves the whole life of this factory; it is the receiver of
   * provideFusedLocationClient, not an argument.
   */
  private final LocationModule module;

  private final javax.inject.Provider<Context> contextProvider;

  /**
   * Both arguments are stored as given; nothing is requested from the provider until get() runs.
   */
  public RepositoryProviderFactory(LocationModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public com.google.android.gms.location.FusedLocationProviderClient get() {
    return proxyProvideRepository(module, contextProvider.get());
  }

  public static RepositoryProviderFactory create(LocationModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new RepositoryProviderFactory(module, contextProvider);
  }

  /**
   * Static, so code that holds a module and a Context can get the client directly. get() routes
   * through here, so NullChecks.ensureNotNull wraps the module result on both paths.
   */
  public static com.google.android.gms.location.FusedLocationProviderClient proxyProvideRepository(LocationModule instance, Context context) {
    return NullChecks.ensureNotNull(instance.provideFusedLocationClient(context));
  }
}
