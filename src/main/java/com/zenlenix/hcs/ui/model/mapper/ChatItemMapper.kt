/*
 * Turns stored chat entities into chat list items according to message kind and sender.
 */
package com.zenlenix.hcs.ui.model.mapper

import com.zenlenix.hcs.entity.ChatItemEntity
import com.zenlenix.hcs.entity.ChatType
import com.zenlenix.hcs.entity.Chatter
import com.zenlenix.hcs.ui.model.chat.ChatItem
import com.zenlenix.hcs.ui.model.chat.DriverTextItem
import com.zenlenix.hcs.ui.model.chat.JobStatusItem
import com.zenlenix.hcs.ui.model.chat.OppositeTextItem

class ChatItemMapper : ModelMapper<ChatItemEntity, ChatItem> {

    override fun map(entity: ChatItemEntity): ChatItem {
        // Only entities whose chatType equals ChatType.Message's entityId become text items; any
        // other chatType value becomes a job status entry.
        return if (entity.chatType == ChatType.Message.entityId) {
            when (entity.sender) {
                Chatter.Driver -> {
                    DriverTextItem(entity.message, entity.attachmentUrl, entity.createdAt)
                }
                else -> {
                    // Every sender other than Driver lands here and is kept, so the item records
                    // who sent it.
                    OppositeTextItem(entity.sender, entity.message, entity.attachmentUrl, entity.createdAt)
                }
            }
        } else {
            // A null message becomes an empty status string, because JobStatusItem needs a
            // non-null String.
            JobStatusItem(entity.message ?: "", entity.createdAt)
        }
    }
}
