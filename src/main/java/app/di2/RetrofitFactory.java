/*
 * Supplies a Retrofit built by NetworkModule.INSTANCE.provideNewApiRetrofit from an OkHttpClient
 * and a Gson, each taken from its provider on every get().
 */
package app.di2;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class RetrofitFactory implements ProvisionFactory<Retrofit> {
  private final javax.inject.Provider<OkHttpClient> okHttpClientProvider;

  private final javax.inject.Provider<Gson> gsonProvider;

  public RetrofitFactory(javax.inject.Provider<OkHttpClient> okHttpClientProvider,
      javax.inject.Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so the OkHttpClient provider is queried before the
    // Gson provider.
    return proxyProvideRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static RetrofitFactory create(javax.inject.Provider<OkHttpClient> okHttpClientProvider,
      javax.inject.Provider<Gson> gsonProvider) {
    return new RetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  /**
   * Callers that already hold a client and a Gson can skip the providers; the result is
   * null-checked before it is returned.
   */
  public static Retrofit proxyProvideRetrofit(OkHttpClient okHttpClient, Gson gson) {
    return NullChecks.ensureNotNull(NetworkModule.INSTANCE.provideNewApiRetrofit(okHttpClient, gson));
  }
}
