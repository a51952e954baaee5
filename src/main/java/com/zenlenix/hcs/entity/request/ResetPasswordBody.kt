/*
 * Holds a nullable old password plus non-null password and confirmation strings, without checking
 * they match.
 */
package com.zenlenix.hcs.entity.request

class ResetPasswordBody(
    val oldPassword: String?,
    val password: String,
    val passwordConfirm: String
)
