/*
 * Glide listener for GIF requests that hides the given progress bar when loading ends, whether the
 * load fails or succeeds. Both callbacks return false, so Glide still does its normal handling: it
 * sets the resource on the target or shows the error placeholder.
 */
package com.zenlenix.hcs.chat.utils

import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GifLoadListener(private val bar: ProgressBar) : RequestListener<GifDrawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<GifDrawable>,
        isFirstResource: Boolean
    ): Boolean {
        bar.visibility = View.GONE

        return false
    }

    override fun onResourceReady(
        resource: GifDrawable?,
        model: Any?,
        target: Target<GifDrawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {

        bar.visibility = View.GONE

        return false
    }
}
