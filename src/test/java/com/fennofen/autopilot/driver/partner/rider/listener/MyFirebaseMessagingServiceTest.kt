/*
 * Drives MyFirebaseMessagingService with built RemoteMessages to check how it routes pushes. A
 * forceWakeup of true, in any letter case, starts DriverService only when the activity manager
 * lists none running, and it shows nothing. Any other push reaches CleverTap, which shows it as a
 * notification. A new token is handed to CleverTap as its FCM push token. The service is created
 * once per test through Robolectric, and its callbacks are called directly.
 */
package com.fennofen.autopilot.driver.partner.rider.listener

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import androidx.test.core.app.ApplicationProvider
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.PushConstants
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import com.google.firebase.messaging.RemoteMessage
import network.awaitTrue
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    /**
     * Read anew on each access, so counts taken after receive include what it posted.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    // A CleverTap push, which CleverTap's handler shows as a notification; ids stay unique, as
    // CleverTap skips an id it has shown (its instance outlives a test).
    private fun receive(id: String, vararg data: Pair<String, String>) = service.onMessageReceived(
        RemoteMessage.Builder("x@fcm.googleapis.com").setData(mapOf(*data,
            "wzrk_pn" to "true", "wzrk_acct_id" to "YOUR_CLEVERTAP_ACCOUNT_ID", "wzrk_pid" to id, "nm" to "hi")).build()
    )

    @Test
    fun forceWakeupStartsDriverServiceOnlyWhenNotRunningAndNothingElse() {
        receive("1", "forceWakeup" to "TRUE")
        assertEquals(DriverService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Lists DriverService as running, so the next wake-up must not start it again.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, DriverService::class.java) }
        ))
        receive("2", "forceWakeup" to "true")
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(0, notifications.size)
    }

    @Test
    fun otherMessagesAndNewTokensGoToCleverTap() {
        receive("3", "forceWakeup" to "false")
        receive("4")
        // Both pushes that are not wake-ups, including forceWakeup false, end as CleverTap
        // notifications.
        assertEquals(2, notifications.size)
        assertNull(shadowOf(app).nextStartedService)

        service.onNewToken("fcm-token-1")
        val cleverTap = CleverTapAPI.getDefaultInstance(app)!!
        // CleverTap stores the token in the background, so the check polls.
        awaitTrue { cleverTap.getDevicePushToken(PushConstants.FCM) == "fcm-token-1" }
    }
}
