/*
 * Takes the first six-digit run from an SMS Retriever message and emits it to React Native
 * JavaScript as a LoginOTP event.
 */
package app.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.log.Traces
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.auth.api.phone.SmsRetriever
import java.util.regex.Pattern

class SmsOtpReceiver(private val application:MainApplication) : BroadcastReceiver() {
    @SuppressLint("VisibleForTests")
    override fun onReceive(context: Context?, intent: Intent?) {
        val extras = intent?.extras
        val message = extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
        // A null intent, missing extra or empty text ends here without emitting.
        if (message.isNullOrEmpty()) {
            return
        }
        try {
            // Matches the first six consecutive digits anywhere, so "Code 12345678" yields
            // "123456"; a five-digit code matches nothing.
            val p = Pattern.compile("(\\d{6})")
            val m = p.matcher(message)
            if (m.find()) {
                // If no React context exists yet, the safe-call chain drops the code without
                // error.
                val otp = m.group(0) as String
                // Forward the six-digit code to the JS side
                application.reactNativeHost?.reactInstanceManager
                    ?.currentReactContext
                    ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    ?.emit("LoginOTP",otp)
            }
        } catch (e: Exception) {
            Traces.addBreadcrumb("SmsReceiver " + e.localizedMessage);
        }
    }
}
