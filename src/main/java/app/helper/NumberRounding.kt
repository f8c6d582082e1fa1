/*
 * Rounds any Number to two decimal places, with ties rounding up.
 */
package app.helper

import java.math.BigDecimal
import java.math.RoundingMode

fun Number.roundToTwoDecimals(): Double {
    return BigDecimal(this.toDouble())
        .setScale(2, RoundingMode.HALF_UP)
        .toDouble()
}
