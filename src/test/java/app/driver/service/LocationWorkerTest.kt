/*
 * Checks that the running service writes each location fix onto the stored driver record, with
 * coordinates, speed and update time, and logs the trip it is on. It also checks that once the
 * service is destroyed, a later fix no longer reaches the record. The realm, service and start,
 * fix and settle helpers come from ServiceFixture.
 */
package app.driver.service

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.fennofen.autopilot.driver.partner.rider.service.ServiceFixture
import java.util.concurrent.TimeUnit
import network.awaitTrue
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocationWorkerTest : ServiceFixture() {

    /**
     * Re-reads driver d1 on every call, so each assertion sees the latest write; the !! fails the
     * test if the record is absent.
     */
    private fun stored() = realm.find(Driver::class, "d1")!!

    @Test
    fun writesEachFixToTheDriverUntilTheServiceStops() {
        driver("IN_TRIP", "t1")
        realm.put(Trip().apply { _id = "t1"; stage = "ARRIVED" })
        start()
        fix(12.5, 77.25)
        awaitTrue(15_000) { stored().lat == 12.5 }
        assertEquals(77.25, stored().lng!!, 0.0)
        assertEquals(3.0, stored().speedInMS!!, 0.0)
        assertNotNull(stored().locationUpdated)
        awaitTrue { embrace().any { "Location Updated in Mongo {tripId=t1, tripStage=ARRIVED}" in it } }

        service.destroy()
        // Lets ten seconds of main-looper work run so the stop has taken effect before the next
        // fix is sent.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        fix(1.0, 2.0)
        settle()
        // Still 12.5 rather than 1.0, because the fix sent after the stop was not written.
        assertEquals(12.5, stored().lat!!, 0.0)
    }
}
