/*
 * Binds a user text message into a chat-list row: day header, message body, send time, an edited
 * marker and an optional link preview. It then attaches click and long-click handlers that carry
 * the current message and position. The preview reads its title, site name and description from
 * the message's data through UrlPreviewData. Any exception in that step leaves the row without a
 * preview.
 */
package app.chat.holder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessage

import io.zenlenix.thailand.dms.prod.R.id as ResourceIds

import app.common.BuddhistDateFormatter

import app.ui.ext.hide
import app.ui.ext.makeVisible

import app.util.DateUtil
import app.util.UrlPreviewData

import chat.ChatItemListeners

import java.util.Locale


class TextMessageHolder(
    itemView: View,
    private val context: Context,
    private val longClickListener: ChatItemListeners.ItemLongClickListener,
    private val clickListener: ChatItemListeners.ItemClickListener
) : RecyclerView.ViewHolder(itemView) {


    @SuppressLint("SetTextI18n")
    fun bind(
        message: UserMessage,
        channel: GroupChannel?,
        isNewDay: Boolean,
        isContinuous: Boolean,
        position: Int
    ) {

        // A Thai default locale formats the day header with BuddhistDateFormatter; any other
        // locale uses DateUtil.formatLongDate.
        if (isNewDay) {

            itemView.findViewById<TextView>(ResourceIds.tv_controller_chat_date).makeVisible()
            itemView.findViewById<TextView>(ResourceIds.tv_controller_chat_date).text =

                if (Locale.getDefault().language == "th"){
                    BuddhistDateFormatter.formatMillis(
                        message.createdAt,
                        "EEEE, dd MMM yyyy"
                    )
                } else DateUtil.formatLongDate(message.createdAt)

        } else {
            itemView.findViewById<TextView>(ResourceIds.tv_controller_chat_date).hide()
        }
        itemView.findViewById<TextView>(ResourceIds.tvControllerChatMessage).text = message.message
        itemView.findViewById<TextView>(ResourceIds.tvControllerChatTime).text = DateUtil.formatTime(message.createdAt)
        // An updatedAt above zero shows the edit label; zero or less hides it, so a recycled row
        // drops an earlier message's marker.
        if (message.updatedAt > 0) {
            itemView.findViewById<TextView>(ResourceIds.tv_controller_chat_edit).makeVisible()
        } else {
            itemView.findViewById<TextView>(ResourceIds.tv_controller_chat_edit).hide()
        }
        // The preview container is hidden first so a recycled row never keeps an earlier preview.
        // Only a customType of exactly "url_preview" shows it again.
        itemView.findViewById<LinearLayout>(ResourceIds.controllerPreviewContainer).hide()
        if ("url_preview" == message.customType) {
            try {
                itemView.findViewById<LinearLayout>(ResourceIds.controllerPreviewContainer).makeVisible()
                val previewInfo = UrlPreviewData(message.data)
                itemView.findViewById<TextView>(ResourceIds.tvControllerPreviewTitle).text = previewInfo.title
                // The site name is shown with an "@ " prefix, so a site name "News" appears as "@
                // News".
                itemView.findViewById<TextView>(ResourceIds.tvControllerPreviewAuthor).text = "@ " + previewInfo.siteName
                itemView.findViewById<TextView>(ResourceIds.tvControllerPreviewDescription).text = previewInfo.description
            } catch (e: Exception) {
                // A parse failure hides the container again, and the error is only
                // logged.
                itemView.findViewById<LinearLayout>(ResourceIds.controllerPreviewContainer).hide()
                e.printStackTrace()
            }
        }

// Forward clicks and long clicks on this View to the listeners.
        itemView.setOnClickListener { view: View? ->
            clickListener.onUserMessageClicked(
                message
            )
        }
        itemView.setOnLongClickListener { v: View? ->
            longClickListener.onUserMessageLongClicked(
                message,
                position
            )
            // Returning true consumes the long press so no click is reported for the same gesture.
            true
        }
    }

}
