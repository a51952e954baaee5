package app.util2

/**
 * Number rounding class
 */
object NumberRounding : BaseRounding() {
    /**
     * Rounds Double value to Int value
     * @param value Value to be rounded
     * @return Rounded Int value
     */
    @JvmStatic
    fun roundDoubleToInt(value: Double): Int {
        require(!value.isNaN()) {
            throw IllegalArgumentException("Cannot round NaN value.")
        }
        // Math.round(Double) returns a Long, so values outside the Int range are clamped first
        // rather than truncated by toInt(); 3e9 gives Int.MAX_VALUE.
        return if (value > Int.MAX_VALUE) {
            Int.MAX_VALUE
        } else if (value < Int.MIN_VALUE) {
            Int.MIN_VALUE
        } else {
            Math.round(value).toInt()
        }
    }

    /**
     * Rounds Float value to Int value
     * @param value Value to be rounded
     * @return Rounded Int value
     */
    @JvmStatic
    fun roundFloatToInt(value: Float): Int {
        // NaN is rejected because Math.round would quietly return 0.
        require(!value.isNaN()) {
            throw IllegalArgumentException("Cannot round NaN value.")
        }
        // Math.round(Float) already returns an Int and saturates at the Int bounds.
        return Math.round(value)
    }
}
