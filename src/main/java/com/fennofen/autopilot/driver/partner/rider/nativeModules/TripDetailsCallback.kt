/*
 * Resolves a JS promise with a trip's JSON, or with null.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.facebook.react.bridge.Promise
import com.google.gson.Gson

internal class TripDetailsCallback(private val promise: Promise) {

    fun resolveTripJson(trip: Trip?) {

        val tripJson: String? = if (trip != null) {

            // If serialization throws an exception, the promise still resolves, with null, the
            // same result JS gets for a missing trip.
            try {
                Gson().toJson(trip)
            } catch (e: Exception) {
                null
            }

        } else {
            null
        }

        promise.resolve(tripJson)
    }
}
