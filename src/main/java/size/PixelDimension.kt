/*
 * Factory for Pixels; the value must be positive or construction throws.
 */
package size

object PixelDimension {

    fun ofPixels(px: Int): Dimension.Pixels {
        return Dimension.Pixels(px)
    }

}
