/*
 * Supplies a DocumentDialogCallback on every get() by passing the SettingsFragment from its
 * provider to SettingsModule.provideSettingsView.
 */
package app.di2;

import app.chat.SettingsFragment;
import ui.dialog.DocumentDialogCallback;
import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class DependencyProviderFactory implements ProvisionFactory<DocumentDialogCallback> {
  private final javax.inject.Provider<SettingsFragment> fragmentProvider;

  public DependencyProviderFactory(javax.inject.Provider<SettingsFragment> fragmentProvider) {
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public DocumentDialogCallback get() {
    return proxyProvideDependency(fragmentProvider.get());
  }

  /**
   * Static, so a caller holding the fragment can use it directly. Callers receive the value that
   * provideSettingsView returns, typed as DocumentDialogCallback.
   */
  public static DocumentDialogCallback proxyProvideDependency(SettingsFragment fragment) {
    return NullChecks.ensureNotNull(SettingsModule.provideSettingsView(fragment));
  }
}
