/*
 * Holds an admin-message row in the chat list and shows only the message's text in its title view;
 * both views are looked up once at construction and reused on every bind.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sendbird.android.GroupChannel
import com.sendbird.android.AdminMessage

import io.zenlenix.thailand.dms.prod.R

class MessageTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(
        R.id.tv_controller_chat_title
    )
    private val dateView: TextView = itemView.findViewById(R.id.tv_controller_chat_date)
    fun bind(context: Context?, message: AdminMessage, channel: GroupChannel?, isNewDay: Boolean) {
        titleView.text = message.message
    }
}
