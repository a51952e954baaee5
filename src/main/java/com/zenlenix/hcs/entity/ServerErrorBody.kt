/*
 * Server error reply with a non-null success flag and a nullable ErrorMessageBody detail.
 */
package com.zenlenix.hcs.entity

data class ServerErrorBody(
    val result:String?,
    val targetUrl:String?,
    val success:Boolean,
    val error: ErrorMessageBody?

)
