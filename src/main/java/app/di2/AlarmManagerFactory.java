/*
 * Supplies an AlarmManager on each get() by taking the HcsApp from its provider and passing it to
 * AppModule.INSTANCE.provideAlarmManager, then through NullChecks.ensureNotNull.
 */
package app.di2;

import android.app.AlarmManager;

import com.zenlenix.hcs.HcsApp;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class AlarmManagerFactory implements ProvisionFactory<AlarmManager> {
  private final javax.inject.Provider<HcsApp> appProvider;

  public AlarmManagerFactory(javax.inject.Provider<HcsApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public AlarmManager get() {
    return proxyProvideAlarmManager(appProvider.get());
  }

  public static AlarmManagerFactory create(javax.inject.Provider<HcsApp> appProvider) {
    return new AlarmManagerFactory(appProvider);
  }

  /**
   * Static, so code that already holds the HcsApp can reach the same lookup without a factory
   * object; get() delegates here, so both paths give the same result.
   */
  public static AlarmManager proxyProvideAlarmManager(HcsApp app) {
    return NullChecks.ensureNotNull(AppModule.INSTANCE.provideAlarmManager(app));
  }
}
