/*
 * A Realm object keyed by _id, which is empty text until assigned; every other field is nullable,
 * so a value the document lacks reads as null, and the two lists stay null until they are set.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

/**
 * The driver partner's document: status, current trip, scheduled trips, notifications and the
 * last location written by the location worker.
 */
open class Driver : RealmObject {
    @PrimaryKey
    var _id: String = ""
    var tripId: String? = null
    var driverStatus: String? = null
    var scheduledTripIds: RealmList<String>? = null
    var notification: RealmList<Notification>? = null
    var lat: Double? = null
    var lng: Double? = null
    var speedInMS: Double? = null
    var locationUpdated: String? = null
}
