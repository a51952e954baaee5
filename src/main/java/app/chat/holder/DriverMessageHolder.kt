/*
 * Binds a file message sent by the driver into a chat-list row: its time, an optional day header,
 * a delivery state and an image preview. The holder registers itself with GroupChatFragment as a
 * progress listener when it is created. onProgress then pushes upload progress into the row's
 * progress bar, which bind shows only in the temporary state. Each bind sets the status views for
 * exactly one of three states (failed, temporary, delivered) and picks the image source. It then
 * rebinds click handlers that capture the current message, position and local uri.
 */
package app.chat.holder

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sendbird.android.FileMessage
import com.sendbird.android.GroupChannel

import io.zenlenix.thailand.dms.prod.R.id as ResourceIds

import app.common.BuddhistDateFormatter

import app.ui.ext.hide
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible

import app.util.DateUtil
import app.util.ImageLoader

import chat.ChatItemListeners
import chat.GroupChatFragment

import io.zenlenix.thailand.dms.prod.R

import java.util.Locale

class DriverMessageHolder(
    itemView: View,
    private val context: Context,
    private val clickListener: ChatItemListeners.ItemClickListener,
    private val longClickListener: ChatItemListeners.ItemLongClickListener
) : RecyclerView.ViewHolder(itemView), GroupChatFragment.ProgressListener {

    init {
        // Registration happens once per holder, not once per bind, so the same listener stays
        // registered while RecyclerView reuses the holder for other rows.
        GroupChatFragment.registerProgressListener(this)
    }

    fun bind(
        message: FileMessage,
        channel: GroupChannel?,
        isNewDay: Boolean,
        isTemp: Boolean,
        isFailed: Boolean,
        uri: Uri?,
        position: Int
    ) {
        val timeText = itemView.findViewById<TextView>(ResourceIds.tvDriverFileTime)
        timeText.text = DateUtil.formatTime(message.createdAt)

        Log.d("GoGo","fail:"+isFailed+", temp:"+isTemp+ ", uri: " + uri)
        // Failed is checked before temporary, so a message flagged as both shows the failure text,
        // alert and resend icons, with the progress bar hidden.
        if (isFailed){
            itemView.findViewById<TextView>(ResourceIds.tvDriverChatRead).setText(R.string.message_failed)
            itemView.findViewById<TextView>(ResourceIds.tvDriverChatRead).makeVisible()
            itemView.findViewById<ImageView>(ResourceIds.ivDriverImgAlert).makeVisible()
            itemView.findViewById<ImageView>(ResourceIds.imgResend).makeVisible()
            itemView.findViewById<ProgressBar>(ResourceIds.cbDriverProgress).hide()
        }else if (isTemp){
            // A pending upload hides the read, alert and resend views and shows the progress bar
            // that onProgress fills.
            itemView.findViewById<TextView>(ResourceIds.tvDriverChatRead).hide()
            itemView.findViewById<ImageView>(ResourceIds.ivDriverImgAlert).hide()
            itemView.findViewById<ImageView>(ResourceIds.imgResend).hide()
            itemView.findViewById<ProgressBar>(ResourceIds.cbDriverProgress).makeVisible()
        }else{
            itemView.findViewById<ProgressBar>(ResourceIds.cbDriverProgress).hide()
            if (channel != null) {
                // A read-receipt count of zero from the channel shows the localized "read" label;
                // any other count makes the label invisible.
                if (channel.getReadReceipt(message) == 0) {
                    itemView.findViewById<TextView>(ResourceIds.tvDriverChatRead).makeVisible()
                    itemView.findViewById<TextView>(ResourceIds.tvDriverChatRead).text = context.resources.getString(
                        R.string.read
                    )
                } else {
                    itemView.findViewById<TextView>(ResourceIds.tvDriverChatRead).makeInvisible()
                }
            }
            itemView.findViewById<ImageView>(ResourceIds.ivDriverImgAlert).hide()
            itemView.findViewById<ImageView>(ResourceIds.imgResend).hide()
        }

        if (isNewDay) {
                itemView.findViewById<TextView>(ResourceIds.tvDriverFileDate).makeVisible()

                itemView.findViewById<TextView>(ResourceIds.tvDriverFileDate).text =
                    if (Locale.getDefault().language == "th"){
                BuddhistDateFormatter.formatMillis(
                    message.createdAt,
                    "EEEE, dd MMM yyyy"
                )
                } else DateUtil.formatLongDate(message.createdAt)


        } else {
            itemView.findViewById<TextView>(ResourceIds.tvDriverFileDate).hide()

        }
        // The image source is chosen in this order: a temporary message with a local uri loads
        // that uri. Otherwise, with thumbnails present, GIFs load the full url plus the first
        // thumbnail and other types load the first thumbnail. Without thumbnails, GIFs load the
        // full url with an empty thumbnail string and other types load the full url.
        if (isTemp && uri != null){
            ImageLoader.loadImage(context,uri.toString(),itemView.findViewById<ImageView>(ResourceIds.ivDriverThumbnail), null, null)
        }else if ((message.thumbnails as ArrayList<FileMessage.Thumbnail>).size > 0) {
            // The type match ignores case and looks for a substring, so "image/GIF" lowercases to
            // "image/gif" and takes the GIF path.
            if (message.type.lowercase(Locale.ROOT).contains("gif")) {
                val imgUrl = message.url

                ImageLoader.loadImageWithThumbnail(
                    context, imgUrl, itemView.findViewById(
                        ResourceIds.ivDriverThumbnail
                    ), message.thumbnails[0].url,
                    itemView.findViewById<ImageView>(ResourceIds.ivDriverThumbnail).drawable
                )
            } else {
                    Log.d("show_image_","condition 2 "+message.thumbnails[0].url)
                    ImageLoader.loadImage(
                        context, message.thumbnails[0].url, itemView.findViewById(
                            ResourceIds.ivDriverThumbnail
                        ),

                        itemView.findViewById<ImageView>(ResourceIds.ivDriverThumbnail).drawable, null
                    )

            }
} else {
    if (message.type.lowercase(Locale.ROOT).contains("gif")) {
        val imgUrl = message.url

        ImageLoader.loadImageWithThumbnail(
            context, imgUrl, itemView.findViewById(
                ResourceIds.ivDriverThumbnail
            ), "",
            itemView.findViewById<ImageView>(ResourceIds.ivDriverThumbnail).drawable
        )
    } else {
        Log.d("show_image_","condition 3 "+message.url)
        ImageLoader.loadImage(
            context, message.url, itemView.findViewById(
                ResourceIds.ivDriverThumbnail
            ),

            itemView.findViewById<ImageView>(ResourceIds.ivDriverThumbnail).drawable, null
        )

    }
}

        // Listeners are set again on every bind so they capture this bind's message, position and
        // uri rather than those of a recycled row.
        itemView.setOnClickListener { clickListener.onFileMessageClicked(message) }
        itemView.setOnLongClickListener {
            // A temporary message with a local uri reports the uri string to the long-click
            // listener; any other message reports its url.
            if ((isTemp)&&(uri!=null)){
                Log.d("tempFileMessageUri", "temp_file "+uri)
                longClickListener.onDriverFileMessageLongClicked(
                    message,
                    position,
                    uri.toString()
                )

            }
            else{
                Log.d("tempFileMessageUri", "temp_url "+message.url)
                longClickListener.onDriverFileMessageLongClicked(
                    message,
                    position,
                    message.url.toString()
                )

            }
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }

    }

    /**
     * Writes the reported value straight into this row's progress bar, whichever message the
     * holder currently shows; ProgressBar clamps it to its own range.
     */
    override fun onProgress(progress: Int) {
        itemView.findViewById<ProgressBar>(ResourceIds.cbDriverProgress).progress = progress
    }

}
