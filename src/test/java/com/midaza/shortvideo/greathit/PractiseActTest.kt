/*
 * Robolectric tests for PractiseAct, which is started with the song list as "bean" and an index as
 * "position". Before each test, media info is registered for every song URL so the shadow player
 * can play them. currentPlayer reads MusicPlayer's private player field by reflection, so playback
 * is checked through that single shared player. awaitMain is used where the outcome follows
 * asynchronous preparation or the end of a song.
 */
package com.midaza.shortvideo.greathit

import android.content.Intent
import android.media.MediaPlayer
import com.midaza.shortvideo.greathit.activity.PractiseAct
import com.telravik.tool.utils.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.AppTest
import unnamed.MusicPlayer

class PractiseActTest : AppTest() {

    private val songs = arrayListOf(song("1", "小星星"), song("2", "两只老虎"))

    @Before
    fun registerSongs() {
        // A 1000 ms duration with no preparation delay lets each song prepare at once and reach
        // its end after a second of playback.
        songs.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.sourceUrl), ShadowMediaPlayer.MediaInfo(1000, 0)) }
    }

    private fun start(position: Int) = Robolectric.buildActivity(
        PractiseAct::class.java,
        Intent().putExtra("bean", songs).putExtra("position", position)
    ).setup()

    private fun playButtonImage(activity: PractiseAct) = shadowOf(activity.binding.playButton.drawable).createdFromResId

    /**
     * The field is read by reflection because MusicPlayer keeps it private; a null result means no
     * player is held.
     */
    private fun currentPlayer(): MediaPlayer? =
        MusicPlayer::class.java.getDeclaredField("player").apply { isAccessible = true }.get(MusicPlayer) as MediaPlayer?

    @Test
    fun showsTheSongAndPlayPlaysItAndASecondTapStops() {
        val activity = start(1).get()
        assertEquals("两只老虎", activity.binding.titleText.text.toString())
        assertEquals("两只老虎的歌词", activity.binding.lyricsText.text.toString())
        // Song "2" has no learned flag in this test, so the button shows its not-yet-learned text.
        assertEquals("已学会", activity.binding.learnButton.text.toString())

        activity.binding.playButton.performClick()
        assertEquals(R.mipmap.img_cd_play, playButtonImage(activity))
        awaitMain { currentPlayer()?.isPlaying == true }
        // The second tap switches the image back and makes MusicPlayer drop its player, leaving
        // the field null.
        activity.binding.playButton.performClick()
        assertEquals(R.mipmap.img_cd_pause, playButtonImage(activity))
        assertNull(currentPlayer())
    }

    @Test
    fun theEndOfTheSongResetsThePlayButton() {
        val activity = start(0).get()
        activity.binding.playButton.performClick()
        // When the song reaches its end, the button returns to the pause image and the player is
        // released, so the field reads null.
        awaitMain { playButtonImage(activity) == R.mipmap.img_cd_pause }
        assertNull(currentPlayer())
    }

    @Test
    fun nextMovesOnUntilTheLastSong() {
        val activity = start(0).get()
        // From position 0, next moves to position 1 without a toast. At the last position, next
        // keeps the title and only toasts.
        activity.binding.nextButton.performClick()
        assertEquals("两只老虎", activity.binding.titleText.text.toString())
        assertNull(latestToast())

        activity.binding.nextButton.performClick()
        assertEquals("两只老虎", activity.binding.titleText.text.toString())
        assertEquals("当前已是最大练习题数", latestToast())
    }

    @Test
    fun learnedCountsOnceAndClosesThenOnlyToasts() {
        val first = start(0).get()
        // Marking a song learned raises the practise counter once, stores the flag keyed by song
        // id "1" and finishes. A restart then shows the finished text, and a further tap only
        // toasts without counting or closing.
        first.binding.learnButton.performClick()
        assertEquals(1, PrefsUtils.getInt("key_greathit_practise_answer_num", 0))
        assertTrue(PrefsUtils.getBoolean("key_is_learn_song1", false))
        assertTrue(first.isFinishing)

        val again = start(0).get()
        assertEquals("已完成", again.binding.learnButton.text.toString())
        again.binding.learnButton.performClick()
        assertEquals("您已学会该歌曲", latestToast())
        assertEquals(1, PrefsUtils.getInt("key_greathit_practise_answer_num", 0))
        assertFalse(again.isFinishing)
    }

    @Test
    fun backClosesAndLeavingStopsPlayback() {
        val controller = start(0)
        controller.get().binding.playButton.performClick()
        assertNotNull(currentPlayer())
        controller.get().binding.backButton.performClick()
        assertTrue(controller.get().isFinishing)

        // The player is gone only after the activity has been paused, stopped and destroyed, so
        // the lifecycle is driven all the way.
        controller.pause().stop().destroy()
        assertNull(currentPlayer())
    }

    companion object {
        /**
         * Builds a VideoBean whose lyrics are the title plus a fixed suffix and whose URL ends in
         * the id, so each song has its own registered data source. Options and answer default to
         * empty.
         */
        fun song(id: String, title: String, options: String = "", answer: String = "") = VideoBean().apply {
            setId(id)
            setTitle(title)
            songValue = "${title}的歌词"
            sourceUrl = "https://songs.example/$id.mp3"
            setOptions(options)
            setAnswer(answer)
        }
    }
}
