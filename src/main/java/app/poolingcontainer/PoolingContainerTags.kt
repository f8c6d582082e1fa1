/*
 * Reads both tag ids from the app's generated R class once, when this object is first used.
 */
package app.poolingcontainer

import com.fennofen.autopilot.driver.partner.rider.R

/**
 * View tag keys; View.setTag(key, …) needs resource ids, so both are ids of the app.
 */
internal object PoolingContainerTags {
    val poolingContainerTag: Int = R.id.pooling_container_tag
    val listenerHolderTag: Int = R.id.pooling_container_listeners_tag
}
