/*
 * Checks MainApplication as it starts. It sets itself as the static context and starts Embrace.
 * Its foregroundState follows the process lifecycle as activities start and stop, and its
 * connectivityState follows the network callbacks. Its React host makes the app's native modules
 * and view managers and emits events to JavaScript. Before the foreground checks, the process
 * lifecycle owner is bound to this test's application by reflection.
 */
package com.fennofen.autopilot.driver.partner.rider

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.facebook.react.bridge.Arguments
import com.fennofen.autopilot.driver.partner.rider.nativeModules.AnalyticsModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.AppModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.CleverTapEventModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.EmbraceModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.FileModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.RealmModule
import com.fennofen.autopilot.driver.partner.rider.nativeUI.CameraViewManager
import com.fennofen.autopilot.driver.partner.rider.nativeUI.RNVideo.RNVideoViewManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    @Test
    fun appStartsAndForegroundFollowsTheProcessLifecycle() {
        assertSame(app, MainApplication.context)
        // The Embrace start is seen through its log line naming the package.
        assertTrue(ShadowLog.getLogsForTag("Embrace").any { it.msg == "start ${app.packageName}" })

        // Bound before any activity is built, so counting starts from zero.
        bindProcessLifecycleToThisApp()
        // With nothing counted yet, the app starts out in the background.
        assertEquals(false, app.foregroundState.value)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(true, app.foregroundState.value)
        // Stopping one of two started activities keeps the app in front.
        first.pause().stop()
        // ProcessLifecycleOwner sends its stop after a delay on the main looper, so one second of
        // looper time passes before each check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(true, app.foregroundState.value)
        second.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(false, app.foregroundState.value)
        val third = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(true, app.foregroundState.value)
        // The third is stopped too, leaving the per-JVM owner with no started activity for later
        // tests.
        third.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    // On a device the manifest's androidx.startup provider binds ProcessLifecycleOwner to the application;
    // Robolectric starts no manifest provider, and the owner is one per JVM while each test has its own
    // application: bind it here as that provider would, with no activity counted.
    private fun bindProcessLifecycleToThisApp() {
        val owner = ProcessLifecycleOwner::class.java
        // Zero counters with pause and stop already sent is the state of a process with no
        // activity; without this reset, a count left by an earlier test's application would carry
        // over.
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
            owner.getDeclaredField(name).apply { isAccessible = true }.set(ProcessLifecycleOwner.get(), value)
        }
        owner.getMethod("init\$lifecycle_process_release", Context::class.java).invoke(null, app)
    }

    @Test
    fun connectivityStateFollowsTheDefaultNetwork() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The same network object is lost and then made available again.
        val network = ShadowNetwork.newInstance(7)
        // Every registered callback gets the event, then the main looper runs so work queued by
        // the callback is done before the check.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, app.connectivityState.value)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, app.connectivityState.value)
    }

    @Test
    fun reactHostMakesTheAppModulesAndSendEventReachesJavaScript() {
        val mgr = app.reactNativeHost.reactInstanceManager
        mgr.createReactContextInBackground()
        val ctx = mgr.currentReactContext!!
        // Each module class must be found on the context, and its simple name is the failure
        // message.
        listOf(AppModule::class.java, RealmModule::class.java, FileModule::class.java, AnalyticsModule::class.java,
            CleverTapEventModule::class.java, EmbraceModule::class.java).forEach { assertNotNull(it.simpleName, ctx.getNativeModule(it)) }
        // Exactly these two view managers, in this order.
        assertEquals(listOf(CameraViewManager::class.java, RNVideoViewManager::class.java), mgr.viewManagers.map { it.javaClass })

        val params = Arguments.makeNativeMap(mapOf("tripId" to "t1"))
        app.sendEvent("Trip_Status", params)
        // emittedEvents records the name with its params, and the last entry is this event with
        // the same map object.
        assertEquals("Trip_Status" to params, ctx.emittedEvents.last())
    }
}
