/*
 * Collector that turns each change of a TripBroadcast query into a list of trips: every
 * broadcast's tripId is looked up in the realm and the trip copied out.
 */
package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.TripBroadcast

import android.util.Log

import io.realm.kotlin.Realm
import io.realm.kotlin.notifications.ResultsChange

import kotlinx.coroutines.flow.FlowCollector

import app.log.Traces

class TripBroadcastCollector(
    private val onTrips: (List<Trip>?) -> (Unit),
    private val realm: Realm
) :
    FlowCollector<ResultsChange<TripBroadcast>> {
    override suspend fun emit(value: ResultsChange<TripBroadcast>) {
        // Records the ids of all broadcasts, before missing trips are dropped.
        Traces.addBreadcrumb("TripBroadcast: ${value.list.map { it.tripId }}")
        // Broadcasts whose trip is not in the realm are dropped from the list
        onTrips(value.list.map { broadcast ->
            val trips = realm.query(Trip::class, "_id == \$0", broadcast.tripId)
                .find()

            if (trips.isNotEmpty())
                // copyFromRealm gives a detached copy that the receiver can keep and modify
                // without a write.
                realm.copyFromRealm(trips.first())
            else {
                Traces.addBreadcrumb("Trips not found ${broadcast.tripId}")
                Log.d("Trips", broadcast.tripId)
                // Null marks the missing trip for filterNotNull; e.g. broadcasts for trips A, B, C
                // with only A and C stored yield [A, C], and no broadcasts yield an empty list.
                null
            }
        }.filterNotNull())
    }
}
