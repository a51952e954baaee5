/*
 * Four kinds of chat item, from date groups to job statuses.
 */
package com.zenlenix.hcs.ui.model.chat

enum class ChatItemType {
    DateGroup,
    DriverText,
    OppositeText,
    JobStatus
}
