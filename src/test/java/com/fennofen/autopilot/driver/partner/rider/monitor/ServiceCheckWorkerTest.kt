package com.fennofen.autopilot.driver.partner.rider.monitor

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestWorkerBuilder
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import java.util.concurrent.*
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServiceCheckWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun embraceLog() = ShadowLog.getLogsForTag("Embrace").joinToString("\n") { it.msg }

    // Runs the worker and waits until its check has logged and, on the main thread, decided.
    private fun check(status: String?, running: Boolean = false): Intent? {
        runBlocking { AppDataStore(app).saveData("status", status?.let { "\"$it\"" }) }
        val services = if (!running) emptyList() else listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, DriverService::class.java)
        })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(services)
        TestWorkerBuilder<ServiceCheckWorker>(app, Executors.newSingleThreadExecutor()).build().doWork()
        awaitTrue { "Driver service running: $running : $status" in embraceLog() }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedService
    }

    @Test
    fun startsStoppedDriverServiceWhenStatusSaysWorkingAndLogsTrip() {
        runBlocking { AppDataStore(app).saveData("tripId", "\"trip7\"") }
        assertEquals(DriverService::class.java.name, check("IN_TRIP")?.component?.className)
        assertTrue("tripId=trip7" in embraceLog())
    }

    @Test
    fun leavesServiceWhenRunningOrStatusNotWorking() {
        assertNull(check("ONLINE", running = true))
        assertNull(check("OFFLINE"))
        assertNull(check(null))
    }
}
