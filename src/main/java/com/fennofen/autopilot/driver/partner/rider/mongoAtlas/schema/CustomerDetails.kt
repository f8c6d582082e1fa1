/*
 * Embedded Realm object storing a customer's nullable rating and full name inside its parent
 * object.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

open class CustomerDetails : EmbeddedRealmObject {
    var rating: Double? = null

    var fullName: String? = null
}
