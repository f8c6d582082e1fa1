/*
 * Watches the current driver's database record and acts on each status it emits. An offline or
 * out-of-area status stops the driver service. A running acceptance timer looks up the trip and
 * shows a request card for it. Each emission also saves the status and trip id to the app data
 * store. The driver id is read asynchronously at construction: a startListening call made before
 * that read finishes is deferred until it does, and stopListening cancels both the subscription
 * and any deferral. pendingStatus, tripId and the card are shared between the subscription and the
 * trip observer, and they are reset together.
 */
package app.driver.service

import android.content.Context
import android.content.Intent
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import app.log.Traces
import app.realm.RealmDB
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import com.facebook.react.bridge.UiThreadUtil
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import trip.card.TripRequestCard

class TripRequestListener(private val appContext: Context) {

    private var driverId: String? = null
    private var tripJob: Job? = null
    private var tripCardManager: TripRequestCard? = null
    private var pendingStatus: String? = null
    // The trip whose card was shown for the pending acceptance, so a repeated emission of it
    // shows no second card.
    private var tripId: String? = null
    // Set when startListening came before the driver id was read, so the read starts it.
    private var listenOnRead = false

    private class TripRequestReadDataAction(
        private val store: AppDataStore,
        private val key: String,
    ) {
        /**
         * A stored JSON string is decoded to its contents, and a value that Gson rejects as
         * malformed is returned unchanged.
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
        CoroutineScope(Dispatchers.Main).launch {
            driverId = withContext(Dispatchers.IO) {
                TripRequestReadDataAction(AppDataStore(appContext), "DriverId").readData()
            }
            // This runs on Main after driverId is set, so a deferred startListening call now
            // subscribes.
            if (listenOnRead) startListening()
        }
    }

    private fun clearAcceptanceTimer() {
        // Acts only while an acceptance is pending, so repeated non-timer statuses find nothing
        // left to dismiss.
        if (pendingStatus == "TRIP_ACCEPTANCE_TIMER_RUNNING") {
            pendingStatus = null
            tripId = null
            tripCardManager?.dismissCard()
            tripCardManager = null
        }
    }

    private fun fetchTripDetail(driver: Driver) {
        Traces.addBreadcrumb("New trip - ${driver.tripId}")
        Traces.startChildSpan("Fetch Trip detail", "OD Trip BG")

        // driver.tripId is non-empty here, because the only caller checks it first. Each non-null
        // trip is handled on the UI thread, where the card is built.
        RealmDB.observeTrip(driver.tripId!!) { trip: Trip? ->
            if (trip != null) {
                UiThreadUtil.runOnUiThread {
                    Traces.stopSpan("Fetch Trip detail", "OD Trip BG")
                    Traces.startChildSpan("create trip card", "OD Trip BG")
                    // A card is shown only when the trip id differs from the last one shown. For
                    // example, if trip T is emitted twice, one card appears, and the second
                    // emission ends both spans as unknown. clearAcceptanceTimer resets tripId, so
                    // the same trip can show a card again after the timer ends.
                    if (tripId != trip._id) {
                        tripId = trip._id
                        tripCardManager = TripRequestCard(appContext, trip)
                        tripCardManager?.showCard()
                    } else {
                        Traces.endSpanAsUnknown("create trip card")
                        Traces.endSpanAsUnknown("OD Trip BG")
                        Traces.addBreadcrumb("duplicate trip acceptance event")
                    }
                }
            } else {
                // A null trip marks both the fetch span and the parent span as failed, and no card
                // is shown.
                Traces.failSpan("Fetch Trip detail")
                Traces.failSpan("OD Trip BG")
                Traces.addBreadcrumb("Driver Service- Trip data empty")
            }
        }
    }

    fun startListening() {
        // driverId is read asynchronously in init. A call before that read completes subscribes
        // once the read is done.
        listenOnRead = driverId == null
        val driverId = driverId?: return
        tripJob = RealmDB.subscribeDriverDetails(driverId) { driver ->
            driver?.let {
                // These saves are launched without waiting, so the status handling below does not
                // depend on them finishing.
                CoroutineScope(Dispatchers.IO).launch {
                    AppDataStore(appContext).saveData("status", driver.driverStatus)
                    AppDataStore(appContext).saveData("tripId", driver.tripId)
                }

                // Every status other than the timer status dismisses any pending card. The two
                // listed statuses also stop the driver service.
                when (driver.driverStatus) {
                    "OFFLINE",
                    "OUT_OF_SERVICEABLE_AREA" -> {
                        clearAcceptanceTimer()
                        appContext.stopService(Intent(appContext, DriverService::class.java))
                        Traces.addBreadcrumb("Driver Service- stop service - ${driver.driverStatus}")
                    }

                    "TRIP_ACCEPTANCE_TIMER_RUNNING" -> {
                        // The status is recorded even when the trip id is missing, so a later
                        // status change still clears it.
                        pendingStatus = driver.driverStatus
                        if (!driver.tripId.isNullOrEmpty()) {
                            // Opens the parent span for the trip fetch and card creation that
                            // fetchTripDetail traces as child spans.
                            Traces.createSpan("OD Trip BG")
                            Traces.startSpanWithAttributes("OD Trip BG")
                            fetchTripDetail(driver)
                        } else {
                            Traces.addBreadcrumb("Trip acceptance timer is running but trip id is null")
                        }
                    }

                    else -> clearAcceptanceTimer()
                }
            }
        }
    }

    fun stopListening() {
        // Clearing the flag stops a driver-id read that is still in progress from subscribing
        // after the stop.
        listenOnRead = false
        tripJob?.cancel()
        tripJob = null
    }
}
