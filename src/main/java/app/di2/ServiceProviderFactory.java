package app.di2;

import android.content.Context;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class ServiceProviderFactory implements ProvisionFactory<app.location.UserSession> {
  /**
   * Returns provideGeofencingClient(context) after NullChecks.ensureNotNull. The caller must
   * supply both the module and the Context.
   */
  public static app.location.UserSession proxyProvideService(LocationModule instance, Context context) {
    return NullChecks.ensureNotNull(instance.provideGeofencingClient(context));
  }
}
