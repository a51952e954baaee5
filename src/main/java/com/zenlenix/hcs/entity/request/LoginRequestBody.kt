/*
 * Carries a nullable user name or email address and a nullable password.
 */
package com.zenlenix.hcs.entity.request

class LoginRequestBody(
    val userNameOrEmailAddress: String?,
    val password: String?
)
