/*
 * Drives RealmModule's subscriptions and calls against SyncServer, whose put, delete and find
 * change and read the server's objects. It checks what the module emits through the React
 * context's emittedEvents or resolves through promises. signIn resets the server and stores a
 * token and driver id d1 before each test, because the module reads them from AppDataStore.
 * Several tests check counting of subscribers: a second subscribe to the same feed replays or
 * answers at once, and the feed runs until there have been as many unsubscribes as subscribes.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.realm.RealmDB
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.PromiseImpl
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UserToken
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.FareBreakupDetails
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Notification
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ScheduledTripData
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.TripBroadcast
import com.google.gson.Gson
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.mongodb.SyncServer
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RealmModuleTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    private val ctx = (app as ReactApplication).reactNativeHost.reactInstanceManager
        .run { createReactContextInBackground(); currentReactContext!! }
    private val module = ctx.getNativeModule(RealmModule::class.java)!!
    private val server = SyncServer.of("YOUR_REALM_APP_ID")
    private val store = AppDataStore(app)

    @Before
    fun signIn() = runBlocking {
        SyncServer.reset()
        // Values are stored as JSON text, so the driver id below is the quoted string "d1".
        store.saveData("Token", Gson().toJson(UserToken("jwt", "refresh")))
        store.saveData("DriverId", "\"d1\"")
    }

    /**
     * Each emitted event is a name and payload pair, and the payloads are JSON strings or null.
     */
    private fun events(name: String) = ctx.emittedEvents.filter { it.first == name }.map { it.second as String? }

    /**
     * Waits for at least n events of the name, then returns them all, so the list can hold more
     * than n.
     */
    private fun awaitEvents(name: String, n: Int = 1): List<String?> = awaitTrue { events(name).size >= n }.let { events(name) }

    // Lets the observers react before checking that nothing more came.
    private fun settle() = Thread.sleep(400).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * driverId is set before block runs, so block may still override any field.
     */
    private fun trip(id: String, block: Trip.() -> Unit = {}) = Trip().apply { _id = id; driverId = "d1"; block() }

    /**
     * The module turns this TOTAL_FARE entry into the totalFare field that the tests look for in
     * the emitted JSON.
     */
    private fun fare() = realmListOf(FareBreakupDetails().apply { key = "TOTAL_FARE"; value = 250.0 })

    private fun broadcast(tripId: String) = TripBroadcast().apply { this.tripId = tripId; driverId = "d1" }

    @Test
    fun tripBroadcastIsReplayedAndRunsUntilItsLastSubscriberLeaves() {
        server.put(trip("t1"), broadcast("t1"))
        module.subscribeTripBroadcast("d1")
        val first = awaitEvents("ScheduledTrip").single()!!
        assertTrue(first.contains("\"_id\":\"t1\""))
        module.subscribeTripBroadcast("d1")
        // The second subscriber is sent the latest trip again at once, with no change on the
        // server.
        assertEquals(listOf(first, first), events("ScheduledTrip"))

        // One of two subscribers leaves, so t2 still comes through as a third event.
        module.unsubscribeTripBroadcast()
        server.put(trip("t2"), broadcast("t2"))
        assertTrue(awaitEvents("ScheduledTrip", 3).last()!!.contains("\"_id\":\"t2\""))
        module.unsubscribeTripBroadcast()
        server.put(trip("t3"), broadcast("t3"))
        settle()
        // After the last unsubscribe, t3 emits nothing and the count stays 3.
        assertEquals(3, events("ScheduledTrip").size)
    }

    @Test
    fun tripAssuranceAsksForAllocatedPopupTripsAndSettlesWhenTheDriverGoes() {
        val popup = ScheduledTripData().apply { showTaConfirmationPopup = true }
        server.put(
            Driver().apply { _id = "d1"; scheduledTripIds = realmListOf("t1", "t2", "t3") },
            trip("t1") { stage = "DRIVER_ALLOCATED"; scheduledTripData = popup },
            trip("t2") { stage = "DRIVER_ALLOCATED" },
            trip("t3") { stage = "TRIP_STARTED"; scheduledTripData = popup })
        val promise = PromiseImpl()
        module.subscribeTripAssurance("d1", promise)
        awaitEvents("AskTripAssurance")
        settle()
        // Only t1 is both DRIVER_ALLOCATED and marked for the popup: t2 lacks the popup and t3 has
        // already started.
        assertEquals(listOf("t1"), events("AskTripAssurance"))
        // The first promise stays open while the driver exists.
        assertFalse(promise.isSettled)
        // A second caller for the same driver is resolved with true at once.
        assertEquals(true, PromiseImpl().also { module.subscribeTripAssurance("d1", it) }.value)

        module.unsubscribeTripAssurance() // the first caller still listens
        server.delete(Driver::class, "d1")
        // Deleting the driver settles the first caller's promise with true.
        assertTrue(promise.await())
        assertEquals(true, promise.value)
    }

    @Test
    fun chatFollowsMessagesAndTakesStatusAndLastRead() {
        server.put(ChatsV2().apply { _id = "c1" })
        module.subscribeToTripChat("c1")
        assertTrue(awaitEvents("Chat_Update").single()!!.contains("\"_id\":\"c1\""))

        val message = Arguments.makeNativeMap(mapOf("sender" to "d1", "message" to "On my way"))
        val sent = PromiseImpl().also { module.pushMessageToChat("c1", message, "ARRIVED", it) }
        val unknown = PromiseImpl().also { module.pushMessageToChat("c9", message, null, it) }
        assertTrue(sent.await() && unknown.await())
        // A message for an unknown chat resolves with false rather than rejecting.
        assertEquals(true to false, sent.value to unknown.value)
        assertTrue(awaitEvents("Chat_Update", 2).last()!!.contains("On my way"))

        module.updateChatStatus("c1", true)
        module.updateLastRead("c1")
        awaitTrue { server.find(ChatsV2::class, "c1")!!.run { isDriverOnline == true && driverLastRead != null } }
        with(server.find(ChatsV2::class, "c1")!!) {
            // The stage passed with the message lands on driverRecentMsgStage, and the map's
            // sender becomes the message's senderId.
            assertEquals("ARRIVED" to "d1", driverRecentMsgStage to messages!!.single().senderId)
        }
    }

    @Test
    fun driverStatusNewTripAndNotificationsFollowTheStoredDriver() {
        runBlocking { store.deleteData("DriverId") }
        module.subscribeDriverStatus()
        // With no stored driver id, the subscription reports the error as an event instead of
        // watching anything.
        assertEquals(listOf("Driver Id is null"), awaitEvents("DriverStatus_Error"))

        runBlocking { store.saveData("DriverId", "\"d1\"") }
        server.put(Driver().apply {
            _id = "d1"; driverStatus = "ONLINE"; tripId = "t1"
            notification = realmListOf(Notification().apply { type = "PAYOUT" })
        })
        app.foregroundState.value = true
        module.subscribeDriverStatus()
        module.subscribeNewTrip()
        module.subscribeToDriverNotification("d1")
        assertTrue(awaitEvents("DriverStatus").single()!!.contains("\"driverStatus\":\"ONLINE\""))
        assertTrue(awaitEvents("Trip_Request").single()!!.contains("\"tripId\":\"t1\""))
        assertTrue(awaitEvents("DriverNotifications").single()!!.contains("\"type\":\"PAYOUT\""))

        // A second caller comes and goes; the first ones still hear of the driver.
        module.subscribeDriverStatus(); module.subscribeNewTrip()
        // Each second call is matched by an unsubscribe, leaving the first subscriptions running.
        module.unsubscribeDriverStatus(); module.unsubscribeNewTrip()
        server.put(Driver().apply { _id = "d1"; driverStatus = "IN_TRIP"; tripId = "t2" })
        assertTrue(awaitEvents("DriverStatus", 2).last()!!.contains("\"driverStatus\":\"IN_TRIP\""))
        assertTrue(awaitEvents("Trip_Request", 2).last()!!.contains("\"tripId\":\"t2\""))
    }

    @Test
    fun tripDetailsCarryTheTotalFareAlsoAfterTheRealmIsClosed() {
        server.put(trip("t1") { fareBreakupDetails = fare() })
        module.subscribeToTrip("t1")
        // totalFare is 250.0, the value of the single TOTAL_FARE entry from fare.
        assertTrue(awaitEvents("TripDetails").single()!!.contains("\"totalFare\":250.0"))

        // JavaScript closes the realm on sign-out; the next call opens it again.
        RealmDB.close()
        val found = PromiseImpl().also { module.fetchTripDetails("t1", it) }
        val missing = PromiseImpl().also { module.fetchTripDetails("t9", it) }
        assertTrue(found.await() && missing.await())
        assertTrue((found.value as String).contains("\"totalFare\":250.0"))
        // An unknown trip id resolves with null.
        assertNull(missing.value)
    }

    @Test
    fun scheduledAcceptedTripsComeWholeOrAsEmptyList() {
        module.subscribeToScheduledAcceptedTrips("d1")
        // With no matching trips, the event carries an empty JSON list, not null.
        assertEquals(listOf("[]"), awaitEvents("AcceptedTrip"))
        server.put(trip("t4") { tripBookingMode = "SCHEDULED"; stage = "DRIVER_ALLOCATED"; fareBreakupDetails = fare() })
        val trips = awaitEvents("AcceptedTrip", 2).last()!!
        assertTrue(trips.contains("\"_id\":\"t4\"") && trips.contains("\"totalFare\":250.0"))
    }

    @Test
    fun aCallBeforeSignInDoesNotKeepALaterOneFromTheServer() {
        RealmDB.close() // nobody signed in yet
        runBlocking { store.deleteData("Token") }
        val before = PromiseImpl().also { module.fetchTripDetails("SO-1", it) }
        assertTrue(before.await())
        // Without a token, the fetch resolves with null.
        assertNull(before.value)

        server.put(trip("SO-1"))
        runBlocking { store.saveData("Token", Gson().toJson(UserToken("jwt", "refresh"))) }
        val after = PromiseImpl().also { module.fetchTripDetails("SO-1", it) }
        assertTrue(after.await())
        // The failed open before sign-in is not kept: once the token is back, the same call
        // reaches the server and finds SO-1.
        assertTrue((after.value as String).contains("\"_id\":\"SO-1\""))
    }

    @Test
    fun b2bTaskIsStoredUntilAcknowledgedAndTheWatchEndsWithItsLastSubscriber() {
        // Only trips that are scheduled, driver-allocated and of client type B2B reach the B2B
        // watch.
        fun task(id: String) = server.put(trip(id) { tripBookingMode = "SCHEDULED"; stage = "DRIVER_ALLOCATED"; clientType = "B2B" })
        task("t5")
        module.subscribeB2BAllocatedTask("d1")
        module.subscribeB2BAllocatedTask("d1")
        // The module keeps the latest allocated task as JSON under lastAllocatedB2BTask.
        fun stored() = runBlocking { store.readData("lastAllocatedB2BTask") }
        awaitTrue { stored()?.contains("\"_id\":\"t5\"") == true }

        module.acknowledgeTripReceived("t5")
        // Acknowledging writes JSON null there and marks the trip received by d1 on the server.
        awaitTrue { stored() == "null" }
        assertEquals("d1", server.find(Trip::class, "t5")!!.receivedBy)

        module.unsubscribeB2BAllocatedTask()
        // One subscriber of two remains, so t6 is still stored.
        task("t6")
        awaitTrue { stored()?.contains("\"_id\":\"t6\"") == true }
        module.unsubscribeB2BAllocatedTask()
        module.acknowledgeTripReceived("t6")
        awaitTrue { server.find(Trip::class, "t6")!!.receivedBy == "d1" }
        settle()
        // With no subscriber left, acknowledging t6 still updates the server, but the stored task
        // is not cleared.
        assertTrue(stored()!!.contains("\"_id\":\"t6\""))
    }
}
