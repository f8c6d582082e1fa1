/*
 * Checks the pooling-container helpers on a parent FrameLayout with one child. Releasing runs
 * listeners from the parent down, newest first on each view, and a removed listener no longer
 * runs. The pooling-container flag marks the view itself and puts its descendants, but not the
 * view, within a container.
 */
package app.poolingcontainer

import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoolingContainerTest {
    @Test
    fun releaseListenersRunNewestFirstAndFlagMarksContainer() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val parent = FrameLayout(context)
        val child = FrameLayout(context).also(parent::addView)
        val heard = mutableListOf<String>()
        val a = ReleaseListener { heard += "a" }
        child.addPoolingContainerListener(a)
        child.addPoolingContainerListener { heard += "b" }
        parent.addPoolingContainerListener { heard += "p" }

        // releaseDescendants runs the parent's own listener p, while releaseChildren below skips
        // it and only reaches the child.
        parent.releaseDescendants()
        assertEquals(listOf("p", "b", "a"), heard)
        heard.clear()
        child.removePoolingContainerListener(a)
        parent.releaseChildren()
        assertEquals(listOf("b"), heard)

        parent.setPoolingContainer(true)
        assertTrue(parent.isPoolingContainer())
        assertTrue(child.isWithinPoolingContainer())
        assertFalse(parent.isWithinPoolingContainer())
    }
}
