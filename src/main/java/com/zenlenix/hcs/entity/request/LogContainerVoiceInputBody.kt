/*
 * Immutable data holder pairing a user id and device details with an original and a corrected
 * text.
 */
package com.zenlenix.hcs.entity.request

data class LogContainerVoiceInputBody(
    val userId: Long,
    val osType: String,
    val osVersion: String,
    val deviceBrandModel: String,
    val inputLanguage: String,
    val originalText: String,
    val correctedText: String
)
