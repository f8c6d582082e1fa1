/*
 * Drives the trip-request cards shown as overlays while the app is in the background. A driver in
 * the acceptance-timer status with a trip brings up one card, filled from the trip and the stored
 * DriverConfig labels. A full swipe accepts and the reject button rejects, each through an HTTP
 * call to the mock server. The card closes when the countdown ends, when the driver goes offline
 * or out of area, or when the service is destroyed. Each test sets state through realm, driver()
 * and fix(), then calls start() and toBackground() before the request appears, since no card is
 * shown while the app is in front.
 */
package app.driver.service

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.fennofen.autopilot.driver.partner.rider.R
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.fennofen.autopilot.driver.partner.rider.component.SwipeButton
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import com.fennofen.autopilot.driver.partner.rider.service.ServiceFixture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TripRequestListenerTest : ServiceFixture() {

    /**
     * Cards are the overlays that hold an accept button; any other overlay is ignored.
     */
    private fun cards() = overlays().filter { it.findViewById<View>(R.id.accept_trip) != null }

    /**
     * Because of single(), any read fails unless exactly one card is showing.
     */
    private fun text(id: Int) = cards().single().findViewById<TextView>(id).text.toString()

    /**
     * Writes the trip first and only then moves the driver into the timer status pointing at it,
     * so the trip already exists when the status change is seen.
     */
    private fun request(trip: String) {
        realm.put(Trip().apply { _id = trip; journeyMode = "ONE_WAY"; tripType = "IN_CITY"; estimatedDriverEarnings = 250.0 })
        driver("TRIP_ACCEPTANCE_TIMER_RUNNING", trip)
    }

    /**
     * Sends down at x=1, then move and up at the given fraction of the button's width, all stamped
     * with the same time; for a 400 px button and 0.3 the move lands at x=120.
     */
    private fun swipe(button: SwipeButton, to: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to to * button.width, MotionEvent.ACTION_UP to to * button.width)
            .forEach { (action, x) -> button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10f, 0)) }
    }

    @Test
    fun cardShowsTheTripAndAcceptsBySwipeOrRejectsThroughTheTripAddress() {
        // The config maps ONE_WAY and IN_CITY to the label texts the card is expected to show.
        runBlocking { store.saveData("DriverConfig", """{"journeyModes":{"ONE_WAY":"One way"},"tripTypes":{"IN_CITY":"In city"}}""") }
        fix(12.5, 77.25)
        // Two empty responses are queued, one for the accept and one for the reject.
        repeat(2) { web.enqueue(MockResponse()) }
        start()
        toBackground()
        request("t1")
        awaitTrue(15_000) { cards().size == 1 && text(R.id.journey_mode) == "One way" }
        assertEquals("In city", text(R.id.trip_type))
        assertEquals("₹250.0", text(R.id.earning))
        // Showing the card also marks the trip as received by driver d1.
        awaitTrue { realm.find(Trip::class, "t1")?.receivedBy == "d1" }

        val accept = cards().single().findViewById<SwipeButton>(R.id.accept_trip)
        assertTrue(accept.width > 0)
        // A 30% swipe sends nothing and leaves the card open, as the two checks after it prove.
        swipe(accept, 0.3f)
        settle()
        assertEquals(0, web.requestCount)
        assertEquals(1, cards().size)
        swipe(accept, 1f)
        // The location is fetched on the main thread before the request goes.
        awaitTrue { web.requestCount == 1 }
        val accepted = web.takeRequest()
        assertEquals("/api/v1/driver/trip/t1/accept", accepted.path)
        // The body carries the fix given earlier, with both coordinates as strings.
        assertEquals("""{"lat":"12.5","lng":"77.25"}""", accepted.body.readUtf8())
        awaitTrue { cards().isEmpty() }
        awaitTrue { shadowOf(app).nextStartedActivity?.component?.className == MainActivity::class.java.name }

        // The second request is rejected instead, and its card closes once the reject call has
        // gone.
        request("t2")
        awaitTrue { cards().size == 1 && text(R.id.journey_mode) == "One way" }
        cards().single().findViewById<View>(R.id.reject_btn).performClick()
        awaitTrue { cards().isEmpty() && web.requestCount == 2 }
        assertEquals("/api/v1/driver/trip/t2/reject", web.takeRequest().path)
    }

    @Test
    fun onlyARunningTimerWithATripShowsOneCardUntilTheCountdownEnds() {
        realm.put(Trip().apply { _id = "t0" })
        start()
        toBackground()
        // ONLINE with a trip shows no card, and neither does the timer status with no trip; the
        // check after both covers them together.
        driver("ONLINE", "t0")
        settle()
        driver("TRIP_ACCEPTANCE_TIMER_RUNNING", null)
        settle()
        assertTrue(cards().isEmpty())

        request("t1")
        awaitTrue(15_000) { cards().size == 1 }
        // The app coming back to the background follows the driver again, which emits the same trip.
        toBackground()
        settle()
        assertEquals(1, cards().size)
        // Fifteen seconds into the countdown the timer bar reads 50, and fifteen seconds more
        // close the card.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertEquals(50, cards().single().findViewById<ProgressBar>(R.id.timer).progress)
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertTrue(cards().isEmpty())

        // In front, requests are left to the app.
        app.foregroundState.value = true
        request("t2")
        settle()
        assertTrue(cards().isEmpty())
    }

    @Test
    fun offlineOrOutOfAreaStopsTheServiceAndDismissesAPendingCard() {
        start()
        toBackground()
        request("t1")
        awaitTrue(15_000) { cards().size == 1 }
        // Each of the two statuses must stop DriverService on its own.
        for (status in listOf("OFFLINE", "OUT_OF_SERVICEABLE_AREA")) {
            driver(status, "t1")
            awaitTrue { shadowOf(app).nextStoppedService?.component?.className == DriverService::class.java.name }
        }
        assertTrue(cards().isEmpty())
        // Once stopped, the service shows no more requests.
        service.destroy()
        request("t2")
        settle()
        assertTrue(cards().isEmpty())
    }
}
