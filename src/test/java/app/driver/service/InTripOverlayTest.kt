/*
 * Runs the driver service with a driver IN_TRIP on trip t1 and watches its overlay windows for the
 * pickup card. A summon with status INITIATED shows that summon's pickup heading and subheading.
 * IN_PROGRESS removes the card, and other statuses change nothing. Proceed sends a request to the
 * summon-proceed path, closes the card and starts MainActivity.
 */
package app.driver.service

import android.view.View
import android.widget.TextView
import com.fennofen.autopilot.driver.partner.rider.R
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.PickupDetail
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Summon
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.fennofen.autopilot.driver.partner.rider.service.ServiceFixture
import io.realm.kotlin.ext.realmListOf
import java.util.concurrent.TimeUnit
import network.awaitTrue
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InTripOverlayTest : ServiceFixture() {

    /**
     * A card is any overlay that contains proceed_btn; other overlays are left out.
     */
    private fun cards() = overlays().filter { it.findViewById<View>(R.id.proceed_btn) != null }

    private fun heading() = cards().singleOrNull()?.findViewById<TextView>(R.id.pickup_heading)?.text?.toString()

    /**
     * Each call writes trip t1 again with just these summons; the heading carries the status, so
     * it shows which summon the card follows.
     */
    private fun summons(vararg statuses: String) = realm.put(Trip().apply {
        _id = "t1"
        summons = realmListOf(*statuses.map {
            Summon().apply { status = it; pickupDetail = PickupDetail().apply { heading = "Gate $it"; subHeading = "Lobby" } }
        }.toTypedArray())
    })

    @Test
    fun initiatedSummonShowsPickupCardWhoseProceedPostsAndOpensTheApp() {
        // An empty 200 response, queued for the Proceed request.
        web.enqueue(MockResponse())
        driver("IN_TRIP", "t1")
        summons("INITIATED")
        start()
        toBackground()
        awaitTrue(15_000) { heading() == "Gate INITIATED" }
        assertEquals("Lobby", cards().single().findViewById<TextView>(R.id.pickup_subheading).text.toString())

        // Statuses other than INITIATED and IN_PROGRESS leave the card as it is, shown or hidden.
        summons("INITIATED", "EXPIRED")
        // Nothing visible should change, so settle lets the service react before the unchanged
        // heading is checked.
        settle()
        assertEquals("Gate INITIATED", heading())
        summons("IN_PROGRESS")
        awaitTrue { cards().isEmpty() }
        summons("IN_PROGRESS", "EXPIRED")
        settle()
        assertTrue(cards().isEmpty())

        summons("INITIATED")
        awaitTrue { heading() == "Gate INITIATED" }
        cards().single().findViewById<View>(R.id.proceed_btn).performClick()
        // takeRequest gives null after 5 s without a request, and !! turns that into a failure.
        assertEquals("/api/v1/driver/subscription/t1/summon-proceed", web.takeRequest(5, TimeUnit.SECONDS)!!.path)
        awaitTrue { cards().isEmpty() }
        awaitTrue { shadowOf(app).nextStartedActivity?.component?.className == MainActivity::class.java.name }
    }
}
