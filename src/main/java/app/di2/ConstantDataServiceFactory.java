/*
 * Supplies the ConstantDataService that NetworkModule.INSTANCE builds from a Retrofit. The
 * Retrofit is requested from its provider on every get(), so which Retrofit is used depends on how
 * that provider is bound.
 */
package app.di2;

import com.zenlenix.hcs.retrofit.ConstantDataService;

import retrofit2.Retrofit;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class ConstantDataServiceFactory implements ProvisionFactory<ConstantDataService> {
  private final javax.inject.Provider<Retrofit> retrofitProvider;

  public ConstantDataServiceFactory(javax.inject.Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConstantDataService get() {
    return proxyProvideConstantDataService(retrofitProvider.get());
  }

  public static ConstantDataServiceFactory create(javax.inject.Provider<Retrofit> retrofitProvider) {
    return new ConstantDataServiceFactory(retrofitProvider);
  }

  /**
   * get() goes through this method, and callers that already hold a Retrofit can call it directly;
   * the module result is wrapped in NullChecks.ensureNotNull.
   */
  public static ConstantDataService proxyProvideConstantDataService(Retrofit retrofit) {
    return NullChecks.ensureNotNull(NetworkModule.INSTANCE.provideConstantDataService(retrofit));
  }
}
