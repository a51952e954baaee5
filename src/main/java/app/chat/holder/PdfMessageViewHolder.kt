/*
 * Fills one chat row for a PDF message from a Sendbird UserMessage: the time, a send status, the
 * divider padding, an optional date header, the underlined file name and the click handlers. The
 * adapter is expected to call bind each time the holder is reused, and every view is looked up
 * again from itemView on each call. The status follows a fixed priority: a failed send wins over a
 * sent flag, and only when neither is set does the channel's read receipt count decide the label.
 */
package app.chat.holder

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.common.BuddhistDateFormatter
import app.ui.ext.hide
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import app.util.DateUtil
import chat.ChatItemListeners.ItemClickListener
import chat.ChatItemListeners.ItemLongClickListener
import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessage
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale
import org.json.JSONException

class PdfMessageViewHolder(
    private val mContext: Context,
    itemView: View,
    private val itemClickListener: ItemClickListener,
    private val itemLongClickListener: ItemLongClickListener
) : RecyclerView.ViewHolder(itemView) {

    /**
     * The caller supplies the flags: hidePadding, showDate, isSent and isFailed only choose which
     * views show. Position is captured for the long-click callback as it stands at this bind.
     */
    fun bind(
        message: UserMessage,
        groupChannel: GroupChannel?,
        hidePadding: Boolean,
        showDate: Boolean,
        isSent: Boolean,
        isFailed: Boolean,
        position: Int
    ) {
        itemView.findViewById<TextView>(ResourceIds.tvDriverPdfTime)
            .text = DateUtil.formatTime(message.createdAt)

        when {
            // A failed send shows the failure text plus the alert and resend icons. These branches
            // set visibility both ways because a recycled row may still carry the previous
            // message's state.
            isFailed -> {
                itemView.findViewById<TextView>(ResourceIds.tvDriverPdfReadReceipt).setText(R.string.message_failed)
                itemView.findViewById<TextView>(ResourceIds.tvDriverPdfReadReceipt).makeVisible()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverPdfFailAlert).makeVisible()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverPdfResend).makeVisible()
            }

            isSent -> {
                itemView.findViewById<TextView>(ResourceIds.tvDriverPdfReadReceipt).text = ""
                itemView.findViewById<TextView>(ResourceIds.tvDriverPdfReadReceipt).makeVisible()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverPdfFailAlert).hide()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverPdfResend).hide()
            }

            else -> {
                groupChannel?.apply {
                    // A count of zero is treated as read, so the label shows the read string, and
                    // any other count makes the label invisible. When groupChannel is null, none
                    // of this block runs.
                    if (getReadReceipt(message) == 0) {
                        itemView.findViewById<TextView>(ResourceIds.tvDriverPdfReadReceipt).makeVisible()
                        itemView.findViewById<TextView>(ResourceIds.tvDriverPdfReadReceipt)
                            .text = mContext.resources.getString(R.string.read)
                    } else {
                        itemView.findViewById<TextView>(ResourceIds.tvDriverPdfReadReceipt).makeInvisible()
                    }
                    itemView.findViewById<ImageView>(ResourceIds.ivDriverPdfFailAlert).hide()
                    itemView.findViewById<ImageView>(ResourceIds.ivDriverPdfResend).hide()
                }
            }
        }

        if (hidePadding) itemView.findViewById<View>(ResourceIds.viewDriverPdfPadding).hide()
        else itemView.findViewById<View>(ResourceIds.viewDriverPdfPadding).makeVisible()

// Changes to get date to show in buddhist format for thai locale:START
        if (showDate) {
            itemView.findViewById<TextView>(ResourceIds.tvDriverPdfDate).makeVisible()
            // Only the language code is compared, so any Thai locale, whatever its country, takes
            // the BuddhistDateFormatter path. Its pattern asks for the full weekday, a two-digit
            // day, a short month and a four-digit year, while all other languages use
            // DateUtil.formatLongDate.
            if (Locale.getDefault().language == "th") {
                val thaiDateFormat = BuddhistDateFormatter.formatMillis(
                    message.createdAt,
                    "EEEE, dd MMM yyyy"
                )
                itemView.findViewById<TextView>(ResourceIds.tvDriverPdfDate)
                    .setText(thaiDateFormat)
            } else {
                itemView.findViewById<TextView>(ResourceIds.tvDriverPdfDate)
                    .text = DateUtil.formatLongDate(message.createdAt)
            }

        } else {
            itemView.findViewById<TextView>(ResourceIds.tvDriverPdfDate).hide()
        }
// Changes to get date to show in buddhist format for thai locale:END

        if (message.customType == "PDF") {
            try {
                // This runs only for the PDF custom type. OR-ing UNDERLINE_TEXT_FLAG into the
                // existing paint flags keeps any flags already set, and repeating it on a reused
                // row leaves the value unchanged.
                itemView.findViewById<TextView>(ResourceIds.tvDriverPdfName).text = message.message
                itemView.findViewById<TextView>(ResourceIds.tvDriverPdfName).paintFlags =
                    itemView.findViewById<TextView>(ResourceIds.tvDriverPdfName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The listeners are replaced on every bind, so the lambdas hold this message and position
        // rather than those of an earlier binding.
        itemView.setOnClickListener { itemClickListener.onItemClick(message) }
        itemView.setOnLongClickListener {
            itemLongClickListener.onItemLongClick(message, position)
            true
        }
    }
}
