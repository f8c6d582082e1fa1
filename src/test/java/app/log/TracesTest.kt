/*
 * Reads what Traces sends to Embrace by collecting the log lines under the Embrace tag. The first
 * test sets Embrace back to not started to show that calls made then leave nothing. It then starts
 * Embrace and checks the span and breadcrumb lines in order. The second test covers duplicate
 * creates, child spans, and failed, unknown and abandoned ends. abandonAllSpans and
 * ShadowLog.clear run first so spans and lines from earlier tests don't leak in.
 */
package app.log

import androidx.test.core.app.ApplicationProvider
import android.app.Application
import io.embrace.android.embracesdk.Embrace
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TracesTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Only the message text of each entry is kept.
     */
    private fun embraceLog() = ShadowLog.getLogsForTag(Embrace.TAG).map { it.msg }

    @Test
    fun recordsNothingBeforeEmbraceStartsAndSpansAndBreadcrumbsAfter() {
        Traces.abandonAllSpans()
        // Embrace is one per process and the application has started it: set it back to not started.
        Embrace::class.java.getDeclaredField("isStarted").apply { isAccessible = true }.set(Embrace.getInstance(), false)
        ShadowLog.clear()
        try {
            Traces.createSpan("Trip")
            Traces.startSpanWithAttributes("Trip")
            Traces.addBreadcrumb("early")
            Traces.stopSpanWithAttributes("Trip")
            assertEquals(emptyList<String>(), embraceLog())
        } finally {
            // Restarted in finally so a failed assertion does not leave the shared instance
            // stopped for later tests.
            Embrace.getInstance().start(app)
        }
        Traces.createSpan("Trip")
        Traces.startSpanWithAttributes("Trip", listOf(Attributes("tripId", "t1")))
        Traces.addBreadcrumb("Screen: Home")
        Traces.stopSpanWithAttributes("Trip")
        // The start line comes from the restart above, and the attribute is recorded before the
        // span start.
        assertEquals(
            listOf("start ${app.packageName}", "span create Trip", "span attribute Trip tripId=t1", "span start Trip",
                "breadcrumb Screen: Home", "span stop Trip"),
            embraceLog()
        )
    }

    @Test
    fun childSpansAndSpanEnds() {
        Embrace.getInstance().start(app)
        Traces.abandonAllSpans()
        ShadowLog.clear()
        Traces.createSpan("Parent")
        // A second create under the same name only leaves a breadcrumb.
        Traces.createSpan("Parent")
        // A child under a parent that does not exist leaves no line at all.
        Traces.startChildSpan("Orphan", "None")
        Traces.startChildSpan("Child", "Parent")
        Traces.stopSpan("Child", "Parent")
        Traces.failSpan("Parent")
        Traces.createSpan("Parent")
        Traces.endSpanAsUnknown("Parent")
        Traces.createSpan("A")
        Traces.createSpan("B")
        Traces.abandonAllSpans()
        Traces.stopSpanWithAttributes("A")
        assertEquals(
            listOf("span create Parent", "breadcrumb Span already created Parent", "span start Child parent Parent",
                "span stop Child", "span stop Parent FAILURE", "span create Parent", "span stop Parent UNKNOWN",
                "span create A", "span create B"),
            embraceLog().take(9)
        )
        // Abandoning stops A and B in no fixed order, so those two lines are compared as a set;
        // stopping A afterwards adds nothing, which the total of 11 proves.
        assertEquals(setOf("span stop A USER_ABANDON", "span stop B USER_ABANDON"), embraceLog().drop(9).toSet())
        assertEquals(11, embraceLog().size)
    }
}
