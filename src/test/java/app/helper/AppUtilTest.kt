/*
 * Shows that isLoggedIn follows the Token entry in AppDataStore. An absent entry, or one that is
 * not UserToken JSON, counts as logged out, and a JSON UserToken counts as logged in.
 * stopDriverService ends with the token removed.
 */
package app.helper

import androidx.test.core.app.ApplicationProvider
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UserToken
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUtilTest {

    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    @Test
    fun storedTokenLogsInAndStopDriverServiceLogsOut() = runBlocking {
        AppDataStore(app).deleteData("Token")
        assertFalse(AppUtil.isLoggedIn())
        AppDataStore(app).saveData("Token", Gson().toJson(UserToken("a1", "r1")))
        assertTrue(AppUtil.isLoggedIn())
        // A bare string that is not UserToken JSON counts as logged out.
        AppDataStore(app).saveData("Token", "a1")
        assertFalse(AppUtil.isLoggedIn())
        AppDataStore(app).saveData("Token", Gson().toJson(UserToken("a1", "r1")))
        // The token is deleted in the background.
        AppUtil.stopDriverService()
        // Polls every 10 ms for up to five seconds; withTimeout fails the test if the token is
        // still there.
        withTimeout(5000) { while (AppUtil.isLoggedIn()) delay(10) }
    }
}
