/*
 * Fills one chat row for a service request message: the time, the padding, an optional date
 * header, a send status, and a set of text fields that Gson parses from the message's JSON data
 * into a ServiceReqEntity. The status uses the same priority as the other chat rows: failed first,
 * then sent, then the unread member count. A parse failure never escapes bind; instead no entity
 * is produced and every field falls back to an empty string. containerView and itemView name the
 * same view, since containerView is passed to the ViewHolder constructor.
 */
package app.chat.holder

import android.content.Context
import android.util.Log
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
import com.google.gson.Gson
import com.zenlenix.hcs.entity.ServiceReqEntity
import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessage
import io.zenlenix.thailand.dms.prod.R
import java.util.Locale

class ServiceRequestViewHolder(
    private val containerView: View,
    private val context: Context,
    private val itemClickListener: ItemClickListener,
    private val itemLongClickListener: ItemLongClickListener
) : RecyclerView.ViewHolder(containerView) {

    fun bind(
        message: UserMessage,
        groupChannel: GroupChannel?,
        hidePadding: Boolean,
        showDate: Boolean,
        isSent: Boolean,
        isFailed: Boolean,
        position: Int
    ) {

        containerView.findViewById<TextView>(ResourceIds.tvServiceReqTime)
            .text = DateUtil.formatTime(message.createdAt)
        // The padding is set both ways on each bind, since the holder may be reused for a row with
        // the opposite setting.
        if (hidePadding) containerView.findViewById<View>(ResourceIds.viewDriverMsgPadding).hide()
        else containerView.findViewById<View>(ResourceIds.viewDriverMsgPadding).makeVisible()

        if (showDate) {
            containerView.findViewById<TextView>(ResourceIds.tvServiceReqDate).makeVisible()

// Changes to get date to show in buddhist format for thai locale:START
            if (Locale.getDefault().language == "th") {
                val thaiDateFormat = BuddhistDateFormatter.formatMillis(
                    message.createdAt,
                    "EEEE, dd MMM yyyy"
                )
                containerView.findViewById<TextView>(ResourceIds.tvServiceReqDate)
                    .setText(thaiDateFormat)
            } else {
                containerView.findViewById<TextView>(ResourceIds.tvServiceReqDate)
                    .text = DateUtil.formatLongDate(message.createdAt)
            }

// Changes to get date to show in buddhist format for thai locale:stop

        } else {
            containerView.findViewById<TextView>(ResourceIds.tvServiceReqDate).hide()
        }
        when {
            isFailed -> {
                // The failed branch shows the alert, the failure text and the resend icon. The
                // sent branch clears the label text but keeps the label visible, and hides both
                // icons.
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgFailAlert).makeVisible()
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).setText(R.string.message_failed)
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).makeVisible()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgResend).makeVisible()
            }

            isSent -> {
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).text = ""
                itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).makeVisible()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgResend).hide()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgFailAlert).hide()

            }

            else -> {
                // The icons are hidden before the null check, so they are cleared even when
                // groupChannel is null. The receipt label is only updated when a channel is
                // present.
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgFailAlert).hide()
                itemView.findViewById<ImageView>(ResourceIds.ivDriverMsgResend).hide()
                groupChannel?.apply {
                    val status = getUnreadMemberCount(message)
                    Log.d("MessageStatus", "status: $status")
                    // Zero unread members means every member has read the message, so the read
                    // string shows. A status of 2, for example, makes the label invisible.
                    if (status == 0) {
                        itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).makeVisible()
                        itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).setText(R.string.read)

                    } else {
                        itemView.findViewById<TextView>(ResourceIds.tvDriverMsgReadReceipt).makeInvisible()
                    }
                }
            }
        }

        Log.d("MYDATA", message.data)
        // runCatching turns any exception thrown by parsing into null, for example when data is
        // not valid JSON.
        val serviceRequestBean: ServiceReqEntity? =
            runCatching { Gson().fromJson(message.data, ServiceReqEntity::class.java) }.getOrNull()

        containerView.findViewById<TextView>(ResourceIds.tvServiceReqMessage)
            .text = serviceRequestBean?.message ?: ""
        containerView.findViewById<TextView>(ResourceIds.tvServiceReqName)
            .text = serviceRequestBean?.name ?: ""
        containerView.findViewById<TextView>(ResourceIds.tvServiceReqServiceType)
            .text = serviceRequestBean?.serviceType ?: ""
        // Title and remark are trimmed, so a title of "  Flat tyre " shows as "Flat tyre". The
        // other fields are shown as parsed.
        containerView.findViewById<TextView>(ResourceIds.tvServiceReqTitle)
            .text = (serviceRequestBean?.title ?: "").trim()
        containerView.findViewById<TextView>(ResourceIds.tvServiceReqRemark)
            .text = (serviceRequestBean?.remark ?: "").trim()
        containerView.findViewById<TextView>(ResourceIds.tvServiceReqVehicleNo)
            .text = serviceRequestBean?.vehicleNo ?: ""
        containerView.findViewById<TextView>(ResourceIds.tvServiceReqDriverName)
            .text = serviceRequestBean?.driverName ?: ""
        containerView.findViewById<TextView>(ResourceIds.tvServiceReqLocation)
            .text = serviceRequestBean?.location ?: ""

        // The listeners are replaced on each bind, so clicks report this message and the position
        // given to this call.
        itemView.setOnClickListener { itemClickListener.onItemClick(message) }
        itemView.setOnLongClickListener {
            itemLongClickListener.onItemLongClick(message, position)
            true
        }
    }
}
