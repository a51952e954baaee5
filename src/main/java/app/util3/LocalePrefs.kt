/*
 * Stores locale and font-scale choices in one private SharedPreferences file and turns the stored
 * text back into Locale objects. There are two locale entries: a current locale that wins whenever
 * it is present, and a default locale that takes effect through resolveLocale only when no current
 * one is saved. Locales are stored as Locale.toString text and split on underscores when read
 * back.
 */
package app.util3

import android.content.Context
import java.util.Locale

object LocalePrefs {

    private const val prefsName = "PERFERENCE_SETTINGS"
    private const val keyCurrentLanguage = "KEY_CUR_LANGUAGE"
    private const val keyCurrentFontSize = "EY_CUR_FONT_SIZE"
    private const val keyDefaultLanguage = "KEY_DEFAULT_LANGUAGE"
    private const val keyDefaultFontSize = "KEY_DEFAULT_FONT_SIZE"

    fun saveCurrentLocale(context: Context, locale: Locale) {
        // Also changes the JVM default locale at once, which the Geocoder tasks and other
        // Locale.getDefault users then pick up.
        Locale.setDefault(locale)
        putStringPref(context, keyCurrentLanguage, locale.toString())
    }

    fun saveDefaultLocale(context: Context, locale: Locale) {
        putStringPref(context, keyDefaultLanguage, locale.toString())
    }

    fun resolveLocale(context: Context, default: Locale): Locale {
        val currentLocale = getSavedLocale(context)

        if (currentLocale != null) {
            return currentLocale
        }

        // Saving the default as current means later changes to the default locale no longer affect
        // resolution once this has run.
        saveCurrentLocale(context, default)

        return default
    }

    fun getSavedLocale(context: Context): Locale? {
        val currentLanguage = getStringPref(context, keyCurrentLanguage, null)

        if (currentLanguage != null) {
            // E.g. "en" gives Locale("en"), "en_US" gives Locale("en","US"), and text with more
            // parts, such as "zh_CN_#Hans", gives null.
            val parts = currentLanguage.split("_")

            return when (parts.size) {
                1 -> Locale(parts[0])
                2 -> Locale(parts[0], parts[1])
                else -> null
            }
        }
        return null
    }

    /**
     * Reads the same key as getDefaultFontSize and gives 1.0f when nothing is stored.
     */
    fun getFontSize(context: Context): Float =
        getFloatPref(context, keyDefaultFontSize, 1.0f)

    fun getDefaultFontSize(context: Context): Float =
        getFloatPref(context, keyDefaultFontSize, 1.0f)

    fun saveFontSize(context: Context, fontSize: Float) =
        putFloatPref(context, keyDefaultFontSize, fontSize)

    fun getDefaultLocale(context: Context): Locale {

        val defaultLanguage = getStringPref(context, keyDefaultLanguage, null)

        defaultLanguage?.let {
            val parts = defaultLanguage.split("_")

            // Parsed like getSavedLocale, but a missing or unparsable value falls back to English
            // instead of null.
            return when (parts.size) {
                1 -> Locale(parts[0])
                2 -> Locale(parts[0], parts[1])
                else -> Locale.ENGLISH
            }
        }
        return Locale.ENGLISH
    }

    private fun getStringPref(context: Context, key: String, defaultValue: String?): String? {
        val preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        return preferences.getString(key, defaultValue)
    }

    private fun putStringPref(context: Context, key: String, value: String) {
        val preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply()
    }

    private fun getFloatPref(context: Context, key: String, defaultValue: Float): Float {
        val preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        return preferences.getFloat(key, defaultValue)
    }

    private fun putFloatPref(context: Context, key: String, value: Float) {
        val preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        preferences.edit().putFloat(key, value).apply()
    }
}
