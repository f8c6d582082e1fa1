/*
 * Checks under Robolectric that the CleverTap push listener installed by MainApplication ignores a
 * null payload, sends a clicked payload to JavaScript as one DeepLinkData event with its values as
 * strings, and saves it in AppDataStore under NotificationData.
 */
package listeners

import androidx.test.core.app.ApplicationProvider
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.bridge.ReadableMap
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.DeepLinkData
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkNotificationListenerTest {

    @Test
    fun clickedNotificationIsStoredAndSentToJavaScript() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val mgr = app.reactNativeHost.reactInstanceManager
        // The React context has to exist before the clicks, or the currentReactContext read below
        // has no events to filter.
        mgr.createReactContextInBackground()
        // The listener MainApplication registered with CleverTap.
        val listener = CleverTapAPI.getDefaultInstance(app)!!.ctPushNotificationListener
        // A null payload must emit nothing: single() below fails if a second DeepLinkData event
        // was sent.
        listener.onNotificationClickedPayloadReceived(null)
        listener.onNotificationClickedPayloadReceived(hashMapOf("tripId" to 42, "route" to "Trip"))

        val sent = mgr.currentReactContext!!.emittedEvents.filter { it.first == "DeepLinkData" }
        // The number 42 arrives as the string "42", and destination, absent from the payload,
        // reads as null.
        assertEquals(listOf("42", "Trip", null), listOf("tripId", "route", "destination").map {
            (sent.single().second as ReadableMap).getString(it)
        })
        val store = AppDataStore(app)
        // The store may be written after the click returns, so awaitTrue polls it while draining
        // the main looper.
        awaitTrue { runBlocking { store.getObject<DeepLinkData>("NotificationData") } == DeepLinkData("Trip", "42", null) }
    }
}
