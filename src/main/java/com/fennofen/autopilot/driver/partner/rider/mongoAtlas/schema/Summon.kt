/*
 * Embedded Realm object pairing an optional status string with optional pickup details, both null
 * until set.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

open class Summon : EmbeddedRealmObject {

    var status: String? = null
    var pickupDetail: PickupDetail? = null

}
