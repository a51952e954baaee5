/*
 * Chat entry for a message from any non-driver Chatter, keeping the sender, text, attachment and
 * time.
 */
package com.zenlenix.hcs.ui.model.chat

import com.zenlenix.hcs.entity.Chatter
import java.util.Date

class OppositeTextItem(
    val sender: Chatter,
    val message: String?,
    val attachmentUrl: String?,
    createdAt: Date
) : ServerChatItem(ChatItemType.OppositeText, createdAt)
