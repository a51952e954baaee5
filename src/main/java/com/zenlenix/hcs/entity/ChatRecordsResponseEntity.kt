/*
 * Wraps a list of chat entries returned as one batch of records.
 */
package com.zenlenix.hcs.entity

class ChatRecordsResponseEntity(
    val chats: List<ChatItemEntity>
)
