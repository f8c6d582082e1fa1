package app.math

object Interpolation {
    /**
     * Fraction is not clamped, so values outside 0..1 extrapolate.
     */
    fun lerp(
        start: Float,
        stop: Float,
        fraction: Float
    ): Float {
        // Fraction 0.25 from 0 to 8 gives 0.75*0 + 0.25*8 = 2.
        return ((1 - fraction)) * start + (fraction) * stop
    }
}
