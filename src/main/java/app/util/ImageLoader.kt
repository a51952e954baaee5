/*
 * Loads images from a URL into an ImageView through Glide. Every method builds the same options:
 * no animation, disk caching of all variants, and the given placeholder. Each then picks one of
 * two request chains based on an optional argument. loadImage and loadImageWithThumbnail decode
 * the result as a GIF. loadImageWithListener uses Glide's default decoding.
 */
package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.gif.GifDrawable

object ImageLoader {

    /**
     * The listener is passed to listener() only when it is non-null. Otherwise the same chain runs without
     * that call.
     */
    fun loadImage(context: Context, url: String, imageView: ImageView ,placeHolder: Drawable?, listener: RequestListener<GifDrawable>?) {
        // Each call builds fresh options with DiskCacheStrategy.ALL. The placeholder is passed
        // through even when it is null.
        val requestOptions = RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(placeHolder)


        if (listener != null)
            // Glide.with(context) ties the request to the lifecycle of that context.
            com.bumptech.glide.Glide.with(context)
                .asGif()
                .load(url)
                .apply(requestOptions)
                .listener(listener)
                .into(imageView)
        else
            com.bumptech.glide.Glide.with(context)
                .asGif()
                .load(url)
                .apply(requestOptions)
                .into(imageView)
    }
    /**
     * A non-empty thumbnailUrl is loaded alongside the main URL and shown until the full image is
     * ready.
     */
    fun loadImageWithThumbnail(
        context: Context,
        url: String,
        imageView: ImageView,
        thumbnailUrl: String?,
        placeHolder: Drawable?
    ) {
        val requestOptions = RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(placeHolder)

        // A null thumbnailUrl and an empty one are treated alike, and both skip the thumbnail
        // request.
        if (thumbnailUrl != null && thumbnailUrl != "")
            // The nested thumbnail request is not given requestOptions, so it uses Glide's
            // defaults for caching and placeholder.
            com.bumptech.glide.Glide.with(context)
                .asGif()
                .load(url)
                .apply(requestOptions)
                .thumbnail(com.bumptech.glide.Glide.with(context).asGif().load(thumbnailUrl))
                .into(imageView)
        else
            com.bumptech.glide.Glide.with(context)
                .asGif()
                .load(url)
                .apply(requestOptions)
                .into(imageView)
    }
    /**
     * Unlike loadImage, this chain has no asGif() step, and the listener type is
     * RequestListener<Drawable>.
     */
    fun loadImageWithListener(
        context: Context,
        url: String,
        imageView: ImageView,
        placeHolder: Drawable?,
        listener: RequestListener<Drawable>? = null
    ) {
        // These options match those in the other two methods, so a change to one usually belongs
        // in all three.
        val requestOptions = RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(placeHolder)

        if (listener != null)
            com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .listener(listener)
                .into(imageView)
        else
            com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .listener(listener)
                .into(imageView)
    }

}
