/*
 * Plays and practises one song from a list passed in the intent, showing its title and lyrics and
 * letting the user advance or mark the song as learned. inflateBinding reads the list and start
 * index before the binding exists, so that initView and the click handlers can index
 * videoList[position]. The paused flag and play-button icon follow MusicPlayer, which is stopped
 * and released on next, on back-out via onDestroy and on a second play tap. Learned state is
 * stored per song id in PrefsUtils, alongside a running count of learned songs.
 */
package com.midaza.shortvideo.greathit.activity

import android.media.MediaPlayer
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View

import com.telravik.tool.base.activity.AbstractActivity
import com.telravik.tool.utils.PrefsUtils
import com.midaza.shortvideo.greathit.R
import com.midaza.shortvideo.greathit.VideoBean
import com.midaza.shortvideo.greathit.databinding.ActivityPractiseBinding
import com.xm.ark.base.utils.toast.ToastUtils

import unnamed.MusicPlayer

class PractiseAct : AbstractActivity<ActivityPractiseBinding>() {

    private var videoList = ArrayList<VideoBean>()
    private var paused = false
    private var position = 0
    override fun inflateBinding(inflater: LayoutInflater): ActivityPractiseBinding {
        if (intent != null) {
            // This is an unchecked cast, so the extra must hold an ArrayList of VideoBean;
            // position falls back to 0 when absent.
            videoList = intent.getSerializableExtra("bean") as ArrayList<VideoBean>
            position = intent.getIntExtra("position",0)
        }
        return ActivityPractiseBinding.inflate(inflater)
    }

    override fun initData() {
        bindClickListeners()
    }

    override fun initView() {
        binding.lyricsText.movementMethod = ScrollingMovementMethod.getInstance()
        binding.titleText.text = videoList[position].title
        binding.lyricsText.text = videoList[position].songValue
        // The flag key is the prefix plus the song id, e.g. id 7 reads key_is_learn_song7, and it
        // chooses the button label and background.
        if (PrefsUtils.getBoolean("key_is_learn_song" + videoList[position].id,false)) {
            binding.learnButton.text = "已完成"
            binding.learnButton.setBackgroundResource(R.drawable.shape_e7d8ff_crn28)
        }else{
            binding.learnButton.text = "已学会"
            binding.learnButton.setBackgroundResource(R.drawable.shape_b284fc_crn28)
        }
    }

    fun bindClickListeners() {
        binding.playButton.setOnClickListener { onPlayPauseClick(it) }
        binding.nextButton.setOnClickListener { onNextClick(it) }
        binding.learnButton.setOnClickListener { onLearnedClick(it) }
        binding.backButton.setOnClickListener { onBackClick(it) }
    }

    /**
     * paused becomes true once playback is requested. The next tap stops and releases the player
     * and restores the pause icon.
     */
    private fun onPlayPauseClick(view: View) {
        if (paused) {
            paused = false
            binding.playButton.setImageResource(R.mipmap.img_cd_pause)
            MusicPlayer.stop()
            MusicPlayer.release()
        } else {
            paused = true
            binding.playButton.setImageResource(R.mipmap.img_cd_play)
            MusicPlayer.play(videoList[position].sourceUrl, ::onPlayerPrepared,true)
        }
    }

    private fun onNextClick(view: View) {
        // Advances only while a later entry exists. For example, with 5 songs, position 4 shows
        // the toast instead. Playback is stopped first so initView redraws the next song with the
        // player idle.
        if (position < videoList.size - 1){
            MusicPlayer.stop()
            MusicPlayer.release()
            paused = false
            position++
            binding.playButton.setImageResource(R.mipmap.img_cd_pause)
            initView()
        }else{
            ToastUtils.showSingleToast(this,"当前已是最大练习题数")
        }
    }

    /**
     * Passed to MusicPlayer.play as the prepared callback; it resets the icon and flag.
     */
    private fun onPlayerPrepared(player: MediaPlayer) {
        binding.playButton.setImageResource(R.mipmap.img_cd_pause)
        paused = false
        MusicPlayer.release()
    }

    private fun onLearnedClick(view: View) {
        // Each song is counted at most once. The counter rises only while the song's flag is
        // unset, then the flag is saved and the screen closes.
        if (PrefsUtils.getBoolean("key_is_learn_song" + videoList[position].id,false)){
            ToastUtils.showSingleToast(this,"您已学会该歌曲")
        }else{
            var greathit_practise_num = PrefsUtils.getInt("key_greathit_practise_answer_num", 0)
            greathit_practise_num++
            PrefsUtils.putInt("key_greathit_practise_answer_num",greathit_practise_num)
            PrefsUtils.putBoolean("key_is_learn_song" + videoList[position].id,true)
            finish()
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Stops and releases the player when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        MusicPlayer.stop()
        MusicPlayer.release()
    }
}
