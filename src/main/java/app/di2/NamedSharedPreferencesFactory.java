/*
 * Supplies SharedPreferences from the static PreferencesModule.provideNamedSharedPreferences, with
 * a Context requested from its provider on each get().
 */
package app.di2;

import android.content.Context;
import android.content.SharedPreferences;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class NamedSharedPreferencesFactory implements ProvisionFactory<SharedPreferences> {
  private final javax.inject.Provider<Context> contextProvider;

  public NamedSharedPreferencesFactory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return proxyProvideNamedSharedPreferences(contextProvider.get());
  }

  public static NamedSharedPreferencesFactory create(
      javax.inject.Provider<Context> contextProvider) {
    return new NamedSharedPreferencesFactory(contextProvider);
  }

  /**
   * This factory has the same provided type as DefaultSharedPreferencesFactory. The call here to
   * provideNamedSharedPreferences instead of provideDefaultSharedPreferences is the only thing
   * that separates them.
   */
  public static SharedPreferences proxyProvideNamedSharedPreferences(Context context) {
    return NullChecks.ensureNotNull(PreferencesModule.provideNamedSharedPreferences(context));
  }
}
