/*
 * Pairs a nullable current password with a nullable new password, compared by identity.
 */
package com.zenlenix.hcs.entity.request

class PasswordRequestBody(
    val currentPassword: String?,
    val newPassword: String?
)
