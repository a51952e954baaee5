/*
 * Wraps a Context so that its resources carry the locale and font scale stored in LocalePrefs.
 */
package app.util3

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList

class LocaleContextWrapper(base: Context) : ContextWrapper(base) {

    /**
     * Builds a new Resources on every call; resolveLocale may also save the default locale as the
     * current one if none is saved yet.
     */
    override fun getResources(): Resources {
        val defaultLocale = LocalePrefs.getDefaultLocale(this)
        val locale = LocalePrefs.resolveLocale(this, defaultLocale)
        val fontSize = LocalePrefs.getDefaultFontSize(this)

        val superResources = super.getResources()

        val config = superResources.configuration.also {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.setLocales(LocaleList(locale))
                it.fontScale = fontSize
            } else {
                it.setLocale(locale)
                it.fontScale = fontSize
            }
        }

        return Resources(assets, superResources.displayMetrics, config)
    }
}
