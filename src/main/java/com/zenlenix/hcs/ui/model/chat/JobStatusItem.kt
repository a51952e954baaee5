/*
 * Chat entry holding a job status string and its creation time.
 */
package com.zenlenix.hcs.ui.model.chat

import java.util.Date

class JobStatusItem(
    val jobStatus: String,
    createdAt: Date
) : ServerChatItem(ChatItemType.JobStatus, createdAt)
