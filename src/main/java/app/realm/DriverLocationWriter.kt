/*
 * Write block that copies a device Location onto the Driver found by _id: latitude, longitude,
 * speed and a text timestamp. After the edits it logs the update, either through a trip observer
 * with a LocationLogCallback when the driver has a trip, or directly otherwise.
 */
package app.realm

import android.location.Location

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm

import java.util.Calendar

import app.log.Traces

class DriverLocationWriter(
    private val realm: Realm,
    private val driverId: String,
    private val location: Location
) : (MutableRealm) -> Unit {
    override fun invoke(mutableRealm: MutableRealm) {
        realm.query(Driver::class, "_id == \$0", driverId).find().let {
            if (it.size > 0) {
                val driver = it.first()
                // The queried driver is frozen; edits go to its live copy in this write
                mutableRealm.findLatest(driver)?.lat = location.latitude
                mutableRealm.findLatest(driver)?.lng = location.longitude
                // Location.speed is a float in metres per second, widened to the double field.
                mutableRealm.findLatest(driver)?.speedInMS = location.speed.toDouble()
                mutableRealm.findLatest(driver)?.locationUpdated = Calendar.getInstance().time.toString()

                // Read from the frozen copy, so this is the trip id as stored before this write.
                val tripId = driver.tripId
                if (!tripId.isNullOrEmpty()) {
                    RealmDB.observeTrip(tripId, LocationLogCallback(driver))
                } else {
                    Traces.logInfo("Location Updated in Mongo", emptyMap())
                }
            }
        }
    }
}
