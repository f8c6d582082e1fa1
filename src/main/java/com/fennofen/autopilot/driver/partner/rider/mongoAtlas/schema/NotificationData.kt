/*
 * Embedded Realm record with nullable key, value and label strings, stored only inside a parent
 * object.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

class NotificationData: EmbeddedRealmObject {

    var key: String? = null

    var value: String? = null

    var label: String? = null
}
