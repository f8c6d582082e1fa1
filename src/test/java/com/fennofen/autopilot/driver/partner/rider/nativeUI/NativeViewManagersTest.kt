/*
 * Builds the app's React host inside a started MainActivity and creates views from its view
 * managers with a ThemedReactContext that pairs the React context with that activity.
 * CameraViewManager's width prop is checked on a frame attached to a parent that lays out nothing.
 * Robolectric's choreographer is paused there, so layout passes follow the looper clock.
 * RNVideoViewManager's view is checked for the media item it loads from the url prop and for how
 * its PlayerView controls move the ExoPlayer and the activity's orientation.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeUI

import android.content.pm.ActivityInfo.*
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import androidx.camera.view.PreviewView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.R
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.fennofen.autopilot.driver.partner.rider.nativeUI.RNVideo.RNVideoViewManager
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeViewManagersTest {

    // The camera preview binds the front camera once CameraX is ready; this host has no camera, so
    // the main looper is not run here.
    @Test
    fun cameraAndVideoViewsAreMadeAndTheVideoPlaysItsUrlPropAndItsControlsAct() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = app.reactNativeHost.reactInstanceManager
        val themed = ThemedReactContext(host.currentReactContext as ReactApplicationContext, activity)
        val cameras = host.viewManagers.filterIsInstance<CameraViewManager>().single()
        // The width prop sizes the frame while it is on screen, and no longer once it is taken off.
        ShadowChoreographer.setPaused(true) // frames come as the clock moves, not all at once
        val frame = FrameLayout(activity)
        // A parent that places no children itself, as React Native's views do
        val content = object : ViewGroup(activity) { override fun onLayout(c: Boolean, l: Int, t: Int, r: Int, b: Int) {} }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(content)
        cameras.setWidth(frame, 50)
        content.addView(frame)
        // Advances the main looper clock by 200 ms, letting the paused choreographer deliver the
        // frames due in that time.
        fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        frames()
        // A width of 50 gives half the parent's width, so the prop is read as a percentage of the
        // parent.
        assertEquals(content.width / 2, frame.width)
        content.removeView(frame)
        frames()
        // Once detached, a layout 1 pixel wide holds, so the prop no longer resizes the frame.
        frame.layout(0, 0, 1, 1)
        frames()
        assertEquals(1, frame.width)
        val camera = cameras.createView(themed)
        assertEquals("camera", (camera.getChildAt(0) as PreviewView).tag)

        val video = host.viewManagers.filterIsInstance<RNVideoViewManager>().single()
        val view = video.createView(themed)
        val playerView = view.getChildAt(0) as PlayerView
        val player = playerView.player as ExoPlayer
        val url = Uri.fromFile(File(app.cacheDir, "clip.mp4")).toString()
        video.setVideoUrl(view, url)
        // The url prop becomes the player's current media item, and playback is asked to start.
        assertEquals(Uri.parse(url), player.currentMediaItem!!.localConfiguration!!.uri)
        assertTrue(player.playWhenReady)

        fun click(id: Int) = playerView.findViewById<View>(id).performClick()
        listOf(R.id.exo_ffwd_with_amount, R.id.exo_ffwd_with_amount, R.id.exo_rew_with_amount).forEach(::click)
        // From position 0, two forward skips and one back skip leave the player at 10000 ms.
        assertEquals(10000L, player.currentPosition)
        val orientations = List(2) { click(R.id.exo_fullscreen); activity.requestedOrientation }
        // The fullscreen button toggles: first landscape, then back to unspecified.
        assertEquals(listOf(SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_UNSPECIFIED), orientations)
        // Drops the view as React Native does when it is unmounted.
        video.onDropViewInstance(view)
    }
}
