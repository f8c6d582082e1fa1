/*
 * After the device finishes booting, queues a one-time ServiceCheckWorker through WorkManager; any
 * other broadcast delivered here is ignored.
 */
package com.fennofen.autopilot.driver.partner.rider.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fennofen.autopilot.driver.partner.rider.monitor.ServiceCheckWorker

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // action is nullable; Kotlin's null-safe equals returns false for a null action, so such
        // intents do nothing.
        if (intent.action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // ServiceCheckWorker brings DriverService back when the stored status says the driver
            // was working.
            WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(ServiceCheckWorker::class.java))
        }
    }
}
