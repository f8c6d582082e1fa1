/*
 * Walks a chain of at most five screens. Each round builds the activity the previous one asked for
 * and runs the main looper so its first work settles. It then gathers the visible texts from both
 * views and Compose semantics, prints them, and saves a drawing of the window. The next round
 * takes the activity that one started, and the walk stops when none was started.
 */
package com.fennofen.autopilot.driver.partner.rider

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.fennofen.autopilot.driver.partner.rider.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The README's start command (`mvn test -Dtest=StartApp`), not part of the test run: starts the app as the
 * launcher would (MainApplication, then SplashActivity), follows each activity it starts, prints each screen's
 * activity and texts, and writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // The build.dir system property chooses where the screens folder goes, falling back to
        // target when unset.
        val out = File(System.getProperty("build.dir", "target"), "screens").apply { mkdirs() }
        var intent: Intent? = Intent(MainApplication.context, SplashActivity::class.java)
        var screen = 1
        // The cap of five ends the walk even if activities keep starting one another.
        while (intent != null && screen <= 5) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            val texts = mutableListOf<String>()
            collectTexts(root, texts)
            println("Screen $screen: ${cls.simpleName}")
            texts.forEach { println("  $it") }
            val file = File(out, "$screen-${cls.simpleName}.png")
            file.outputStream().use { snapshot(root).compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (picture: ${file.absolutePath})")
            intent = shadowOf(activity).nextStartedActivity
            screen++
        }
    }

    private fun snapshot(root: View): Bitmap {
        // A window that has not been laid out has zero size, so the picture falls back to 1080 by
        // 1920.
        val width = root.width.takeIf { it > 0 } ?: 1080
        val height = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A hidden or gone view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        // A Compose host holds its text in semantics rather than TextViews, so its unmerged
        // semantics tree is walked too.
        if (view is ViewRootForTest) collectTexts(view.semanticsOwner.unmergedRootSemanticsNode, texts)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    private fun collectTexts(node: SemanticsNode, texts: MutableList<String>) {
        // Each node adds every text it holds and then visits its children in order, depth first.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach { collectTexts(it, texts) }
    }
}
