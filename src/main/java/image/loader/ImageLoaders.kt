/*
 * Lazily builds a single shared ImageLoader and returns the cached one on later calls.
 */
package image.loader

import android.content.Context
import coil.ImageLoader
import coil.ImageLoaderFactory

object ImageLoaders {

    private var imageLoader: ImageLoader? = null
    private var imageLoaderFactory: ImageLoaderFactory? = null

    private fun createImageLoader(context: Context): ImageLoader {
        return synchronized(this) {
            // Rechecked under the lock so racing first callers build one loader; sources tried are
            // a stored factory, then the application context as ImageLoaderFactory, then a
            // default.
            imageLoader ?: (
                    imageLoaderFactory?.newImageLoader()
                        ?: (context.applicationContext as? ImageLoaderFactory)?.newImageLoader()
                        ?: ImageLoader(context)
                    ).also {
                    imageLoaderFactory = null
                    imageLoader = it
                }
        }
    }

    @JvmStatic
    fun getImageLoader(context: Context): ImageLoader {
        return imageLoader ?: createImageLoader(context)
    }
}
