/*
 * Hides the progress bar it was given once a drawable request finishes, on failure as well as on
 * success. Because both callbacks return false, Glide still updates the target itself, showing the
 * image or the error placeholder.
 */
package com.zenlenix.hcs.chat.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class StaticImageLoadListener(private val bar: ProgressBar) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        bar.visibility = View.GONE

        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        bar.visibility = View.GONE

        return false
    }
}
