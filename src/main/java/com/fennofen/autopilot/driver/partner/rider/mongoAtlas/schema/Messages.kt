/*
 * Holds one message's data as a Realm embedded object, stored only within a parent object.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

class Messages : EmbeddedRealmObject {
    /**
     * Every field is nullable and starts as null until set.
     */
    var sender: String? = null
    var message: String? = null
    var createdAt: Double? = null
    var updatedAt: Double? = null
    var isRead: Boolean? = null
    var type:Int? = null
}
