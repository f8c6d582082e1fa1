/*
 * Handles changes to the driver watched by trip assurance. It resolves the subscribe promise in
 * the null and deleted cases. When scheduledTripIds is loaded, it replaces the module's per-trip
 * observers with one subscribeTrip job per listed id. Each trip job reports through
 * TripAssuranceTripCallback, which gets the coroutine scope that RealmModule launched.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.facebook.react.bridge.Promise
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import app.log.Traces
import app.realm.RealmDB
import io.realm.kotlin.notifications.DeletedObject
import io.realm.kotlin.notifications.ObjectChange

internal class TripAssuranceDriverCallback(
    private val promise: Promise,
    private val module: RealmModule,
    private val scope: CoroutineScope
) {
    fun handleTripAssuranceDriver(change: ObjectChange<Driver>?) {
        if (change != null) {
            // A deleted driver resolves true and still goes on to the field check below.
            if (change is DeletedObject<*>) {
                promise.resolve(true)
            }

            if (RealmDB.isFieldLoaded("scheduledTripIds", change)) {
                // Cancel the listeners of the previous trip list before setting new ones
                val tripJobs = module.assuranceTripsJob
                if (tripJobs != null) {
                    val iterator: Iterator<Job> = tripJobs.iterator()
                    while (iterator.hasNext()) {
                        val tripJob = iterator.next()
                        tripJob.cancel()
                    }
                }
                val driver: Driver? = RealmDB.copyFromRealm(change)
                Traces.addBreadcrumb("TA Listener set for trips " + driver?.scheduledTripIds?.toList())
                // For example, ids [t1, t2] give two jobs. A null driver or a null id list leaves
                // assuranceTripsJob null, so the next change cancels nothing.
                module.assuranceTripsJob = driver?.scheduledTripIds?.map { tripId ->
                    RealmDB.subscribeTrip(
                        tripId,
                        callback = TripAssuranceTripCallback(
                            scope,
                            module,
                            tripId
                        )::emitTripAssuranceAsk
                    )
                }
            }

        } else {
            // Only a null change resolves the promise with false.
            promise.resolve(false)
        }
    }
}
