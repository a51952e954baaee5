/*
 * Thin entry points that hand work to LocaleResolver and LocalePrefs. setLocale writes only the
 * default locale, which resolveLocale uses only when no current locale is saved. setFontScale
 * writes the key that both font getters read.
 */
package app.util3

import android.content.Context
import java.util.Locale

class LocaleFacade {

    fun wrapApplicationContext(applicationContext: Context): Context {
        return LocaleResolver.createLocalizedContext(applicationContext)
    }

    fun wrapContext(context: Context): Context {
        return LocaleResolver.createLocalizedContext(context)
    }

    fun setFontScale(context: Context, fontScale: Float) {
        LocalePrefs.saveFontSize(context, fontScale)
    }

    fun setLocale(context: Context, locale: Locale) {
        LocalePrefs.saveDefaultLocale(context, locale)
    }
}
