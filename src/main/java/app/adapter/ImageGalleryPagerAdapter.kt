/*
 * Pages through a fixed array of image URLs in a ViewPager, one page per URL. instantiateItem
 * inflates an ImageView, starts a Glide load into it, adds it to the container and returns the
 * view itself as the page key. isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.ui.ext.inflate2
import com.bumptech.glide.Glide
import io.zenlenix.thailand.dms.prod.R

class ImageGalleryPagerAdapter(private val imageUrls: Array<String>): PagerAdapter() {
    override fun getCount(): Int {
        return imageUrls.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The cast requires the root of the gallery item layout to be an ImageView; any other root
        // throws here.
        val imageView = container.inflate2(R.layout.item_gallery) as ImageView
        Glide.with(container)
            .load(imageUrls[position])
            .into(imageView)
        // The view is added manually because it is inflated without being attached; PagerAdapter
        // requires the page to be in the container.
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
