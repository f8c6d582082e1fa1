/*
 * Checks that only a boot broadcast makes BootReceiver enqueue ServiceCheckWorker, and that the
 * worker, finding the stored ONLINE status, starts DriverService. WorkManager runs on a
 * SynchronousExecutor, so enqueued work runs without waiting on another thread.
 */
package com.fennofen.autopilot.driver.partner.rider.receiver

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.monitor.ServiceCheckWorker
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {

    @Test
    fun bootRunsServiceCheckThatBringsDriverServiceBack() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        runBlocking { AppDataStore(app).saveData("status", "\"ONLINE\"") }
        // Work requests carry their worker class name as a tag, so this counts the enqueued
        // service checks.
        val checks = { WorkManager.getInstance(app).getWorkInfosByTag(ServiceCheckWorker::class.java.name).get().size }

        BootReceiver().onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        // A package-replaced intent enqueues nothing.
        assertEquals(0, checks())
        // Sent as a broadcast rather than called directly, so it reaches BootReceiver through the
        // app's registration.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        awaitTrue { shadowOf(app).peekNextStartedService() != null }
        assertEquals(DriverService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(1, checks())
    }
}
