/*
 * Carries a user id, verification code, success flag and message as read-only values.
 */
package com.zenlenix.hcs.entity

class VerifyResetCodeResponse(
    val userId:Int,
    val verificationCode: String,
    val success: Boolean,
    val message:String
)
