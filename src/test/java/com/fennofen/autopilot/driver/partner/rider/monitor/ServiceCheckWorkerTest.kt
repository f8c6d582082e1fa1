/*
 * Runs ServiceCheckWorker against a stored status and a faked list of running services to check
 * when it restarts DriverService. It starts the service only when the status is a working one,
 * such as ONLINE or IN_TRIP, and the service is not running. Each check is logged under the
 * Embrace tag with the running flag, the status and the trip id. When Android refuses the start,
 * the worker logs the exception instead of failing.
 */
package com.fennofen.autopilot.driver.partner.rider.monitor

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestWorkerBuilder
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServiceCheckWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * Joins every message logged under the Embrace tag, so checks can find a line anywhere in it.
     */
    private fun embraceLog() = ShadowLog.getLogsForTag("Embrace").joinToString("\n") { it.msg }

    // Runs the worker, waits until its check has logged and decided on the main thread, and
    // gives the class of the service it started.
    private fun check(status: String?, running: Boolean = false, context: Context = app): String? {
        ShadowLog.clear()
        // A non-null status is stored quoted, as a JSON string; null is passed through to
        // saveData.
        runBlocking { AppDataStore(app).saveData("status", status?.let { "\"$it\"" }) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOfNotNull(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, DriverService::class.java) }
                .takeIf { running }
        ))
        TestWorkerBuilder<ServiceCheckWorker>(context, Executors.newSingleThreadExecutor()).build().doWork()
        awaitTrue { "Driver service running: $running : $status" in embraceLog() }
        // Waits at most 500 ms for a start and ignores the timeout, since the cases that start
        // nothing never satisfy it.
        runCatching { awaitTrue(500) { shadowOf(app).peekNextStartedService() != null } }
        return shadowOf(app).nextStartedService?.component?.className
    }

    @Test
    fun startsStoppedDriverServiceOnlyWhenStatusSaysWorking() {
        assertNull(check("ONLINE", running = true))
        assertNull(check("OFFLINE"))
        assertNull(check(null))
        runBlocking { AppDataStore(app).saveData("tripId", "\"trip7\"") }
        assertEquals(DriverService::class.java.name, check("IN_TRIP"))
        assertTrue("tripId=trip7" in embraceLog())
        // Android refuses the start while the app is in the background: logged, the app goes on.
        val background = object : ContextWrapper(app) {
            // Returning itself keeps a worker that asks for the application context on this
            // wrapper, whose startService throws.
            override fun getApplicationContext() = this
            override fun startService(service: Intent?) = throw IllegalStateException("Not allowed to start service")
        }
        assertNull(check("ONLINE", context = background))
        awaitTrue { "IllegalStateException: Not allowed to start service" in embraceLog() }
    }
}
