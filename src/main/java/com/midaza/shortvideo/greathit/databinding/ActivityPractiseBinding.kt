/*
 * Finds the practice screen's six views once, when the binding is built from an inflated root. The
 * constructor is private, so inflate is the only way to build one. If an id is missing from the
 * layout, the non-null property throws NullPointerException during construction.
 */
package com.midaza.shortvideo.greathit.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.midaza.shortvideo.greathit.R

/**
 * View binding of layout activity_practise.
 */
class ActivityPractiseBinding private constructor(private val rootView: View) : ViewBinding {
    val titleText: TextView = rootView.findViewById(R.id.title_text)
    val lyricsText: TextView = rootView.findViewById(R.id.lyrics_text)
    val playButton: ImageView = rootView.findViewById(R.id.play_button)
    val nextButton: TextView = rootView.findViewById(R.id.next_button)
    val learnButton: TextView = rootView.findViewById(R.id.learn_button)
    val backButton: ImageView = rootView.findViewById(R.id.back_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPractiseBinding =
            ActivityPractiseBinding(inflater.inflate(R.layout.activity_practise, null, false))
    }
}
