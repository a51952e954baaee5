/*
 * Suspending source of a Size; sizeResolver wraps a fixed one.
 */
package size

interface SizeResolver {

    suspend fun size() : Size

}

fun sizeResolver(size: Size): SizeResolver = FixedSizeResolver(size)
