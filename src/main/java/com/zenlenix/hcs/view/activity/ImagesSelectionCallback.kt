/*
 * Receives files picked through the easyphotopicker DefaultCallback and appends them to the
 * current DeliveryFragment's selectedImages. It then refreshes that fragment's grid and PDF image
 * adapters.
 */
package com.zenlenix.hcs.view.activity

import android.annotation.SuppressLint
import app.chat.DeliveryFragment
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class ImagesSelectionCallback : DefaultCallback() {
    @SuppressLint("NotifyDataSetChanged")
    override fun onMediaFilesPicked(
        imageFiles: Array<MediaFile>,
        source: MediaSource,
    ) {
        // With no DeliveryFragment instance, each safe call skips and the picked files are
        // dropped.
        DeliveryFragment.getInstance()
            ?.selectedImages
            ?.addAll(imageFiles)
        DeliveryFragment.getInstance()?.imagesAdapter?.notifyDataSetChanged()
        DeliveryFragment.getInstance()?.imageAdapterForPDF?.notifyDataSetChanged()
    }
}
