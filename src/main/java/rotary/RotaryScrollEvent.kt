package rotary

/**
 * A rotary scroll (knob / crown) input event.
 *
 * @param verticalScrollPixels vertical scroll amount in pixels
 * @param horizontalScrollPixels horizontal scroll amount in pixels
 * @param uptimeMillis Timestamp of the event.
 */
class RotaryScrollEvent(
    private val verticalScrollPixels: Float,
    private val horizontalScrollPixels: Float,
    private val uptimeMillis: Long,
) {

    /**
     * Two events are equal only when both scroll amounts and the timestamp all match.
     */
    override fun equals(other: Any?): Boolean =
        other is RotaryScrollEvent &&
            other.verticalScrollPixels == verticalScrollPixels &&
            other.horizontalScrollPixels == horizontalScrollPixels &&
            other.uptimeMillis == uptimeMillis

    /**
     * Hashes the same three fields that equals compares, combined with multiplier 31.
     */
    override fun hashCode(): Int =
        (verticalScrollPixels.hashCode() * 31 + horizontalScrollPixels.hashCode()) * 31 + uptimeMillis.hashCode()

    override fun toString(): String =
        "RotaryScrollEvent(verticalScrollPixels=$verticalScrollPixels,horizontalScrollPixels=$horizontalScrollPixels,uptimeMillis=$uptimeMillis)"
}
