/*
 * Checks that the analytics, CleverTap and Embrace native modules pass what JavaScript sends on to
 * their SDKs, observed through Robolectric's captured logs. Each module is fetched from the React
 * context the application's host creates. The Firebase case sets up by hand the permissions, bound
 * measurement service and init provider that the SDK needs, then waits for its verbose event
 * lines. The CleverTap case polls the SDK's profile properties, and the Embrace case compares the
 * exact lines written through Traces.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import android.Manifest.permission.*
import android.content.*
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import app.log.Traces
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModule
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.google.android.gms.measurement.AppMeasurementService
import com.google.firebase.provider.FirebaseInitProvider
import io.embrace.android.embracesdk.Embrace
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventModulesTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    private fun <T : NativeModule> module(type: Class<T>) = app.reactNativeHost.reactInstanceManager
        .run { createReactContextInBackground(); currentReactContext!! }.getNativeModule(type)!!

    /**
     * Matches by prefix, so a tag such as FA also takes lines logged under longer tags that start
     * with it.
     */
    private fun logs(tag: String) = ShadowLog.getLogs().filter { it.tag.startsWith(tag) }.map { it.msg }

    // Firebase Analytics keeps its measurement in process-wide singletons that an earlier test's app may have
    // started; a sandbox of its own starts it afresh, as a new process would.
    @Test
    @Config(instrumentedPackages = ["com.google.android.gms.measurement"])
    fun trackCallsReachFirebaseAnalyticsWithAttributesAndDriverId() {
        ShadowLog.setLoggable("FA", Log.VERBOSE) // adb shell setprop log.tag.FA VERBOSE
        // What Android does and Robolectric does not: grant normal permissions, bind the app's measurement
        // service and start the manifest's Firebase provider.
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE)
        val service = Robolectric.buildService(AppMeasurementService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AppMeasurementService::class.java),
            service.onBind(Intent("com.google.android.gms.measurement.START")))
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        // The driver id is saved before any event, so each event can carry it.
        runBlocking { AppDataStore(app).saveData("DriverId", "\"d42\"") }

        val analytics = module(AnalyticsModule::class.java)
        analytics.trackClickEvent("tap", "press", "Home", null, Arguments.makeNativeMap(mapOf("n" to 5)))
        analytics.trackErrorEvent("fail", "upload", null)
        analytics.trackLoadEvent("load", "home", Arguments.makeNativeMap(mapOf("screen" to "Trips")))
        // Captures the event text between the fixed start and end of Firebase's verbose event
        // line, so one expected string per event can be compared.
        val event = Regex("Logging event: origin=app,(.*), ga_event_origin\\(_o\\)=app}]")
        fun logged() = logs("FA").mapNotNull { event.matchEntire(it)?.groupValues?.get(1) }.toSet()
        // The SDK logs events in the background, so this waits up to 20 s for all three; the set
        // ignores their order.
        awaitTrue(20000) { logged().size == 3 }
        // Every event carries the stored driver id as an extra parameter, and null arguments add
        // nothing. The number 5 arrives as 5.0, as the native map holds numbers as doubles.
        assertEquals(setOf("name=tap,params=Bundle[{eventCategory=Home, dimension148=d42, eventAction=press, n=5.0",
            "name=fail,params=Bundle[{dimension148=d42, eventAction=upload",
            "name=load,params=Bundle[{dimension148=d42, screen=Trips, eventAction=home"), logged())
    }

    @Test
    fun cleverTapGetsEventsProfileAndLogin() {
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.VERBOSE) // lets the SDK log the events it queues
        val cleverTap = CleverTapAPI.getDefaultInstance(app)!!
        val module = module(CleverTapEventModule::class.java)
        module.pushEvent("Trip Accepted", Arguments.makeNativeMap(mapOf("tripId" to "t1")))
        // The event's name and data are found inside the JSON that CleverTap logs for the queued
        // event.
        awaitTrue { logs("CleverTap").any { "\"evtName\":\"Trip Accepted\",\"evtData\":{\"tripId\":\"t1\"}" in it } }

        module.pushProfile(Arguments.makeNativeMap(mapOf(
            "mobile" to "9876543210", "email" to "a@b.in", "fullName" to "Asha K", "gender" to "F", "dob" to "1990-01-02")))
        awaitTrue { cleverTap.getProperty("Email") == "a@b.in" }
        // The mobile number becomes the Identity as given, and the Phone with a +91 prefix.
        assertEquals(listOf("9876543210", "+919876543210", "Asha K", "F"),
            listOf("Identity", "Phone", "Name", "Gender").map(cleverTap::getProperty))
        // CleverTap holds DOB as seconds since the epoch, so it is turned into milliseconds before
        // formatting.
        val dob = Date((cleverTap.getProperty("DOB") as Number).toLong() * 1000)
        assertEquals("1990-01-02", SimpleDateFormat("yyyy-MM-dd").format(dob))

        // Logging in with another number replaces the Identity, and Phone again gets the prefix.
        module.onUserLogin(Arguments.makeNativeMap(mapOf("mobile" to "9000000001")))
        awaitTrue { cleverTap.getProperty("Identity") == "9000000001" }
        assertEquals("+919000000001", cleverTap.getProperty("Phone"))
    }

    @Test
    fun embraceModuleSpansBreadcrumbsAndLogsThroughTraces() {
        val embrace = module(EmbraceModule::class.java)
        // Dropping open spans and clearing the logs first keeps lines from earlier calls out of
        // the compared list.
        Traces.abandonAllSpans()
        ShadowLog.clear()
        with(embrace) {
            createSpan("Load"); startSpan("Load"); startChildSpan("Api", "Load"); stopChildSpan("Api", "Load"); failSpan("Load")
            createSpan("Map"); unknownSpan("Map"); createSpan("Chat"); stopSpan("Chat")
            logBreadcrumb("Screen: Home"); logInfo("loaded", Arguments.makeNativeMap(mapOf("n" to 2))); logError("failed", null)
        }
        // Each call writes one line, in order. failSpan and unknownSpan stop with FAILURE and
        // UNKNOWN, a null attribute map logs as {}, and numbers appear as doubles.
        assertEquals(listOf("span create Load", "span start Load", "span start Api parent Load", "span stop Api",
            "span stop Load FAILURE", "span create Map", "span stop Map UNKNOWN", "span create Chat", "span stop Chat",
            "breadcrumb Screen: Home", "log INFO loaded {n=2.0}", "log ERROR failed {}"), logs(Embrace.TAG))
    }
}
