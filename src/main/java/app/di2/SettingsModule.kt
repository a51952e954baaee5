/*
 * Binds the SettingsFragment instance in the graph as the DocumentDialogCallback, so any injection
 * of that interface receives this fragment.
 */
package app.di2

import app.chat.SettingsFragment
import dagger.Module
import dagger.Provides
import ui.dialog.DocumentDialogCallback

@Module
internal object SettingsModule {

    @Provides
    @JvmStatic
    fun provideSettingsView(settingsFragment: SettingsFragment): DocumentDialogCallback {
        return settingsFragment
    }
}
