/*
 * Base for chat entries that carry a createdAt Date, passing their type up.
 */
package com.zenlenix.hcs.ui.model.chat

import java.util.Date

abstract class ServerChatItem(
    itemType: ChatItemType,
    val createdAt: Date
) : ChatItem(itemType)
