/*
 * Always returns the Size it was built with; equality and hash follow that Size.
 */
package size

class FixedSizeResolver(private val size: Size) : SizeResolver {

    override suspend fun size()= size

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is FixedSizeResolver && size == other.size
    }

    override fun hashCode(): Int = size.hashCode()

}
