package app.cachekey

import loader.Options

/**
 * A null return means the data gets no cache key.
 */
interface CacheKeyer<T : Any> {

    /**
     * Returns the cache key for [data].
     */
    fun generateKey(data: T, options: Options): String?
}
