/*
 * Supplies SharedPreferences from the static PreferencesModule.provideDefaultSharedPreferences,
 * using a Context requested from its provider on each get().
 */
package app.di2;

import android.content.Context;
import android.content.SharedPreferences;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class DefaultSharedPreferencesFactory implements ProvisionFactory<SharedPreferences> {
  private final javax.inject.Provider<Context> contextProvider;

  public DefaultSharedPreferencesFactory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return proxyProvideSharedPreferences(contextProvider.get());
  }

  public static DefaultSharedPreferencesFactory create(
      javax.inject.Provider<Context> contextProvider) {
    return new DefaultSharedPreferencesFactory(contextProvider);
  }

  /**
   * NamedSharedPreferencesFactory provides the same type, and only the PreferencesModule method
   * called here tells the two apart. Which factory a consumer is wired to therefore decides which
   * module method produced its preferences.
   */
  public static SharedPreferences proxyProvideSharedPreferences(Context context) {
    return NullChecks.ensureNotNull(PreferencesModule.provideDefaultSharedPreferences(context));
  }
}
