/*
 * Supplies the Gson built by NetworkModule.INSTANCE.provideGson through a single shared factory
 * object.
 */
package app.di2;

import com.google.gson.Gson;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class GsonFactory implements ProvisionFactory<Gson> {
  @Override
  public Gson get() {
    return proxyProvideGson();
  }

  public static GsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson proxyProvideGson() {
    return NullChecks.ensureNotNull(NetworkModule.INSTANCE.provideGson());
  }

  /**
   * Java initializes this holder on the first create() call, so INSTANCE is built lazily and only
   * once.
   */
  private static final class InstanceHolder {
    private static final GsonFactory INSTANCE = new GsonFactory();
  }
}
