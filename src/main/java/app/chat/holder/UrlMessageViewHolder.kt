/*
 * Fills one chat row for a text message that may carry a link preview: the text, the time, an
 * edited marker, the send status, the padding, an optional date header and, for the url_preview
 * custom type, a preview card built from the message's data. The preview container is hidden first
 * and only shown again inside the parsing block. As a result, rows without a preview, or whose
 * preview fails to parse, end with no card. The other views are set both ways on each bind because
 * RecyclerView reuses holders across messages.
 */
package app.chat.holder

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.common.BuddhistDateFormatter
import app.ui.ext.hide
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import app.util.DateUtil
import app.util.ImageLoader
import app.util.UrlPreviewData
import chat.ChatItemListeners.ItemClickListener
import chat.ChatItemListeners.ItemLongClickListener
import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessage
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale

class UrlMessageViewHolder(
    private val mContext: Context,
    itemView: View,
    private val itemClickListener: ItemClickListener,
    private val itemLongClickListener: ItemLongClickListener
) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        message: UserMessage,
        groupChannel: GroupChannel?,
        hidePadding: Boolean,
        showDate: Boolean,
        isSent: Boolean,
        isFailed: Boolean,
        position: Int
    ) {
        itemView.findViewById<TextView>(ResourceIds.tvDriverMsgText)
            .text = message.message

        itemView.findViewById<TextView>(ResourceIds.tvDriverMsgTime)
            .text = DateUtil.formatTime(message.createdAt)

        // Any positive updatedAt shows the edited marker, and a value of 0 hides it.
        if (message.updatedAt > 0) {
            itemView.findViewById<TextView>(ResourceIds.tvDriverMsgEdited).makeVisible()
        } else {
            itemView.findViewById<TextView>(ResourceIds.tvDriverMsgEdited).hide()
        }

        when {
            // A failed send shows the failure text with the alert and resend icons. Otherwise a
            // sent flag shows an empty but visible label, and only when neither flag holds does
            // the read receipt decide the label.
            isFailed -> {
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt)
                    .setText(R.string.message_failed)
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).makeVisible()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgFailAlert).makeVisible()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgResend).makeVisible()
            }

            isSent -> {
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).text = ""
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).makeVisible()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgFailAlert).hide()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgResend).hide()
            }

            else -> {
                groupChannel?.apply {
                    // A read receipt count of 0 shows the read string, and any other count makes
                    // the label invisible. The two icons below are hidden whether or not
                    // groupChannel is null.
                    if (getReadReceipt(message) == 0) {
                        itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).makeVisible()
                        itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt)
                            .text = mContext.resources.getString(R.string.read)
                    } else {
                        itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).makeInvisible()
                    }
                }
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgFailAlert).hide()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgResend).hide()
            }
        }

        if (hidePadding) itemView.findViewById<View>(ResourceIds.viewDriverMsgPadding).hide()
        else itemView.findViewById<View>(ResourceIds.viewDriverMsgPadding).makeVisible()

// Changes to get date to show in buddhist format for thai locale:START
        if (showDate) {
            itemView.findViewById<TextView>(ResourceIds.tvDriverMsgDate).makeVisible()
            // Only the language code is compared, so every Thai locale takes the
            // BuddhistDateFormatter branch with the weekday, day, short month and year pattern.
            // Other languages use DateUtil.formatLongDate.
            if (Locale.getDefault().language == "th") {
                val thaiDateFormat = BuddhistDateFormatter.formatMillis(
                    message.createdAt,
                    "EEEE, dd MMM yyyy"
                )
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgDate)
                    .setText(thaiDateFormat)
            } else {
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgDate)
                    .text = DateUtil.formatLongDate(message.createdAt)
            }

        } else {
            itemView.findViewById<TextView>(ResourceIds.tvDriverMsgDate).hide()
        }
// Changes to get date to show in buddhist format for thai locale:END

        Log.d("custom_type", "type: " + message.customType + ", url: " + message.channelUrl)

        // The container is hidden before the type check, so a reused row that showed a preview for
        // an earlier message does not keep it.
        itemView.findViewById<LinearLayout>(ResourceIds.driverUrlPreviewContainer).hide()
        if (message.customType == "url_preview") {
            try {
                // Shown before parsing; the catch hides it again, so a parse failure here never
                // leaves a half-filled preview.
                itemView.findViewById<LinearLayout>(ResourceIds.driverUrlPreviewContainer).makeVisible()
                // UrlPreviewData is built from the raw data string. Any exception that it or the
                // view updates throw is caught below.
                val previewInfo = UrlPreviewData(message.data)

                // The site name gets an "@ " prefix, so a site name of example shows as "@
                // example".
                itemView.findViewById<TextView>(ResourceIds.tvDriverUrlSite).text =
                    "@ " + previewInfo.siteName

                itemView.findViewById<TextView>(ResourceIds.tvDriverUrlTitle).text =
                    previewInfo.title

                itemView.findViewById<TextView>(ResourceIds.tvDriverUrlDescription).text =
                    previewInfo.description

                // A null or empty image URL clears the image view instead of loading, so a reused
                // row never shows the previous preview's picture. This check also guards the
                // non-null assertion on imageUrl below.
                if (previewInfo.imageUrl?.isNotEmpty() == true) {
                    ImageLoader.loadImage(
                        mContext,
                        previewInfo.imageUrl!!,
                        itemView.findViewById<ImageView>(ResourceIds.ivDriverUrlPreview),
                        null, null
                    )
                } else {
                    itemView.findViewById<ImageView>(ResourceIds.ivDriverUrlPreview)
                        .setImageDrawable(null)
                }
            } catch (e: Exception) {
                itemView.findViewById<LinearLayout>(ResourceIds.driverUrlPreviewContainer).hide()
                e.printStackTrace()
            }
        }

        // The listeners are replaced on each bind, so clicks and long clicks report this message
        // and this position.
        itemView.setOnClickListener { itemClickListener.onItemClick(message) }
        itemView.setOnLongClickListener {
            itemLongClickListener.onItemLongClick(message, position)
            true
        }
    }
}
