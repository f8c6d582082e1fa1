/*
 * Holds a nullable id and name, stored embedded inside a parent Realm object.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

class UserDetail : EmbeddedRealmObject {
    var id: String? = null
    var name: String? = null
}
