package com.fennofen.autopilot.driver.partner.rider.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // action is nullable; Kotlin's equals on a null receiver returns false rather than
        // throwing.
        if (intent.action.equals(Intent.ACTION_BOOT_COMPLETED)) {
        }
    }
}
