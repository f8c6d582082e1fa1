/*
 * Logs whether location is enabled as a breadcrumb when location providers change, after a
 * two-second main-thread delay.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import app.helper.AppUtil
import app.log.Traces

class GpsStateReceiver : BroadcastReceiver() {

    private val handler = Handler(Looper.getMainLooper())
    private val delayMillis = 2000L // 2 seconds delay

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            // Cancels any pending log so a burst of broadcasts less than two seconds apart yields
            // a single log, 2 s after the last.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                logGpsStatus(context)
            }, delayMillis)
        }
    }

    companion object {
        private fun logGpsStatus(context: Context) {
            val isGpsEnabled = AppUtil.isLocationEnabled(context)
            Traces.addBreadcrumb("GPS Enabled $isGpsEnabled")
        }
    }
}
