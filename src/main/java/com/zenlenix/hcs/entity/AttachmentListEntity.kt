/*
 * Holds a list of attachments alongside a success flag and message.
 */
package com.zenlenix.hcs.entity

data class AttachmentListEntity(
    val jobAttachments: List<AttachmentEntity>,
    val success: Boolean,
    val message: String
)
