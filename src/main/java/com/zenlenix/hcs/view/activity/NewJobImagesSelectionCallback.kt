/*
 * Appends files picked through the easyphotopicker DefaultCallback to the current
 * DeliveryFragment's selectedImages, then refreshes its grid and PDF adapters.
 */
package com.zenlenix.hcs.view.activity

import android.annotation.SuppressLint
import app.chat.DeliveryFragment
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class NewJobImagesSelectionCallback : DefaultCallback() {
    @SuppressLint("NotifyDataSetChanged")
    override fun onMediaFilesPicked(
        imageFiles: Array<MediaFile>,
        source: MediaSource,
    ) {
        // With no DeliveryFragment instance, every safe call skips and nothing is stored.
        DeliveryFragment.getInstance()
            ?.selectedImages
            ?.addAll(imageFiles)
        DeliveryFragment.getInstance()?.imagesAdapter?.notifyDataSetChanged()
        DeliveryFragment.getInstance()?.imageAdapterForPDF?.notifyDataSetChanged()
    }
}
