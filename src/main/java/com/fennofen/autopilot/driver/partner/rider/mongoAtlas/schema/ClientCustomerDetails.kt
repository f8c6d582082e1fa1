package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

// Realm generates the managed accessors and the companion schema for these properties.
open class ClientCustomerDetails() : EmbeddedRealmObject {
    /**
     * Realm requires object-typed properties to be nullable; null means the detail is absent.
     */
    var dropDetails: ClientSpocDetails? = null

    var pickupDetails: ClientSpocDetails? = null
}
