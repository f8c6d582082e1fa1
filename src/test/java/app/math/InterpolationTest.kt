/*
 * Checks lerp as start + (stop − start) × fraction: from 2 to 10, a fraction of 0.25 gives 4, and
 * 1.5 goes past the stop to 14.
 */
package app.math

import org.junit.Assert.assertEquals
import org.junit.Test

class InterpolationTest {
    @Test
    fun lerpGoesFromStartToStopAndBeyond() {
        assertEquals(2f, Interpolation.lerp(2f, 10f, 0f), 0f)
        assertEquals(4f, Interpolation.lerp(2f, 10f, 0.25f), 0f)
        assertEquals(10f, Interpolation.lerp(2f, 10f, 1f), 0f)
        assertEquals(14f, Interpolation.lerp(2f, 10f, 1.5f), 0f)
    }
}
