package app.di2

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import dagger.Module
import dagger.Provides
import javax.inject.Named

/**
 * The two preference files: the user manager's (the app's default preferences) and the stored
 * credentials (a file of their own).
 */
@Module
object PreferencesModule {

    @Provides
    @JvmStatic
    @Named("pref_user_manager")
    fun provideDefaultSharedPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    @Provides
    @JvmStatic
    @Named("pref_credentials")
    fun provideNamedSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("pref_credentials", Context.MODE_PRIVATE)
}
