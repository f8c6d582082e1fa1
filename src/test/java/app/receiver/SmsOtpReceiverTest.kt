package app.receiver

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import network.awaitTrue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmsOtpReceiverTest {

    @Test
    fun mainActivityRegistersItAndOnlyTheFirstSixDigitsOfAnSmsAreSent() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitTrue { shadowOf(app).registeredReceivers.any { it.broadcastReceiver is SmsOtpReceiver } }

        // Play services sends the SMS Retriever broadcast holding SEND_PERMISSION.
        listOf("Your code is 48219375, do not share", "", "code 12345 only", "no digits at all", null).forEach { sms ->
            val intent = Intent(SmsRetriever.SMS_RETRIEVED_ACTION).apply { sms?.let { putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, it) } }
            app.sendBroadcast(intent, SmsRetriever.SEND_PERMISSION)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val ctx = app.reactNativeHost.reactInstanceManager.currentReactContext!!
        assertEquals(listOf("LoginOTP" to "482193"), ctx.emittedEvents.filter { it.first == "LoginOTP" })
    }
}
