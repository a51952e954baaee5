/*
 * Holds the current and the new password, either of which may be null.
 */
package com.zenlenix.hcs.entity

class ChangePasswordRequest(
    val currentPassword: String?,
    val newPassword: String?
)
