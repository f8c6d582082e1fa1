/*
 * Covers three things in RealmDB: which object notifications count as a field being loaded, that
 * online realm calls share one realm until close(), and that a managed object rejects a primary
 * key change. Each online test stores a JSON UserToken first, because opening the realm signs in
 * with it.
 */
package app.realm

import androidx.test.core.app.ApplicationProvider
import app.helper.AppUtil
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UserToken
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.FareBreakupDetails
import com.google.gson.Gson
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.mongodb.SyncServer
import io.realm.kotlin.notifications.DeletedObject
import io.realm.kotlin.notifications.InitialObject
import io.realm.kotlin.notifications.UpdatedObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealmDBTest {

    @Test
    fun fieldIsLoadedWhenFirstReadOrChangedAndTotalFareNeedsItsEntry() {
        val driver = Driver()
        // An initial object counts for any field, an update only when the field is among those
        // changed, and a deletion never.
        assertTrue(RealmDB.isFieldLoaded("tripId", InitialObject(driver)))
        assertTrue(RealmDB.isFieldLoaded("tripId", UpdatedObject(driver, arrayOf("lat", "tripId"))))
        assertFalse(RealmDB.isFieldLoaded("tripId", UpdatedObject(driver, arrayOf("lat"))))
        assertFalse(RealmDB.isFieldLoaded("tripId", DeletedObject<Driver>()))
        // With only a BASE_FARE entry, findTotalFare has no total entry to read and gives null.
        assertNull(AppUtil.findTotalFare(realmListOf(FareBreakupDetails().apply { key = "BASE_FARE"; value = 90.0 })))
    }

    @Test
    fun onlineCallsShareOneRealmThatClosingRealmDBCloses() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        AppDataStore(app).saveData("Token", Gson().toJson(UserToken("jwt", "refresh")))
        // Closing first drops any realm left from an earlier test, so this one opens its own.
        RealmDB.close()
        RealmDB.getOrOpenRealm() // signs in
        val online = RealmDB.getOrOpenRealm()!!
        // The next call returns the very same instance.
        assertSame(online, RealmDB.getOrOpenRealm())
        RealmDB.close()
        assertTrue(online.isClosed())
    }

    @Test
    fun managedObjectRefusesAPrimaryKeyChange() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        AppDataStore(app).saveData("Token", Gson().toJson(UserToken("jwt", "refresh")))
        // The sync server is reset and seeded with chat c1 before the realm opens, so the query
        // finds it.
        val server = SyncServer.of("YOUR_REALM_APP_ID").apply { SyncServer.reset(); put(ChatsV2().apply { _id = "c1" }) }
        val realm = RealmDB.getOrOpenRealm()!!
        val chat = realm.query(ChatsV2::class, "_id == \$0", "c1").find().single()
        val error = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { realm.write { findLatest(chat)!!._id = "c2" } }
        }
        assertEquals("Cannot update primary key property 'ChatsV2._id'", error.message)
        // The failed write leaves c1 on the server.
        assertNotNull(server.find(ChatsV2::class, "c1"))
    }
}
