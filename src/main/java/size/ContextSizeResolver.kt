/*
 * Resolves a square size from the display, using the longer screen side in pixels for both width
 * and height, so 1080x2400 gives 2400x2400. Equality follows the held Context.
 */
package size

import android.content.Context

class ContextSizeResolver(private val context: Context) : SizeResolver {

    override suspend fun size(): Size {
        val size = context.resources.displayMetrics.run {
            widthPixels.coerceAtLeast(heightPixels)
        }
        val dimension = PixelDimension.ofPixels(size)
        return Size(dimension, dimension)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ContextSizeResolver && context == other.context
    }

    override fun hashCode(): Int = context.hashCode()

}
