/*
 * Plays the new_trip raw resource on a loop and keeps the current MediaPlayer in player. playSound
 * launches on the main dispatcher and, under the mutex, stops and releases any earlier player
 * before it creates a new one, so overlapping calls run one after another. Errors are written as
 * breadcrumbs and never thrown.
 */
package app.files

import android.content.Context
import android.media.MediaPlayer
import app.log.Traces
import com.fennofen.autopilot.driver.partner.rider.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SoundPlayer {
    private var player: MediaPlayer? = null
    private val mutex = Mutex()

    fun playSound(context: Context) {
        CoroutineScope(Dispatchers.Main).launch {
            mutex.withLock {
                try {
                    stopSound()
                    // MediaPlayer.create returns null when it fails, so the let block is then
                    // skipped.
                    player = MediaPlayer.create(context, R.raw.new_trip)

                    player?.let{
                        if (!it.isPlaying) {
                            it.isLooping = true
                            it.start()
                        }
                    }

                } catch (e: Exception) {
                    Traces.addBreadcrumb("Media Player : playSound : " + e)
                }
            }

        }
    }



    fun stopSound() {
        try {
            // With no player, the !! throws and only a breadcrumb is written; player ends up null
            // either way.
            val mediaPlayer = player!!
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            // Released also when not playing, such as after a failed start
            mediaPlayer.release()
        } catch (error: Exception) {
            Traces.addBreadcrumb("Media Player : stopSound : - $error")
        }
        player = null
    }
}
