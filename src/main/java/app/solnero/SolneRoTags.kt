package app.solnero

import com.fennofen.autopilot.driver.partner.rider.R

/**
 * View tag keys; View.setTag(key, …) needs resource ids, so both are ids of the app.
 */
internal object SolneRoTags {
    val solneRoTag: Int = R.id.solnero_tag
    val listenerHolderTag: Int = R.id.solnero_listener_holder_tag
}
