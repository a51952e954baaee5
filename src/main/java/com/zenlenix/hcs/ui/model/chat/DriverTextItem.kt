/*
 * Chat entry for a driver's message or attachment, tagged DriverText.
 */
package com.zenlenix.hcs.ui.model.chat

import java.util.Date

class DriverTextItem(
    val message: String?,
    val attachmentUrl: String?,
    createdAt: Date
) : ServerChatItem(ChatItemType.DriverText, createdAt)
