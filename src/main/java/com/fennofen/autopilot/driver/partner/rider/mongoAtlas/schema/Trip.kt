/*
 * A Realm trip keyed by _id, holding embedded source, destination and vehicle details plus lists
 * of fare entries and summons. Apart from _id, journeyMode and tripType, every field is nullable
 * and reads null when the document lacks it.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

open class Trip : RealmObject {
    @PrimaryKey
    var _id: String = ""
    var driverId: String? = null
    var stage: String? = null
    var tripBookingMode: String? = null
    var clientType: String? = null
    var subscriptionId: String? = null
    var receivedBy: String? = null
    // The trip card looks these up in the driver config, so they are never null
    var journeyMode: String = ""
    var tripType: String = ""
    var estimatedDriverEarnings: Double? = null
    var sourceDetails: SourceDetails? = null
    var destinationDetails: DestinationDetails? = null
    var vehicleDetails: VehicleDetails? = null
    /**
     * A bare number whose unit is in durationUnit, so read the two together.
     */
    var tripDuration: Int? = null
    var durationUnit: String? = null
    /**
     * Set on detached copies from the TOTAL_FARE entry of fareBreakupDetails.
     */
    var totalFare: Double? = null
    var fareBreakupDetails: RealmList<FareBreakupDetails>? = null
    var scheduledTripData: ScheduledTripData? = null
    var summons: RealmList<Summon>? = null
}
