/*
 * Checks that isNetworkAvailable reports online only when the active network is Wi-Fi or cellular
 * and the probe URL answers 204. The probe is pointed at a MockWebServer. Each case queues one
 * response, sets the transport on the active network, and waits up to ten seconds for the
 * callback's answer.
 */
package app.helper

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import java.util.concurrent.*
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkHelperTest {

    @Test
    fun onlineOnlyWhenProbeAnswers204OverWifiOrCellular() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val server = MockWebServer()
        // Every probe in this test goes to the mock server.
        BuildConfig.CONNECTIVITY_PROBE_URL = server.url("/generate_204").toString()
        fun available(transport: Int, code: Int): Boolean {
            server.enqueue(MockResponse().setResponseCode(code))
            val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            val result = CompletableFuture<Boolean>()
            NetworkHelper.isNetworkAvailable(app) { result.complete(it) }
            return result.get(10, TimeUnit.SECONDS)
        }

        assertTrue(available(NetworkCapabilities.TRANSPORT_WIFI, 204))
        assertTrue(available(NetworkCapabilities.TRANSPORT_CELLULAR, 204))
        // A 200 (a captive portal, say) is offline; another transport is offline without a probe.
        assertFalse(available(NetworkCapabilities.TRANSPORT_WIFI, 200))
        assertFalse(available(NetworkCapabilities.TRANSPORT_ETHERNET, 204))
        // Three probes, not four, because the Ethernet case never reached the server.
        assertEquals(3, server.requestCount)
        server.shutdown()
    }
}
