/*
 * Data class holding a file id, sequence number, success flag and message, compared by value.
 */
package com.zenlenix.hcs.entity.request

data class AttachmentResponse(
    val fileId:String,
    val fileSqeuence:Int,
    val success: Boolean,
    val message:String
)
