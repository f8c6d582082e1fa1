/*
 * Embedded Realm object holding a nullable rating, stored only inside a parent object.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

class DriverRating : EmbeddedRealmObject {
    var rating:Double?= null
}
