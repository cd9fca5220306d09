/*
 * Displays one exercise from values passed in the launching intent: the "title" and "desc" strings
 * go straight into text views, and the "img" string is loaded into an image view through a Coil
 * loader set up with a GIF-capable decoder. The back arrow is handled by BackClickListener given
 * this activity.
 */
package com.renvatia.ennui

import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.main.ui.BackClickListener
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest

class ExerciseActivity: AppCompatActivity() {

    companion object {
        const val defaultCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise)
        val imageLoader = ImageLoader.Builder(this)
            .componentRegistry {
                // ImageDecoderDecoder uses the platform ImageDecoder, which exists from API 28
                // (P); older devices fall back to Coil's GifDecoder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder(this@ExerciseActivity))
                } else {
                    add(GifDecoder())
                }
            }
            .build()

        // Any extra the launcher did not put comes back as null.
        val title = intent.getStringExtra("title")
        val desc = intent.getStringExtra("desc")
        val img = intent.getStringExtra("img")

        findViewById<TextView>(R.id.exercise_title).text = title
        findViewById<TextView>(R.id.exercise_tv_desc).text = desc

        findViewById<ImageView>(R.id.exercise_back).setOnClickListener(BackClickListener(this))

        val imageView = findViewById<ImageView>(R.id.exercise_iv)
        val param = ImageRequest.Builder(imageView.context)
            .data(img)
            .target(imageView)
            .build()
        // enqueue loads in the background and sets the result on imageView when done, so onCreate
        // returns before the image appears.
        imageLoader.enqueue(param)
    }
}
