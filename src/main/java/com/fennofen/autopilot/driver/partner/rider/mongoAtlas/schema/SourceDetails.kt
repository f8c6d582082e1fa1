/*
 * Two nullable text fields; being embedded, it is stored and deleted together with its trip.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

/**
 * Embedded pick-up place of a trip, the twin of DestinationDetails.
 */
open class SourceDetails : EmbeddedRealmObject {
    var heading: String? = null
    var subHeading: String? = null
}
