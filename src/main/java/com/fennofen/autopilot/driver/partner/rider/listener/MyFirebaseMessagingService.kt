package com.fennofen.autopilot.driver.partner.rider.listener

import android.content.Intent
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.log.Traces
import app.helper.AppUtil

/**
 * Starts DriverService on a wake-up message; sends other messages and new push tokens to
 * CleverTap.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Traces.addBreadcrumb("FCM onMessageReceived")

        // Errors while handling a wake-up message fall through to the normal handling below
        try {
            // A forceWakeup data message starts DriverService if it is not running
            val forceWakeup = remoteMessage.data["forceWakeup"]
            // Only "true" in any letter case wakes; a missing key or any other value gets normal
            // handling.
            val shouldWakeUp = forceWakeup != null && forceWakeup.toBoolean()

            if (shouldWakeUp) {
                val isServiceRunning = AppUtil.isServiceRunning(applicationContext, DriverService::class.java.name)
                val isGpsEnabled = AppUtil.isLocationEnabled(applicationContext)

                Traces.addBreadcrumb("GPS enabled $isGpsEnabled")

                Traces.logInfo("forceWakeup",
                    mapOf(
                        "isServiceRunning" to isServiceRunning,
                        "isGpsEnabled" to isGpsEnabled,
                    ))

                // A service that is already running gets no second start command from a repeated
                // wake-up.
                if (!isServiceRunning) {
                    applicationContext.startService(Intent(applicationContext, DriverService::class.java))
                }

                return
            }
        } catch (e: Exception) {
            // Logged; the message is handled normally below
            Traces.record(e)
        }

        // Only messages that are not wake-up calls reach the default handling
        super.onMessageReceived(remoteMessage)

        val fcmMessageHandler = CTFcmMessageHandler()
        fcmMessageHandler.createNotification(applicationContext, remoteMessage)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Traces.addBreadcrumb("FCM onNewToken")
        // With no CleverTap default instance the new token is not forwarded.
        CleverTapAPI.getDefaultInstance(applicationContext)?.pushFcmRegistrationId(token, true)
    }
}
