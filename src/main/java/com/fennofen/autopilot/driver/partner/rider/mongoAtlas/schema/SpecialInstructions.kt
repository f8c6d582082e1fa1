/*
 * Embedded Realm object holding one optional key and value string pair, stored inside a parent
 * object rather than alone.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

open class SpecialInstructions : EmbeddedRealmObject {

    var key: String? = null
    var value: String? = null

}
