/*
 * Base type for every chat list entry, tagged with a ChatItemType.
 */
package com.zenlenix.hcs.ui.model.chat

abstract class ChatItem(
    val chatItemType: ChatItemType
)
