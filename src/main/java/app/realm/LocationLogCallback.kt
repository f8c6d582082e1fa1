/*
 * Callback handed a Trip that logs the location update with the driver's trip id and the trip's
 * stage; a null trip logs a null stage.
 */
package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip

import app.log.Traces

class LocationLogCallback(private val driver: Driver) : (Trip?) -> Unit {
    override fun invoke(trip: Trip?) {
        Traces.logInfo(
            "Location Updated in Mongo",
            mapOf("tripId" to driver.tripId, "tripStage" to trip?.stage)
        )

    }

}
