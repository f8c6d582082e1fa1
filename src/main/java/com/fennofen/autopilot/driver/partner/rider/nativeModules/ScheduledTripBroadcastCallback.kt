/*
 * Turns each scheduled-trip broadcast result into a ScheduledTrip event for JS. The last non-null
 * payload is kept on the module, so RealmModule can replay it to callers who subscribe later.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.google.gson.Gson
import app.log.Traces

internal class ScheduledTripBroadcastCallback(private val module: RealmModule) {

    fun handleScheduledTripBroadcast(response: List<Trip>?) {
        // A null response sends null but keeps the earlier cached payload, so a later subscriber
        // still gets the last list that arrived.
        if (response == null) {
            Traces.addBreadcrumb("subscribeTripBroadcast response null")
            module.reactContext.getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                .emit("ScheduledTrip", null)
        } else if (response.isEmpty()) {
            // An empty list is sent and cached as "[]", the same text Gson would give, and a
            // breadcrumb marks the empty case.
            module.scheduledTripPrevData = "[]"
            Traces.addBreadcrumb("Native:TripBroadcast response has no trips")
            module.reactContext.getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                .emit("ScheduledTrip", "[]")
        } else {
            val tripsData = Gson().toJson(response)
            module.scheduledTripPrevData = tripsData
            module.reactContext.getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                .emit("ScheduledTrip", tripsData)
        }
    }
}
