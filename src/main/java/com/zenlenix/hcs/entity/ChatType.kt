/*
 * Maps each chat kind to the integer stored in ChatItemEntity.chatType.
 */
package com.zenlenix.hcs.entity

enum class ChatType(val entityId: Int) {
    Message(0),
    Job(1)
}
