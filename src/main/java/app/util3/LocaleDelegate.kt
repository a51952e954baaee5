/*
 * Keeps an AppCompatActivity in the language saved in LocalePrefs and recreates it when the stored
 * locale no longer matches the one it showed. currentLanguage holds the locale the activity last
 * used; initLocale or the first restartIfLanguageChanged sets it, and later checks compare against
 * it. Other members build contexts or resources that carry the stored locale and font scale, or
 * save a new locale and trigger recreation.
 */
package app.util3

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.LocaleList
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

class LocaleDelegate(private val activity: AppCompatActivity) {

    private lateinit var currentLanguage: Locale
    private var fontScale: Float = 0f

    /**
     * On the first call this only records the resolved locale; later calls recreate the activity
     * when the resolved locale's text differs from it.
     */
    private fun restartIfLanguageChanged(context: Context) {
        val defaultLocale = LocalePrefs.getDefaultLocale(context)
        val locale = LocalePrefs.resolveLocale(context, defaultLocale)

        if (!::currentLanguage.isInitialized) {
            currentLanguage = locale
        } else if (!isSameLocale(currentLanguage, locale)) {
            recreateActivity()
        }
    }



    /**
     * A saved current locale is taken directly; otherwise restartIfLanguageChanged resolves one,
     * which also saves the default locale as current.
     */
    private fun initLocale() {
        val newLocale = LocalePrefs.getSavedLocale(activity)
        if (newLocale != null)
        {
            currentLanguage = newLocale
        } else {
            restartIfLanguageChanged(activity)
        }
        fontScale = LocalePrefs.getFontSize(activity)
    }

    /**
     * Returns a context configured with the resolved locale and the default font scale
     */
    fun wrapContext(context: Context): Context {
        // Resolving rather than just reading the saved locale means that, when none is saved, the
        // default is used and also stored as current.
        val defaultLocale = LocalePrefs.getDefaultLocale(context)
        val locale = LocalePrefs.resolveLocale(context, defaultLocale)
        val defaultFontSize = LocalePrefs.getDefaultFontSize(context)

        val configuration = context.resources.configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            configuration.setLocale(locale)
            val localeList = LocaleList(locale)
            // On Android O and above this also replaces the process-wide default LocaleList.
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            configuration.fontScale = defaultFontSize
            context.createConfigurationContext(configuration)
        } else {
            configuration.setLocale(locale)
            configuration.fontScale = defaultFontSize
            context.createConfigurationContext(configuration)
        }
    }

    fun resolveBaseContext(applicationContext: Context): Context {
        // Below Android O the application context is wrapped through LocaleResolver; from O on it
        // is returned unchanged.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LocaleResolver.createLocalizedContext(applicationContext)
        } else {
            applicationContext
        }
    }

    /**
     * Returns resources configured with the saved locale and font scale
     */
    fun wrapResources(resources: Resources): Resources {
        // Reads the saved locale directly, without resolving a default, so a current locale is
        // expected to have been stored first.
        val language = LocalePrefs.getSavedLocale(activity)
        val mFontScale = LocalePrefs.getFontSize(activity)
        val config = resources.configuration

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            config.setLocale(language)
            val localeList = LocaleList(language)
            LocaleList.setDefault(localeList)
            config.setLocales(localeList)
            config.fontScale = mFontScale
            return activity.createConfigurationContext(config).resources
        } else {
            config.locale = language
            config.fontScale = mFontScale
            config.setLayoutDirection(language)
            // Below O the passed Resources is updated in place, and a further Resources object is
            // then built from the same configuration.
            resources.updateConfiguration(config, resources.displayMetrics)
        }

        return Resources(
            activity.assets,
            resources.displayMetrics,
            config
        )
    }

    /**
     * Locale(newLanguage) holds only a language, e.g. "fr" gives a locale whose text is "fr", so a
     * saved "fr_FR" counts as different.
     */
    fun setLanguage(context: Context, newLanguage: String) =
        setLocale(context, Locale(newLanguage))

    /**
     * Saves the given locale as the current one and recreates the activity if it changed.
     */
    fun setLocale(context: Context, newLocale: Locale) {
        val defaultLocale = LocalePrefs.getDefaultLocale(context)
        val oldLocale = LocalePrefs.resolveLocale(context, defaultLocale)
        // Equal locale text means nothing is saved and the activity is left as it is.
        if (!isSameLocale(newLocale, oldLocale)) {
            LocalePrefs.saveCurrentLocale(activity, newLocale)
            recreateActivity()
        }
    }

    private fun isSameLocale(newLocale: Locale, oldLocale: Locale): Boolean {
        // Comparison is by toString, so Locale("en","US"), whose text is "en_US", and
        // Locale("en"), whose text is "en", differ.
        return newLocale.toString() == oldLocale.toString()
    }

    private fun recreateActivity() {
        activity.recreate()
    }

    /**
     * Reloads the saved locale and font scale
     */
    fun reapplyLocale() {
        initLocale()
    }

    fun applyLocaleLater(context: Context) {
        // Handler() binds to the calling thread's Looper, so the check runs after the current
        // message finishes, e.g. after the running lifecycle callback returns.
        Handler().post { restartIfLanguageChanged(context) }
    }

    companion object {

    }
}
