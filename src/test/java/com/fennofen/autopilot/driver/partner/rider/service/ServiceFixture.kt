/*
 * A JUnit base class for service tests. Before each test it resets the sync server, stores d1's
 * sign-in in AppDataStore, grants fine location and points the API URLs at a local MockWebServer.
 * After each test it brings the app to the front, destroys any started service and stops the web
 * server. Between those steps, tests start the service with start, change the driver with driver
 * and read overlays and log lines, calling settle so work on the main looper and on other threads
 * can happen.
 */
package com.fennofen.autopilot.driver.partner.rider.service

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import androidx.test.core.app.ApplicationProvider
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import io.realm.kotlin.mongodb.SyncServer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * DriverService started as AppModule.startDriverService starts it, for driver d1 signed in on the Realm
 * stand-in's server, with the web addresses on a local MockWebServer.
 */
abstract class ServiceFixture {
    val app = ApplicationProvider.getApplicationContext<MainApplication>()
    val realm = SyncServer.of("YOUR_REALM_APP_ID")
    val web = MockWebServer()
    val store = AppDataStore(app)
    lateinit var service: ServiceController<DriverService>

    @Before
    fun signIn() {
        SyncServer.reset()
        runBlocking {
            store.saveData("Token", """{"accessToken":"jwt","refreshToken":"r"}""")
            store.saveData("DriverId", "\"d1\"")
        }
        // The service runs as a location foreground service, so fine location is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        web.start()
        // These BuildConfig fields are assignable, so every web call the service makes goes to the
        // local server.
        BuildConfig.API_BASE_URL = web.url("/").toString()
        BuildConfig.TRIP_CARD_API_URL = BuildConfig.API_BASE_URL
    }

    @After
    fun stop() {
        // Back in front, the background parts end their Realm subscriptions, which outlive a test.
        app.foregroundState.value = true
        // This runs only if start ran, and runCatching ignores a failure when the test has already
        // destroyed the service.
        if (::service.isInitialized) runCatching { service.destroy() }
        web.shutdown()
    }

    fun driver(status: String?, trip: String?) =
        realm.put(Driver().apply { _id = "d1"; driverStatus = status; tripId = trip })

    fun start() {
        // Uses startId 1; later startCommand calls in the tests pass higher ids.
        service = Robolectric.buildService(DriverService::class.java).create().startCommand(0, 1)
        settle(1000)
    }

    /** The driver opens the app and leaves it again. */
    fun toBackground() {
        // Setting true first makes the drop to false a change even if the value was already false.
        app.foregroundState.value = true
        app.foregroundState.value = false
        settle()
    }

    fun fix(lat: Double, lng: Double) = shadowOf(app.getSystemService(LocationManager::class.java)).run {
        setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The current time and elapsed realtime make the fix look fresh, and the speed is 3 m/s.
        simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; speed = 3f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    fun embrace() = ShadowLog.getLogsForTag("Embrace").map { it.msg }

    /** Lets the main looper and the background coroutines run for a while. */
    fun settle(ms: Long = 500) {
        // Judged by the wall clock, not the looper's clock: each round drains the main looper and
        // then sleeps 20 ms so other threads get time, making about 25 rounds for 500 ms.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
