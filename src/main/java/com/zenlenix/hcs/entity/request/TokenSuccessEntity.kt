/*
 * Nullable token strings, two Boolean flags, a nullable reset code and an Int user id; LoginEntity
 * carries it as result.
 */
package com.zenlenix.hcs.entity.request

data class TokenSuccessEntity(
    val accessToken: String?,
    val encryptedAccessToken: String?,
    val refreshToken: String?,
    val shouldResetPassword: Boolean,
    val requiresTwoFactorVerification: Boolean,
    val passwordResetCode: String?,
    val userId: Int
)
