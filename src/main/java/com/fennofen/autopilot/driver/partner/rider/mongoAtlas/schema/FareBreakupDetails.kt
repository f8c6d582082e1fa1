/*
 * Embedded Realm object storing one fare entry's nullable label, key and numeric value.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

class FareBreakupDetails : EmbeddedRealmObject {
    var label:String?= null
    var key:String?= null
    var value:Double?= null
}
