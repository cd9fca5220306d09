/*
 * Shows a two-choice song quiz, one question per row: the row splits the item's options string
 * into two answer buttons and plays the item's sourceUrl through MusicPlayer when the CD image is
 * tapped. Answer and playback state live on each VideoBean in the fields answered and isPlay, so a
 * rebound row redraws the earlier choice. The right-answer and answered counters shown in each row
 * are read from preferences at bind time, and this adapter never writes them. A chosen answer is
 * reported to the AnswerListener only while the stored answered count is below 100. One
 * lastClickTime is shared by both buttons of every row.
 */
package com.midaza.shortvideo.greathit.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telravik.tool.utils.PrefsUtils
import com.midaza.shortvideo.greathit.R
import com.midaza.shortvideo.greathit.VideoBean
import com.xm.ark.base.utils.toast.ToastUtils
import unnamed.MusicPlayer

class SongGuessingPageAdapter : RecyclerView.Adapter<SongGuessingPageAdapter.viewHolder>() {

    private val items = ArrayList<VideoBean>()
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the backing list itself, not a copy, so a caller that changes it alters what the
     * adapter shows without any change notification.
     */
    fun getItemList(): List<VideoBean> {
        return items
    }

    /**
     * Appends only, starting the notified range at the old size, so positions already bound and
     * captured by click listeners keep pointing at the same items.
     */
    fun addItems(list: List<VideoBean>) {
        val len = items.size
        items.addAll(list)
        notifyItemRangeInserted(len, list.size)
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    fun getItem(position: Int): VideoBean {
        return items[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.song_guessing_page_item, parent, false)
        return viewHolder(view)
    }

    /**
     * Stays null until setListener is called; until then answers are still marked on screen, but
     * nothing is reported.
     */
    private var listener: AnswerListener? = null

    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        val options = items[position].options
        // Splits on either comma or semicolon, and only the first two parts are used; for example,
        // "A;B,C" gives [A, B, C]. With fewer than two parts the buttons keep whatever text the
        // recycled view last held.
        val option = options.split(",", ";")
        if (option.size >= 2) {
            holder.firstAnswerView.text = option[0]
            holder.secondAnswerView.text = option[1]
        }
        holder.cdImage.setImageResource(R.mipmap.img_cd_pause)
        holder.rightNumView.text = "猜对数:" + PrefsUtils.getInt("key_greathit_answer_right_num", 0)
        // Shows the next question number: with 4 stored answers the row displays "5".
        holder.questionNumView.text =
            (PrefsUtils.getInt("key_greathit_answer_num", 0) + 1).toString()
        // answered is 1 for the first option, 2 for the second, and 0 when unanswered. Rebinding
        // redraws the choice by comparing the shown text with the item's answer.
        if (items[position].answered == 1) {
            holder.firstAnswerView.setTextColor(Color.parseColor("#ffffff"))
            if (holder.firstAnswerView.text.equals(items[position].answer)) {
                holder.firstAnswerView.setBackgroundResource(R.drawable.shape_bg_item_right)
                holder.firstCorrectIcon.visibility = View.VISIBLE
            } else {
                holder.firstCorrectIcon.visibility = View.GONE
                holder.firstAnswerView.setBackgroundResource(R.drawable.shape_bg_item_wrong)
            }
            holder.secondCorrectIcon.visibility = View.GONE
            holder.secondAnswerView.setTextColor(Color.parseColor("#333333"))
            holder.secondAnswerView.setBackgroundResource(R.drawable.shape_bg_item_normal)
        } else if (items[position].answered == 2) {
            holder.secondAnswerView.setTextColor(Color.parseColor("#ffffff"))
            if (holder.secondAnswerView.text.equals(items[position].answer)) {
                holder.secondAnswerView.setBackgroundResource(R.drawable.shape_bg_item_right)
                holder.secondCorrectIcon.visibility = View.VISIBLE
            } else {
                holder.secondCorrectIcon.visibility = View.GONE
                holder.secondAnswerView.setBackgroundResource(R.drawable.shape_bg_item_wrong)
            }
            holder.firstCorrectIcon.visibility = View.GONE
            holder.firstAnswerView.setTextColor(Color.parseColor("#333333"))
            holder.firstAnswerView.setBackgroundResource(R.drawable.shape_bg_item_normal)
        } else {
            holder.firstAnswerView.setTextColor(Color.parseColor("#333333"))
            holder.secondAnswerView.setTextColor(Color.parseColor("#333333"))
            holder.firstCorrectIcon.visibility = View.GONE
            holder.secondCorrectIcon.visibility = View.GONE
            holder.firstAnswerView.setBackgroundResource(R.drawable.shape_bg_item_normal)
            holder.secondAnswerView.setBackgroundResource(R.drawable.shape_bg_item_normal)
        }
        // Toggles playback for this item. The first tap marks isPlay and starts the audio, and the
        // completion callback resets the icon and the flag and releases the player. A tap while
        // isPlay is true stops the player instead.
        holder.cdImage.setOnClickListener {
            if (!items[position].isPlay) {
                holder.cdImage.setImageResource(R.mipmap.img_cd_play)
                items[position].isPlay = true
                MusicPlayer.play(items[position].sourceUrl, {
                    holder.cdImage.setImageResource(R.mipmap.img_cd_pause)
                    items[position].isPlay = false
                    MusicPlayer.release()
                }, true)
            } else {
                MusicPlayer.stop()
                holder.cdImage.setImageResource(R.mipmap.img_cd_pause)
                items[position].isPlay = false
            }
        }
        holder.firstAnswerView.setOnClickListener {
            // The throttle applies across the whole adapter. A tap at 800 ms after an accepted
            // answer on any row is ignored, and lastClickTime only moves when an answer is
            // actually accepted.
            if (System.currentTimeMillis() - lastClickTime >= 1000) {
                // An item can be answered only once; later taps on either button do nothing.
                if (items[position].answered == 0) {
                    lastClickTime = System.currentTimeMillis()
                    // At 100 or more answers a toast is shown, but the choice is still marked and
                    // coloured; only the listener callbacks below are skipped.
                    if (PrefsUtils.getInt("key_greathit_answer_num", 0) >= 100) {
                        ToastUtils.showSingleToast(holder.itemView.context, "题目已答完")
                    }
                    // Recorded before the views change so that a later rebind redraws this same
                    // choice.
                    items[position].answered = 1
                    holder.firstAnswerView.setTextColor(Color.parseColor("#ffffff"))
                    if (holder.firstAnswerView.text.equals(items[position].answer)) {
                        holder.firstAnswerView.setBackgroundResource(R.drawable.shape_bg_item_right)
                        holder.firstCorrectIcon.visibility = View.VISIBLE
                        // The count is read from preferences again here, so any change made after
                        // bind is respected.
                        if (PrefsUtils.getInt("key_greathit_answer_num", 0) < 100) {
                            listener?.onRightAnswer(position)
                        }
                    } else {
                        holder.firstCorrectIcon.visibility = View.GONE
                        holder.firstAnswerView.setBackgroundResource(R.drawable.shape_bg_item_wrong)
                        if (PrefsUtils.getInt("key_greathit_answer_num", 0) < 100) {
                            listener?.onWrongAnswer(position)
                        }
                    }
                    holder.secondCorrectIcon.visibility = View.GONE
                    holder.secondAnswerView.setBackgroundResource(R.drawable.shape_bg_item_normal)
                }
            }
        }
        // Mirrors the first button, recording answered as 2 and resetting the first button's icon
        // and background instead.
        holder.secondAnswerView.setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime >= 1000) {
                if (items[position].answered == 0) {
                    lastClickTime = System.currentTimeMillis()
                    if (PrefsUtils.getInt("key_greathit_answer_num", 0) >= 100) {
                        ToastUtils.showSingleToast(holder.itemView.context, "题目已答完")
                    }
                    items[position].answered = 2
                    holder.secondAnswerView.setTextColor(Color.parseColor("#ffffff"))
                    if (holder.secondAnswerView.text.equals(items[position].answer)) {
                        holder.secondAnswerView.setBackgroundResource(R.drawable.shape_bg_item_right)
                        holder.secondCorrectIcon.visibility = View.VISIBLE
                        if (PrefsUtils.getInt("key_greathit_answer_num", 0) < 100) {
                            listener?.onRightAnswer(position)
                        }
                    } else {
                        holder.secondCorrectIcon.visibility = View.GONE
                        holder.secondAnswerView.setBackgroundResource(R.drawable.shape_bg_item_wrong)
                        if (PrefsUtils.getInt("key_greathit_answer_num", 0) < 100) {
                            listener?.onWrongAnswer(position)
                        }
                    }
                    holder.firstCorrectIcon.visibility = View.GONE
                    holder.firstAnswerView.setBackgroundResource(R.drawable.shape_bg_item_normal)
                }
            }
        }
    }

    // Accepts at most one answer click per second
    private var lastClickTime: Long = 0

    /**
     * Receives the adapter position captured when the row was bound, and at most one callback for
     * each answered item.
     */
    interface AnswerListener {
        fun onRightAnswer(position: Int)
        fun onWrongAnswer(position: Int)
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setListener(answerListener: AnswerListener) {
        listener = answerListener
    }

    /**
     * Every id must exist in song_guessing_page_item; otherwise findViewById returns null, and
     * assigning it to these non-null properties throws when the holder is created.
     */
    inner class viewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val firstAnswerView: TextView = view.findViewById(R.id.tv_answer_first)
        val secondAnswerView: TextView = view.findViewById(R.id.tv_answer_second)
        val questionNumView: TextView = view.findViewById(R.id.tv_question_num)
        val rightNumView: TextView = view.findViewById(R.id.tv_right_num)
        val firstCorrectIcon: ImageView = view.findViewById(R.id.iv_correct_first)
        val secondCorrectIcon: ImageView = view.findViewById(R.id.iv_correct_second)
        val cdImage: ImageView = view.findViewById(R.id.iv_cd_img)
    }
}
