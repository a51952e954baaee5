/*
 * Immutable description of one attached file: identifiers, name, URL, sequence, creation time and
 * type.
 */
package com.zenlenix.hcs.entity

import java.util.Date

data class AttachmentEntity(
    val id: String,
    val fileId: String,
    val fileName: String,
    val fileUrl: String,
    val fileSquence: Int,
    val creationTime: Date,
    val attachmentType: String
)
