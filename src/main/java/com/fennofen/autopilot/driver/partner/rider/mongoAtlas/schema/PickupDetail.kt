/*
 * An embedded object, so it has no primary key and lives only inside its parent.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

/**
 * Embedded in a Summon: where the driver is asked to pick up.
 */
open class PickupDetail : EmbeddedRealmObject {
    var heading: String? = null
    var subHeading: String? = null
}
