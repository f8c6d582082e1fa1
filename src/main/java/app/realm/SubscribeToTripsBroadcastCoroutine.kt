/*
 * Watches every TripBroadcast for a driver and hands each result set, resolved to trips, to
 * onTrips; if no realm opens, onTrips gets null once.
 */
package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.TripBroadcast

import app.log.Traces

suspend fun subscribeToTripsBroadcast(driverId: String, onTrips: (List<Trip>?) -> Unit) {
    Traces.addBreadcrumb("Realm DB: Trip broadcast coroutine enter")
    RealmDB.getOrOpenRealm()?.let {
        Traces.addBreadcrumb("Realm DB: Trip broadcast query invoked")
        it.query(TripBroadcast::class, "driverId == \$0", driverId)
            .asFlow()
            .collect(TripBroadcastCollector(onTrips, it))
        // Non-local return out of the inline let, so onTrips(null) runs only when the realm is
        // null.
        return
    }
    Traces.addBreadcrumb("subscribeToTripsBroadcast: realm null")
    onTrips(null)
}
