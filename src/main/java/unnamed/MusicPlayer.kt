/*
 * Keeps at most one MediaPlayer in player. play releases the previous player before creating the
 * next one. release nulls the field, so a later stop or release does nothing. A failed
 * setDataSource or synchronous prepare is logged, and the new player is released.
 */
package unnamed

import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

/**
 * Plays one song at a time over a single MediaPlayer.
 */
object MusicPlayer {

    private var player: MediaPlayer? = null

    /**
     * Starts [url] in place of whatever plays now; [onComplete] gets the player when the song ends.
     * With [async] the song is prepared in the background, else before this returns.
     */
    fun play(url: String?, onComplete: (MediaPlayer) -> Unit, async: Boolean) {
        release()
        val mediaPlayer = MediaPlayer()
        // The player is stored before setDataSource so that release in the catch frees this same
        // player and clears the field.
        player = mediaPlayer
        try {
            mediaPlayer.setDataSource(url)
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.setOnCompletionListener { onComplete(it) }
            if (async) {
                mediaPlayer.prepareAsync()
            } else {
                mediaPlayer.prepare()
                mediaPlayer.start()
            }
        } catch (e: IOException) {
            Log.w("MusicPlayer", "cannot play $url", e)
            release()
        }
    }

    fun stop() {
        // stop keeps the player in the field; only release drops it.
        player?.let { if (it.isPlaying) it.stop() }
    }

    fun release() {
        player?.release()
        player = null
    }
}
