package app.solnero

import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SolneRoKtTest {
    @Test
    fun releaseListenersRunNewestFirstAndFlagMarksContainer() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val parent = FrameLayout(context)
        val child = FrameLayout(context).also(parent::addView)
        val heard = mutableListOf<String>()
        val a = ReleaseListener { heard += "a" }
        child.addSolneRoListener(a)
        child.addSolneRoListener { heard += "b" }
        parent.addSolneRoListener { heard += "p" }

        parent.releaseDescendants()
        assertEquals(listOf("p", "b", "a"), heard)
        heard.clear()
        child.removeSolneRoListener(a)
        parent.releaseChildren()
        assertEquals(listOf("b"), heard)

        parent.setSolneRo(true)
        assertTrue(parent.isSolneRo())
        assertTrue(child.isWithinSolneRo())
        assertFalse(parent.isWithinSolneRo())
    }
}
