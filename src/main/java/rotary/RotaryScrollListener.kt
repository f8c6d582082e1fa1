package rotary

import androidx.compose.ui.node.DelegatableNode

/**
 * Node that receives rotary scroll (knob / crown) events.
 *
 * Each callback returns true when it consumed the event.
 */
interface RotaryScrollListener : DelegatableNode {

    /**
     * Return true when the event was consumed, false otherwise.
     */
    fun onRotaryScroll(event: RotaryScrollEvent): Boolean

    fun onPreRotaryScroll(event: RotaryScrollEvent): Boolean
}
