/*
 * Binds a received file message into a chat-list row: it sets the send time, shows or hides a day
 * header, loads an image preview and attaches click and long-click handlers. The row has no send
 * state or upload progress. Every bind sets the date visibility and the image, so a recycled row
 * shows only the current message.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sendbird.android.FileMessage

import io.zenlenix.thailand.dms.prod.R.id as ResourceIds

import app.common.BuddhistDateFormatter

import app.ui.ext.hide
import app.ui.ext.makeVisible

import app.util.DateUtil
import app.util.ImageLoader

import chat.ChatItemListeners

import java.util.Locale

class FileMessageHolder constructor(
    itemView: View,
    private val context: Context,
    private val clickListener: ChatItemListeners.ItemClickListener,
    private val longClickListener: ChatItemListeners.ItemLongClickListener
) : RecyclerView.ViewHolder(itemView) {


    fun bind(message: FileMessage, isNewDay: Boolean, position: Int) {
        val timeText = itemView.findViewById<TextView>(ResourceIds.tvControllerFileTime)
        timeText.text = DateUtil.formatTime(message.createdAt)
        // Only a message that starts a new day shows the header; a Thai default locale formats it
        // with BuddhistDateFormatter, and any other locale uses DateUtil.formatLongDate.
        if (isNewDay) {
            itemView.findViewById<TextView>(ResourceIds.tvControllerFileDate).makeVisible()
            itemView.findViewById<TextView>(ResourceIds.tvControllerFileDate).text =

                if (Locale.getDefault().language == "th"){
                    BuddhistDateFormatter.formatMillis(
                        message.createdAt,
                        "EEEE, dd MMM yyyy"
                    )
                } else DateUtil.formatLongDate(message.createdAt)
        } else {
            itemView.findViewById<TextView>(ResourceIds.tvControllerFileDate).hide()
        }
        
        // With thumbnails present, GIFs load the full url with the first thumbnail and other types
        // load only that thumbnail. Without thumbnails, GIFs get an empty thumbnail string and
        // other types load the full url.
        if ((message.thumbnails as ArrayList<FileMessage.Thumbnail>).size > 0) {
            // The lowercased type is searched for "gif", so "image/GIF" matches; the lowercasing
            // here uses the default locale.
            if (message.type.lowercase(Locale.getDefault()).contains("gif")) {
                val imgUrl = message.url
                val thumbnailUrl = message.thumbnails[0].url
                ImageLoader.loadImageWithThumbnail(
                    context, imgUrl, itemView.findViewById(
                        ResourceIds.ivControllerFile
                    ), thumbnailUrl,
                    itemView.findViewById<ImageView>(ResourceIds.ivControllerFile).drawable
                )
            } else {
                ImageLoader.loadImage(
                    context, message.thumbnails[0].url, itemView.findViewById(
                        ResourceIds.ivControllerFile
                    ),
                    itemView.findViewById<ImageView>(ResourceIds.ivControllerFile).drawable, null
                )
            }
        } else {
            if (message.type.lowercase(Locale.getDefault()).contains("gif")) {
                val imgUrl = message.url
                ImageLoader.loadImageWithThumbnail(
                    context, imgUrl, itemView.findViewById(
                        ResourceIds.ivControllerFile
                    ), "",
                    itemView.findViewById<ImageView>(ResourceIds.ivControllerFile).drawable
                )
            } else {
                ImageLoader.loadImage(
                    context, message.url, itemView.findViewById(
                        ResourceIds.ivControllerFile
                    ),
                    itemView.findViewById<ImageView>(ResourceIds.ivControllerFile).drawable, null
                )
            }
        }

// Forward clicks and long clicks on this View to the listeners.
        itemView.setOnClickListener { view: View? ->
            clickListener.onFileMessageClicked(
                message
            )
        }
        // The long-click listener always receives the message url here, and returning true
        // consumes the long press so no click follows it.
        itemView.setOnLongClickListener { v: View? ->
            longClickListener.onFileMessageLongClicked(
                message,
                position,
                message.url.toString()
            )
            true
        }
    }

}
