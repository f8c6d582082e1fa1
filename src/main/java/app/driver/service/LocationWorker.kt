/*
 * Sends each device location update to the database under the driver id read from the app data
 * store. The id is read once, at construction, on the IO dispatcher. startLocationUpdates
 * registers this object as the listener, and stopLocationUpdates removes it.
 */
package app.driver.service

import android.content.Context
import android.location.Location
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import app.location.LocationClient
import app.log.Traces
import app.realm.RealmDB
import com.google.android.gms.location.LocationListener
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocationWorker(private val appContext: Context) : LocationListener {

    private var locationClient: LocationClient? = null
    private var driverId: String? = null

    private class LocationWorkerReadDataAction(
        private val store: AppDataStore,
        private val key: String,
    ) {
        /**
         * Returns null when the key has no stored value. A JSON string is decoded to its contents,
         * and a value that Gson rejects as malformed is returned unchanged.
         */
        suspend fun readData(): String? {
            val value = store.readData(key) ?: return null
            return try {
                Gson().fromJson(value, String::class.java)
            } catch (e: com.google.gson.JsonSyntaxException) {
                value
            }
        }
    }

    init {
        Traces.addBreadcrumb("Location worker initialize.")
        // The read runs on IO and the assignment on Main, so driverId stays null until the read
        // completes.
        CoroutineScope(Dispatchers.Main).launch {
            driverId = withContext(Dispatchers.IO) {
                LocationWorkerReadDataAction(AppDataStore(appContext), "DriverId").readData()
            }
        }
    }

    fun startLocationUpdates() {
        Traces.addBreadcrumb("Start Location Update")
        // The client is kept so that stopLocationUpdates can unregister this same listener from
        // it.
        locationClient = LocationClient(appContext).also { it.requestLocationUpdates(this) }
    }

    fun stopLocationUpdates() {
        Traces.addBreadcrumb("Stop Location Update")
        locationClient?.removeLocationUpdates(this)
        locationClient = null
    }

    override fun onLocationChanged(location: Location) {
        // A location that arrives before the id is read, or when no id is stored, is dropped.
        driverId?.let { id ->
            Traces.logInfo("Location received.", mapOf())
            RealmDB.updateDriverLocation(id, location)
        } ?: return
    }
}
