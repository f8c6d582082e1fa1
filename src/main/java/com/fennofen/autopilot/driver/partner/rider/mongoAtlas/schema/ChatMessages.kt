/*
 * Holds one chat message as a Realm embedded object, stored only inside its parent object.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

open class ChatMessages : EmbeddedRealmObject {

    var createdAt: Long? = null
    var message: String? = null
    var senderId: String? = null
    var type: Int? = null
}
