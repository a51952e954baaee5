/*
 * Data class pairing a Float happiness score with optional free-text feedback.
 */
package com.zenlenix.hcs.entity.request

data class FeedbackBody(
    val happiness:Float,
    val feedback:String?
)
