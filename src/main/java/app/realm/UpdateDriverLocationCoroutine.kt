package app.realm

import android.location.Location

import app.log.Traces

/**
 * Writes the driver's location through a DriverLocationWriter transaction; if no realm opens it
 * only leaves a breadcrumb and nothing is written.
 */
suspend fun updateDriverLocation(driverId: String, location: Location) {
    val realm = RealmDB.getOrOpenRealm()
    when (realm) {
        null -> Traces.addBreadcrumb("Realm null- write Location not update")
        else -> realm.write(DriverLocationWriter(realm, driverId, location))
    }
}
