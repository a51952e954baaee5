/*
 * Data class pairing a nullable phone number with a nullable tenant code.
 */
package com.zenlenix.hcs.entity.request

data class PasswordResetCodeRequestBody(
    val phoneNumber: String?,
    val tenantCode: String?
)
