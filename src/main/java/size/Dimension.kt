/*
 * A dimension is either a positive pixel count, checked at construction with an
 * IllegalArgumentException otherwise, or Undefined.
 */
package size

sealed class Dimension {
    data class Pixels(@JvmField val pixels: Int) : Dimension() {
        init {
            require(pixels > 0) { "px must be > 0." }
        }

        override fun toString(): String {
            return pixels.toString()
        }
    }

    object Undefined : Dimension() {
        override fun toString() = "Dimension.Undefined"
    }
}
