/*
 * Runs DriverService through ServiceFixture and checks what the user and the logs see: the
 * foreground notice, the floating overlays added through WindowManager, and the breadcrumb, span
 * and data-usage lines read back with embrace. Server state is set with driver and realm.put, and
 * the app's foregroundState decides whether the background overlays show.
 */
package com.fennofen.autopilot.driver.partner.rider.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.fennofen.autopilot.driver.partner.rider.R
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Summon
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import io.realm.kotlin.ext.realmListOf
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DriverServiceTest : ServiceFixture() {

    @Test
    fun runsInForegroundWithItsNoticeUntilDestroyed() {
        start()
        val shadow = shadowOf(service.get())
        val notice = shadow.lastForegroundNotification
        assertEquals(1, shadow.lastForegroundNotificationId)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, service.get().foregroundServiceType)
        assertEquals("Driver Service", notice.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("LocationServiceChannel", notice.channelId)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("LocationServiceChannel"))
        assertEquals(R.mipmap.ic_launcher, notice.smallIcon.resId)
        // FLAG_ONGOING_EVENT marks the notice as ongoing, so the user cannot dismiss it while the
        // service runs.
        assertTrue(notice.flags and Notification.FLAG_ONGOING_EVENT != 0)
        service.destroy()
        assertTrue(shadow.isForegroundStopped)
    }

    @Test
    fun inBackgroundShowsFloatingButtonThatOpensTheAppAndHidesItInFront() {
        app.foregroundState.value = true // started from JS, with the app in front
        start()
        fun fab() = overlays().filterIsInstance<TextView>().filter { it.text == "Open" }
        assertTrue(fab().isEmpty())
        toBackground()
        // A second start command, with startId 2; single() below shows the button was not added
        // twice.
        service.startCommand(0, 2) // started again: the parts already running stay the only ones
        settle()
        fab().single().performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        // The service opens the activity from outside any activity, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        app.foregroundState.value = true
        settle()
        assertTrue(fab().isEmpty())
    }

    @Test
    fun startedWithTheAppNeverInFrontShowsTripCardFloatingButtonAndPickupCard() {
        fun shown(id: Int) = overlays().any { it.findViewById<View>(id) != null }
        realm.put(Trip().apply { _id = "t1" })
        driver("ONLINE", "t1")
        start() // as an FCM wake-up or boot starts it: no activity has run, foregroundState is as the app left it
        driver("TRIP_ACCEPTANCE_TIMER_RUNNING", "t1")
        // Up to 15 s for the trip card, which appears once the driver's status turns to the timer
        // state.
        awaitTrue(15_000) { shown(R.id.accept_trip) }
        // Showing the card also marks the trip as received by d1 on the server.
        awaitTrue { realm.find(Trip::class, "t1")?.receivedBy == "d1" }
        assertTrue(overlays().filterIsInstance<TextView>().any { it.text == "Open" })
        realm.put(Trip().apply { _id = "t1"; summons = realmListOf(Summon().apply { status = "INITIATED" }) })
        // A summon in INITIATED status brings up the pickup card.
        awaitTrue { shown(R.id.proceed_btn) }
    }

    @Test
    fun burstOfProviderChangesLogsOneBreadcrumbTwoSecondsAfterTheLast() {
        start()
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        fun gpsLogs() = embrace().filter { it.startsWith("breadcrumb GPS Enabled") }
        repeat(3) {
            app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
            // The changes come 1 s apart, each less than 2 s after the one before, so each one
            // pushes the log back.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS)
        // It is 1900 ms after the last change, and still nothing is logged.
        assertEquals(emptyList<String>(), gpsLogs())
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        // At 2100 ms one line is logged, with the state read at that moment: location disabled.
        assertEquals(listOf("breadcrumb GPS Enabled false"), gpsLogs())
    }

    @Test
    fun monitorReportsDataUsedSinceItsBaselineAndSpansTheServiceLife() {
        driver("ONLINE", null)
        // A baseline left by a service the system killed is reported when the next one starts.
        val old = System.currentTimeMillis() - 120_000
        runBlocking { store.saveData("DataMetricWhileWorking", """{"dataUsage":0.5,"dateTime":$old}""") }
        start()
        // Current usage reads 0.0 here, so the amount consumed is 0.0 - 0.5 = -0.5, and the 120000
        // ms since the baseline count as 2.
        awaitTrue(15_000) { embrace().any { "Data usage {dataConsumed=-0.5, duration=2," in it } }
        settle()
        // A new baseline is stored for this service.
        assertNotNull(runBlocking { store.readData("DataMetricWhileWorking") })
        awaitTrue { "span start Service Started" in embrace() }
        assertTrue("span attribute Service Started driverStatus=ONLINE" in embrace())
        ShadowLog.clear()
        service.destroy()
        awaitTrue { "span stop Service Started" in embrace() }
        // On destroy, usage is reported again against the baseline set at start, which is under a
        // minute old: 0.0 over 0.
        awaitTrue { embrace().any { "Data usage {dataConsumed=0.0, duration=0," in it } }
    }
}
