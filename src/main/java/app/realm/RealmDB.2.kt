package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Notification
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip

import app.helper.AppUtil
import app.log.Traces

import hn.h_2
import hn.i_2

import ln.j2_2

import mr.o0_2
import mr.p0_2

import pr.f_2

import yn.c_2

import zn.g_2
import zn.j_2

object RealmDB {

    /**
     * Nothing is subscribed when the realm is not open or no driver matches driverId.
     */
    suspend fun queryNewTrip(driverId: String, emit: (Driver) -> Unit) {
        val realm = getOrOpenRealm()
        val driver = realm?.H(Driver::class, "_id == $0", driverId)?.first()
        driver?.a()?.a(NewTripCollector(emit))
    }

    class NewTripCollector(private val onDriver: (Driver) -> Unit) : f_2<j_2<Driver>> {
        override suspend fun b(changes: j_2<Driver>) {
            // Emits only when tripId or driverStatus is loaded, so other driver changes never
            // reach emit.
            if (isFieldLoaded("tripId", changes) || isFieldLoaded("driverStatus", changes)) {
                onDriver(mongoDriver(changes))
            }
        }
    }


    suspend fun readTripCollection(tripId: String, response: (Trip?) -> Unit) {
        val realm = getOrOpenRealm()
        var trip = loadTrip(realm, tripId)
        // Stays null when the trip is found locally, and becomes "failed" when the download
        // throws.
        var isDownloaded: String? = null
        if (trip == null) {
            try {
                // Pull pending server changes, then look the trip up again
                isDownloaded = realm?.let { vn.f_2.b(it) }?.a().toString()
                trip = loadTrip(realm, tripId)
            } catch (e: Exception) {
                isDownloaded = "failed"
            }
        }
        // Logged only after the one download and retry have both come up empty; response is still
        // called with null.
        if (trip == null)
            Traces.instance.run {
                logError("Trip null after download", mapOf("tripId" to tripId, "isDownloaded" to isDownloaded))
            }
        response(trip)
    }

    /**
     * Returns the object from q with totalFare recomputed from fareBreakupDetails. Returns null
     * when the realm is null or no trip matches.
     */
    private fun loadTrip(realm: h_2?, tripId: String): Trip? {
        realm?.apply {
            this.H(Trip::class, "_id == $0", tripId).b().run {
                if (isNotEmpty()) {
                    return (this@apply.q(first())).also { it.totalFare = (AppUtil.findTotalFare(it.fareBreakupDetails)) }
                }
            }
        } ?: Traces.instance.addBreadcrumb2("readTripCollection: realm is not initialized yet")
        return null
    }

    suspend fun realmSyncConnectionListener() {
        val realm = getOrOpenRealm()
        // The listener is attached only when getRealmInstance() is non-null, whatever
        // getOrOpenRealm() returned.
        if (getRealmInstance() != null) {
            Traces.instance.addBreadcrumb2("Realm Sync listener attached")
            realm?.apply {
                vn.f_2.b(this)?.c()?.a(SyncConnectionCollector(this))
            }
        } else {
            Traces.instance.addBreadcrumb2("Realm Sync listener not attached")
        }
    }

    class SyncConnectionCollector(private val realm: h_2) : f_2<c_2> {

        override suspend fun b(change: c_2) {
            Traces.instance.addBreadcrumb2("Realm Sync connection ${change.a().name}")
            // Every state change is logged, but the download is started only on CONNECTED.
            if (change.a() == yn.b_2.CONNECTED) {
                vn.f_2.b(realm).a()

                Traces.instance.addBreadcrumb2("Realm Sync connection-downloadAllServerChanges")
            }
        }
    }

    suspend fun subscribeDriverNotification(
        driverId: String, notification: (do_.f_2<Notification>?) -> Unit
    ) {
        val realm = getOrOpenRealm()
        val driver = realm?.H(Driver::class, "_id == $0", driverId)?.first()
        driver?.a()?.a(DriverNotificationCollector(notification))
    }

    class DriverNotificationCollector(private val onNotification: (do_.f_2<Notification>?) -> Unit) :
        f_2<j_2<Driver>> {
        override suspend fun b(driver: j_2<Driver>) {
            // Other driver changes are ignored. A null driver gives onNotification(null).
            if (isFieldLoaded("notification", driver)) {
                // Detached copy of the managed driver object
                val copy = driver.a()?.let {
                    (j2_2.e(it) as i_2?)?.q(it, -1)
                        ?: throw IllegalArgumentException("This object is unmanaged. Only managed objects can be copied.")
                }
                onNotification(copy?.notification)
            }
        }
    }

    suspend fun o0_2.subscribeToScheduledAcceptedTrips(driverId: String, onTrips: (List<Trip>) -> Unit) {
        val realm = getOrOpenRealm()
        realm?.apply {
            val query =
                "tripBookingMode='SCHEDULED' && stage='DRIVER_ALLOCATED' && driverId == $0 && subscriptionId=null"
            H(Trip::class, query, driverId).a().a(ScheduledTripsCollector(onTrips, this))
        } ?: p0_2.e(this, null)
    }

    class ScheduledTripsCollector(
        private val onTrips: (List<Trip>) -> Unit,
        val realm: h_2,
    ) : f_2<g_2<Trip>> {
        override suspend fun b(trips: g_2<Trip>) {
            // The whole matching list is sent on every change, each item with totalFare
            // recomputed.
            onTrips(trips.a().map {
                realm.q(it).also { trip ->
                    trip.totalFare = AppUtil.findTotalFare(trip.fareBreakupDetails)
                }
            })
        }
    }

    class ChatsCollector(private val onChat: (ChatsV2?) -> Unit) : f_2<j_2<ChatsV2>> {
        override suspend fun b(change: j_2<ChatsV2>) {
            when (change) {
                is zn.k_2 -> {
                    // Updates that don't load "messages" are dropped. Any change kind other than
                    // the two handled here sends null.
                    if (change.b("messages")) {
                        val chat = change.a()
                        onChat(
                            (j2_2.e(chat) as i_2?)?.q(chat, -1)
                                ?: throw IllegalArgumentException("This object is unmanaged. Only managed objects can be copied.")
                        )
                    }
                }
                is zn.a_2 -> {
                    val chat = change.a()
                    onChat(
                        (j2_2.e(chat) as i_2?)?.q(chat, -1)
                            ?: throw IllegalArgumentException("This object is unmanaged. Only managed objects can be copied.")
                    )
                }
                else -> onChat(null)
            }
        }
    }
}
