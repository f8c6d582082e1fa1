/*
 * Embedded Realm record holding a driver's id, name and ppUrl, each nullable.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

class DriverDetail : EmbeddedRealmObject {
    var id: String? = null

    var name: String? = null

    var ppUrl: String? = null
}
