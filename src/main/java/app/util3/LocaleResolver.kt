/*
 * Produces a Context whose locale and font scale match what LocalePrefs holds, and returns the
 * input context untouched when it already matches.
 */
package app.util3

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale

object LocaleResolver {

    fun createLocalizedContext(baseContext: Context): Context {
        val configuration = baseContext.resources.configuration
        val locale = getConfigLocale(configuration)
        val desiredLocale = LocalePrefs.resolveLocale(baseContext, LocalePrefs.getDefaultLocale(baseContext))
        val fontScale = baseContext.resources.configuration.fontScale

        val defaultFontSize = LocalePrefs.getDefaultFontSize(baseContext)

        // Locales are compared as text ignoring case, and font scales as text, e.g. a config of
        // en_US at 1.0 with a stored en_US and 1.0 returns the base context, while a stored 1.15
        // forces a new one.
        if (locale.toString().equals(desiredLocale.toString(), ignoreCase = true) && fontScale.toString() == defaultFontSize.toString()) {
            return baseContext
        }

        // LocaleContextWrapper already yields resources with the stored locale and scale; the
        // configuration context built from them sets both again.
        val wrapper = LocaleContextWrapper(baseContext)
        val newConfiguration = wrapper.resources.configuration

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            newConfiguration.setLocale(desiredLocale)
            val localeList = LocaleList(desiredLocale)
            // Also replaces the process-wide default LocaleList.
            LocaleList.setDefault(localeList)
            newConfiguration.setLocales(localeList)
            newConfiguration.fontScale = defaultFontSize
            wrapper.createConfigurationContext(newConfiguration)
        } else {
            newConfiguration.setLocale(desiredLocale)
            newConfiguration.fontScale = defaultFontSize
            wrapper.createConfigurationContext(newConfiguration)
        }
    }

    fun getConfigLocale(configuration: Configuration): Locale {
        return when {
            // From Android O the first entry of the locale list is used; below O the single locale
            // field is used.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> configuration.locales[0]
            else -> configuration.locale
        }
    }
}
