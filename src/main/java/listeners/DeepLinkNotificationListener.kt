/*
 * Handles the payload of a clicked push notification by reading tripId, route and destination as
 * strings. It saves them as DeepLinkData JSON under the key NotificationData and emits the same
 * three values to React Native as a DeepLinkData event. Saving runs on a separately launched
 * coroutine, so the event is sent without waiting for the write. A null payload does nothing.
 */
package listeners

import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.DeepLinkData
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeepLinkNotificationListener(private val application: MainApplication) : CTPushNotificationListener {

    override fun onNotificationClickedPayloadReceived(extras: HashMap<String, Any>?) {
        extras?.let {
            // A missing key gives null, which passes through to both the stored record and the
            // event map.
            val tripId = extras["tripId"]?.toString()
            val route = extras["route"]?.toString()
            val destination = extras["destination"]?.toString()

            val notificationDataFromCT = DeepLinkData(
                route = route,
                tripId = tripId,
                destination = destination
            )

            CoroutineScope(Dispatchers.Main).launch {
                val dataStore = AppDataStore(application.applicationContext)
                withContext(Dispatchers.IO) {
                    writeDataCoroutine(notificationDataFromCT, dataStore, "NotificationData")
                }
            }

            val data: WritableMap = Arguments.createMap()
            data.putString("tripId", tripId)
            data.putString("route", route)
            data.putString("destination", destination)

            application.sendEvent("DeepLinkData", data)
        }
    }
}
