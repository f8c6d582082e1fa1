package listeners

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReadableMap
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.DeepLinkData
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkNotificationListenerTest {

    @Test
    fun clickedNotificationIsStoredAndSentToJavaScript() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val mgr = (app as ReactApplication).reactNativeHost.reactInstanceManager
        mgr.createReactContextInBackground()
        val ctx = mgr.currentReactContext!!
        // The listener MainApplication registered with CleverTap.
        val listener = CleverTapAPI.getDefaultInstance(app)!!.ctPushNotificationListener

        listener.onNotificationClickedPayloadReceived(null)
        listener.onNotificationClickedPayloadReceived(hashMapOf("tripId" to 42, "route" to "TripDetails"))

        val sent = ctx.emittedEvents.filter { it.first == "DeepLinkData" }.map { it.second as ReadableMap }
        assertEquals(listOf(listOf("42", "TripDetails", null)), sent.map { m ->
            listOf("tripId", "route", "destination").map { m.getString(it) }
        })
        val store = AppDataStore(app)
        awaitTrue { runBlocking { store.getObject<DeepLinkData>("NotificationData") } == DeepLinkData("TripDetails", "42", null) }
    }
}
