/*
 * Robolectric tests for PractiseAdapter, SongGuessingPageAdapter and SpaceItemDecoration. host
 * puts an adapter into a RecyclerView with a vertical LinearLayoutManager inside a bare activity,
 * then measures and lays it out at 480 by 4000 pixels, so every row is bound before the asserts.
 * Values written through PrefsUtils before host decide what the rows show. Answers records
 * listener calls as "right n" or "wrong n", so the order and number of reports can be compared as
 * a list.
 */
package com.midaza.shortvideo.greathit

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.midaza.shortvideo.greathit.PractiseActTest.Companion.song
import com.midaza.shortvideo.greathit.activity.PractiseAct
import com.midaza.shortvideo.greathit.adapter.PractiseAdapter
import com.midaza.shortvideo.greathit.adapter.SongGuessingPageAdapter
import com.telravik.tool.utils.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.AppTest

class AdaptersTest : AppTest() {

    /**
     * The activity is lazy, so it is built on first use inside a test rather than when the test
     * class is instantiated.
     */
    private val activity = lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun <T : RecyclerView.Adapter<*>> host(adapter: T, decoration: RecyclerView.ItemDecoration? = null) =
        RecyclerView(activity.value).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            decoration?.let { addItemDecoration(it) }
            activity.value.setContentView(this)
            // The exact 4000 pixel height leaves room for every row of these short lists, so none
            // is left unbound.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 4000)
        }

    /**
     * The !! fails the test if no view holder exists for that position, that is, if the row was
     * not laid out.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * createdFromResId is Robolectric's record of the resource a drawable was inflated from, which
     * lets a background be compared with a drawable id.
     */
    private fun View.backgroundRes(id: Int) = shadowOf(findViewById<View>(id).background).createdFromResId

    private class Answers : SongGuessingPageAdapter.AnswerListener {
        val calls = mutableListOf<String>()
        override fun onRightAnswer(position: Int) { calls += "right $position" }
        override fun onWrongAnswer(position: Int) { calls += "wrong $position" }
    }

    @Test
    fun practiseRowsShowNumberTitleAndStateAndOpenThePractice() {
        // The key ends in the song id, so only song "2" counts as learned. Row 0 therefore shows
        // the unfinished text and background, and row 1 the finished ones.
        PrefsUtils.putBoolean("key_is_learn_song2", true)
        val songs = listOf(song("1", "小星星"), song("2", "两只老虎"))
        val list = host(PractiseAdapter().apply { appendItems(songs) })

        assertEquals("1", list.row(0).text(R.id.tv_num))
        assertEquals("小星星", list.row(0).text(R.id.tv_title))
        assertEquals("去完成", list.row(0).text(R.id.tv_go_next))
        assertEquals(R.drawable.shape_b284fc_crn18, list.row(0).backgroundRes(R.id.tv_go_next))
        assertEquals("已完成", list.row(1).text(R.id.tv_go_next))
        assertEquals(R.drawable.shape_e7d8ff_crn18, list.row(1).backgroundRes(R.id.tv_go_next))

        // A click on a row's button starts PractiseAct with that row's position and the whole list
        // as a serializable extra.
        list.row(1).findViewById<View>(R.id.tv_go_next).performClick()
        val intent = shadowOf(activity.value).nextStartedActivity
        assertEquals(PractiseAct::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("position", -1))
        assertEquals(listOf("1", "2"), (intent.getSerializableExtra("bean") as List<*>).map { (it as VideoBean).id })
    }

    @Test
    fun guessingRowsShowBothOptionsAndTheCounters() {
        // With 9 answered stored, the question number shown is 10, one past the stored count.
        PrefsUtils.putInt("key_greathit_answer_right_num", 5)
        PrefsUtils.putInt("key_greathit_answer_num", 9)
        val list = host(SongGuessingPageAdapter().apply {
            // Options are split on a comma or a semicolon. The single option in song "3" has
            // neither, and the first answer text stays empty.
            addItems(listOf(song("1", "a", "晴天,雨天"), song("2", "b", "七里香;稻香"), song("3", "c", "只有一个")))
        })

        assertEquals(listOf("晴天", "雨天"), listOf(list.row(0).text(R.id.tv_answer_first), list.row(0).text(R.id.tv_answer_second)))
        assertEquals(listOf("七里香", "稻香"), listOf(list.row(1).text(R.id.tv_answer_first), list.row(1).text(R.id.tv_answer_second)))
        assertEquals("", list.row(2).text(R.id.tv_answer_first))
        assertEquals("猜对数:5", list.row(0).text(R.id.tv_right_num))
        assertEquals("10", list.row(0).text(R.id.tv_question_num))
    }

    @Test
    fun anAnswerIsMarkedColouredAndReportedOnce() {
        val answers = Answers()
        val adapter = SongGuessingPageAdapter().apply {
            // In both songs the answer equals the first option, so a tap on the first option is
            // right and a tap on the second is wrong.
            addItems(listOf(song("1", "a", "晴天,雨天", "晴天"), song("2", "b", "七里香,稻香", "七里香")))
            setListener(answers)
        }
        val list = host(adapter)

        // A right answer sets answered to 1, colours the option and shows its tick. Row 1 keeps
        // answered 0 below because its tap came within a second of this one.
        list.row(0).findViewById<View>(R.id.tv_answer_first).performClick()
        assertEquals(1, adapter.getItem(0).answered)
        assertEquals(R.drawable.shape_bg_item_right, list.row(0).backgroundRes(R.id.tv_answer_first))
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.iv_correct_first).visibility)
        list.row(0).findViewById<View>(R.id.tv_answer_second).performClick()
        list.row(1).findViewById<View>(R.id.tv_answer_second).performClick()
        assertEquals("a tap on an answered row, or within a second, does nothing", listOf("right 0"), answers.calls)
        assertEquals(0, adapter.getItem(1).answered)

        // Waiting a full second lets the next tap past the one-second gate, and it is reported as
        // wrong for position 1.
        Thread.sleep(1000)
        list.row(1).findViewById<View>(R.id.tv_answer_second).performClick()
        assertEquals(listOf("right 0", "wrong 1"), answers.calls)
        assertEquals(R.drawable.shape_bg_item_wrong, list.row(1).backgroundRes(R.id.tv_answer_second))
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.iv_correct_second).visibility)
    }

    @Test
    fun atOneHundredAnsweredItToastsAndTellsNoListener() {
        // A stored count of 100 is the limit: a tap only toasts, and no listener call is made.
        PrefsUtils.putInt("key_greathit_answer_num", 100)
        val answers = Answers()
        val list = host(SongGuessingPageAdapter().apply {
            addItems(listOf(song("1", "a", "晴天,雨天", "晴天")))
            setListener(answers)
        })

        list.row(0).findViewById<View>(R.id.tv_answer_first).performClick()
        assertEquals("题目已答完", latestToast())
        assertEquals(emptyList<String>(), answers.calls)
    }

    @Test
    fun theCdImageStartsAndStopsTheSong() {
        val item = song("1", "a", "晴天,雨天")
        // Registers a duration of 1000 ms and a preparation delay of 0 for the song's URL.
        // Robolectric's ShadowMediaPlayer needs this before it accepts that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.sourceUrl), ShadowMediaPlayer.MediaInfo(1000, 0))
        val list = host(SongGuessingPageAdapter().apply { addItems(listOf(item)) })
        val cd = list.row(0).findViewById<ImageView>(R.id.iv_cd_img)

        // The first click sets isPlay and the playing image; the second clears isPlay and shows
        // the pause image.
        cd.performClick()
        assertTrue(item.isPlay)
        assertEquals(R.mipmap.img_cd_play, shadowOf(cd.drawable).createdFromResId)
        cd.performClick()
        assertEquals(false, item.isPlay)
        assertEquals(R.mipmap.img_cd_pause, shadowOf(cd.drawable).createdFromResId)
    }

    @Test
    fun spaceGoesBelowEveryItemAndAboveTheFirstOnly() {
        val list = host(PractiseAdapter().apply { appendItems(listOf(song("1", "a"), song("2", "b"))) }, SpaceItemDecoration())
        // The expected space is 20 dp in pixels, rounded by adding 0.5 before truncating. For
        // example, density 1.5 gives 20 × 1.5 + 0.5 = 30.5, which becomes 30.
        val space = (20 * android.content.res.Resources.getSystem().displayMetrics.density + 0.5f).toInt()
        val first = Rect().also { list.getDecoratedBoundsWithMargins(list.row(0), it) }
        val second = Rect().also { list.getDecoratedBoundsWithMargins(list.row(1), it) }

        // getDecoratedBoundsWithMargins includes decoration insets, so its distance to the row's
        // own edges is the offset. Only position 0 gets a top offset, and both rows get a bottom
        // one.
        assertEquals(space, list.row(0).top - first.top)
        assertEquals(space, first.bottom - list.row(0).bottom)
        assertEquals(0, list.row(1).top - second.top)
        assertEquals(space, second.bottom - list.row(1).bottom)
    }
}
