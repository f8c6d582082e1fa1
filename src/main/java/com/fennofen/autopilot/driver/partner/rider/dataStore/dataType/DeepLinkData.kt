/*
 * Holds a route, trip id and destination, each of which may be null.
 */
package com.fennofen.autopilot.driver.partner.rider.dataStore.dataType

data class DeepLinkData(
    val route : String?,
    val tripId : String?,
    val destination : String?,
)
