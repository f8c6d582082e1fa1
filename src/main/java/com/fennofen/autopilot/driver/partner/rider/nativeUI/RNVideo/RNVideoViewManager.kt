/*
 * Provides a React Native video view named "RNVideoView" backed by a media3 ExoPlayer.
 * createViewInstance builds a FrameLayout whose first child is a PlayerView holding a new player,
 * and wires its control buttons. The "videoUrl" prop later reaches that player through child index
 * 0, then loads, prepares and starts the URL. Dropping the view releases the player the same way.
 * That child order links all three steps: another view added before the PlayerView would break the
 * casts in setVideoUrl and onDropViewInstance.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeUI.RNVideo

import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class RNVideoViewManager(val reactContext: ReactApplicationContext) : SimpleViewManager<FrameLayout>() {

    override fun getName(): String {
        return "RNVideoView"
    }

    // Loads the video URL passed from React Native into the existing player
    @ReactProp(name = "videoUrl")
    fun setVideoUrl(view: FrameLayout, videoUrl: String) {
        // Get the PlayerView and its player from the view
        val playerView = view.getChildAt(0) as PlayerView
        // When no player is attached to the PlayerView, the URL is ignored.
        val player = playerView.player ?: return

        // Set the media item to play the new URL
        val mediaItem = MediaItem.fromUri(Uri.parse(videoUrl))
        // setMediaItem replaces whatever was loaded, so a changed prop switches playback to the
        // new URL from its start.
        player.setMediaItem(mediaItem)
        player.prepare()
        player.play()
    }

    override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout {
        val frameLayout = FrameLayout(reactContext)

        // Initialize the PlayerView
        val playerView = PlayerView(reactContext)
        frameLayout.addView(playerView)

        // Initialize ExoPlayer and set it in the PlayerView
        val player = ExoPlayer.Builder(reactContext).build()
        playerView.setPlayer(player)

        // Setup custom controls
        setupControls(playerView, player)

        return frameLayout
    }

    private fun setupControls(playerView: PlayerView, player: ExoPlayer) {

        playerView.findViewById<View>(com.fennofen.autopilot.driver.partner.rider.R.id.exo_rew_with_amount)?.setOnClickListener {
            // Positions are in milliseconds, so this jumps ten seconds back; for example, at 25000
            // it seeks to 15000.
            player.seekTo(player.currentPosition - 10000)
        }


        // Ten seconds forward; for example, at 25000 it seeks to 35000.
        playerView.findViewById<View>(com.fennofen.autopilot.driver.partner.rider.R.id.exo_ffwd_with_amount)?.setOnClickListener {
            player.seekTo(player.currentPosition + 10000)
        }

        // Hide next and previous buttons
        playerView.findViewById<View>(com.fennofen.autopilot.driver.partner.rider.R.id.exo_next)?.visibility = View.GONE
        playerView.findViewById<View>(com.fennofen.autopilot.driver.partner.rider.R.id.exo_prev)?.visibility = View.GONE

        // Hide the bottom bar
        playerView.findViewById<View>(com.fennofen.autopilot.driver.partner.rider.R.id.exo_bottom_bar)?.visibility = View.GONE
        // The activity is read once, when the view is created, and must be an AppCompatActivity;
        // the fullscreen listener keeps using this reference.
        val activity = reactContext.currentActivity as AppCompatActivity

        playerView.findViewById<View>(com.fennofen.autopilot.driver.partner.rider.R.id.exo_fullscreen)?.setOnClickListener {
            // Landscape returns to unspecified, so the system picks the orientation again; any
            // other request, portrait included, switches to landscape.
            when (activity.requestedOrientation) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
                else -> {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }

        // This listener replaces the button's own handling with a toggle on isPlaying. isPlaying
        // is false while buffering, so a tap then calls play rather than pause.
        playerView.findViewById<View>(com.fennofen.autopilot.driver.partner.rider.R.id.exo_play_pause)?.setOnClickListener {
            when {
                player.isPlaying -> {
                    player.pause()

                }
                else -> {
                    player.play()

                }
            }
        }
    }

    override fun onDropViewInstance(view: FrameLayout) {
        // Release the player when the view is removed
        val playerView = view.getChildAt(0) as PlayerView
        // A released player frees its resources and cannot play again. It is released before the
        // base drop handling runs.
        playerView.player?.release()
        super.onDropViewInstance(view)
    }


}
