/*
 * Keys a file by its path, plus its last-modified time when enabled, so an edited file gets a new
 * key.
 */
package app.cachekey

import java.io.File
import loader.Options

internal class FileCacheKeyer(
    private val addLastModifiedToFileCacheKey: Boolean,
) : CacheKeyer<File> {

    override fun generateKey(data: File, options: Options): String {
        return if (addLastModifiedToFileCacheKey) "${data.path}:${data.lastModified()}" else data.path
    }
}
