/*
 * Full-screen image viewer that reads url and type from the launching intent, shows a progress bar
 * and loads the image through ImageLoader with a listener that hides the bar when loading ends.
 * Types containing gif use the GIF listener, and everything else uses the drawable listener.
 */
package com.zenlenix.hcs.chat.utils

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.util.ImageLoader
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale

class PhotoViewerActivity : AppCompatActivity() {
    @JvmField
    val viewCache = mutableMapOf<Int, View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_viewer)
        findViewById<View>(R.id.ibBack).setOnClickListener { view -> finish() }

        val imageUrl = intent.getStringExtra("url")
        val type = intent.getStringExtra("type")

        val imageView = findViewById<View>(R.id.main_image_view) as ImageView
        val progressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        progressBar.visibility = View.VISIBLE

        // The match ignores case, so a type like image/GIF takes the GIF path, while a missing
        // type falls through to the static path.
        if (type?.lowercase(Locale.getDefault())?.contains("gif") == true) {

            ImageLoader.loadImage(this, imageUrl!!, imageView, null, GifLoadListener(progressBar))
        } else {

            ImageLoader.loadImageWithListener(
                this,
                imageUrl!!,
                imageView,
                null,
                StaticImageLoadListener(progressBar)
            )
        }

    }
}
