/*
 * Holds an Int user id and a non-null verification code; @Keep shields it from shrinking.
 */
package com.zenlenix.hcs.entity.request

import androidx.annotation.Keep

@Keep
class RequestVerificationCode(
    val userId: Int,
    val verificationCode: String
)
