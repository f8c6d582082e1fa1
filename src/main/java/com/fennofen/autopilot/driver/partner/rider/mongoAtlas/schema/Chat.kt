/*
 * Realm-persisted chat record keyed by a string id, holding creation and per-side last-read times
 * as numbers, an enabled flag, both parties' details and its messages.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

open class Chat : RealmObject {
    /**
     * Realm builds objects through this empty no-argument constructor.
     */
    constructor() {
    }
    @PrimaryKey
    var _id: String = ""
    var createdAt: Double? = null
    var enabled: Boolean? = null
    var userLastRead: Double? = null
    var driverLastRead: Double? = null
    var userDetail: UserDetail? = null
    var driverDetail: DriverDetail? = null
    var messages: RealmList<Messages>? = null
}
