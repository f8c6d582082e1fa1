/*
 * Checks that values stored through AppDataStore read back the same whether they were written by
 * the application's putValue or by saveData. They are read as raw text, as Gson-decoded objects,
 * or through ReadDriverIdCoroutine. A stored JSON string such as a quoted driver id decodes to
 * plain text, while unquoted text reads back unchanged. Every step builds a new AppDataStore, so
 * stored data is shared across instances rather than held in one.
 */
package com.fennofen.autopilot.driver.partner.rider.dataStore

import androidx.test.core.app.ApplicationProvider
import app.driver.service.ReadDriverIdCoroutine
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UserToken
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDataStoreTest {

    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    // putValue writes in the background.
    private suspend fun awaitValue(key: String, expected: String?) =
        withTimeout(5000) { while (AppDataStore(app).readData(key) != expected) delay(10) }

    @Test
    fun jsonWrittenByOnePartIsReadByAnother() = runBlocking {
        // Starts from no stored driver id, so the value awaited next can only come from this
        // putValue.
        AppDataStore(app).deleteData("DriverId")
        app.putValue("DriverId", "\"d1\"")
        awaitValue("DriverId", "\"d1\"")
        // Each reader makes its own AppDataStore, from the application or from another context.
        assertEquals("d1", AppDataStore(app.applicationContext).getObject<String>("DriverId"))
        assertEquals("d1", ReadDriverIdCoroutine(AppDataStore(app), "DriverId")())

        AppDataStore(app).saveData("Token", Gson().toJson(UserToken("a1", "r1")))
        assertEquals(UserToken("a1", "r1"), AppDataStore(app).getObject<UserToken>("Token"))
        AppDataStore(app).saveData("Metric", Gson().toJson(mapOf("mb" to 1.5)))
        // Gson decodes JSON numbers in an untyped map as Double, so 1.5 is compared as a Double.
        assertEquals(mapOf("mb" to 1.5), AppDataStore(app).getObject<Map<String, Any>>("Metric"))

        // A null value removes the key.
        app.putValue("DriverId", null)
        awaitValue("DriverId", null)
        assertNull(AppDataStore(app).getObject<String>("DriverId"))
    }

    @Test
    fun rawTextIsReadBackAsStored() = runBlocking {
        AppDataStore(app).saveData("status", "ONLINE")
        assertEquals("ONLINE", AppDataStore(app).readData("status"))
        AppDataStore(app).saveData("DriverId", "d 2")
        // ReadDriverIdCoroutine also accepts text that is not JSON, here with a space, and gives
        // it back unchanged.
        assertEquals("d 2", ReadDriverIdCoroutine(AppDataStore(app), "DriverId")())
        AppDataStore(app).deleteData("status")
        assertNull(AppDataStore(app).readData("status"))
    }
}
