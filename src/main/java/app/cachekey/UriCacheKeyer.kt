package app.cachekey

import android.content.ContentResolver
import android.net.Uri
import loader.Options
import util.configKey

internal class UriCacheKeyer : CacheKeyer<Uri> {

    override fun generateKey(data: Uri, options: Options): String {
        // Resource URIs resolve differently per configuration, so the configuration is part of the key
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            "$data-${options.context.resources.configuration.configKey}"
        } else {
            // Other schemes key on the full URI string, so equal URI strings share one entry.
            data.toString()
        }
    }
}
