/*
 * Between checks it idles Robolectric's main looper and sleeps 20 ms; the deadline is checked
 * first, so a cond still false at the end throws IllegalStateException.
 */
package network

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until cond holds; fails after ms. */
fun awaitTrue(ms: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "condition not met in $ms ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
