/*
 * Shows a swipeable pager of images whose URLs arrive in the EXT_IMAGE_URLS string-array extra,
 * with page spacing taken from a dimension resource, and closes when the close button is tapped.
 */
package com.zenlenix.hcs.view.activity

import app.adapter.ImageGalleryPagerAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import io.zenlenix.thailand.dms.prod.R.id as ViewIds
import io.zenlenix.thailand.dms.prod.R

class GalleryActivity : AppCompatActivity() {
    companion object {
        /**
         * Finishes the given activity whatever view was tapped.
         */
        private fun closeGallery(
            activity: GalleryActivity,
            view: View,
        ) {
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // The extra is required: the non-null assertion throws if the launching intent did not
        // supply it.
        findViewById<ViewPager>(ViewIds.galleryPager).adapter =
            ImageGalleryPagerAdapter(intent.getStringArrayExtra("EXT_IMAGE_URLS")!!)
        findViewById<ViewPager>(ViewIds.galleryPager).pageMargin =
            resources.getDimensionPixelSize(R.dimen.gallery_page_spacing)
        findViewById<ImageButton>(ViewIds.btnClose)
            .setOnClickListener { view -> closeGallery(this, view) }
    }
}
