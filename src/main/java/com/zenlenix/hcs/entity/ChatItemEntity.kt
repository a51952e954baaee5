/*
 * Holds one chat entry between two chatters, with optional text or attachment and read state.
 */
package com.zenlenix.hcs.entity

import java.util.Date

class ChatItemEntity(
    val sender: Chatter,
    val receiver: Chatter,
    val chatType: Int, // see ChatType.entityId
    val message: String?,
    val attachmentUrl: String?,
    val isReadByReceiver: Boolean,
    val createdAt: Date,

)
