/*
 * Collector for a single-trip query that copies the trip out of the realm, fills in totalFare from
 * its fare breakup, and passes it to onTrip; a change with no trip logs an error instead.
 */
package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip

import io.realm.kotlin.Realm
import io.realm.kotlin.notifications.SingleQueryChange

import kotlinx.coroutines.flow.FlowCollector

import app.helper.AppUtil
import app.log.Traces

class TripCollector(
    private val realm: Realm,
    private val onTrip: (Trip) -> (Unit),
    private val tripId: String
) :
    FlowCollector<SingleQueryChange<Trip>> {

    override suspend fun emit(value: SingleQueryChange<Trip>) {
        if (value.obj != null) {
            // The copy is detached, so setting totalFare needs no write transaction and is not
            // saved to the realm.
            val trip: Trip = realm.copyFromRealm(value.obj!!)
            trip.totalFare = AppUtil.findTotalFare(trip.fareBreakupDetails)
            onTrip(trip)
        } else
            Traces.logError(
                "tripSubscriber: Trip data null",
                mapOf("tripId" to tripId)
            )

    }
}
