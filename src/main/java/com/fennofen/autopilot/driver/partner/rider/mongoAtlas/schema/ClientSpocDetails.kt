package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

// Realm generates the managed accessors and the companion schema for these properties.
open class ClientSpocDetails() : EmbeddedRealmObject {
    /**
     * Both references stay nullable, as Realm demands; either may be null independently.
     */
    var customerDetails: CustomerDetail? = null

    var pocDetails: CustomerDetail? = null
}
