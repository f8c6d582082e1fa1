/*
 * Emits AskTripAssurance with the trip id when a watched trip asks for the trip-assurance
 * confirmation.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import kotlinx.coroutines.CoroutineScope

internal class TripAssuranceTripCallback(
    private val scope: CoroutineScope,
    private val module: RealmModule,
    private val tripId: String
) {

    fun emitTripAssuranceAsk(trip: Trip?) {
        // Both conditions must hold: showTaConfirmationPopup is true and stage is
        // DRIVER_ALLOCATED. A null trip or null scheduledTripData fails the check, and nothing is
        // sent.
        if (trip?.scheduledTripData?.showTaConfirmationPopup == true && trip.stage == "DRIVER_ALLOCATED") {

            module.reactContext
                .getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                .emit(
                    "AskTripAssurance",
                    tripId
                )
        }
    }
}
