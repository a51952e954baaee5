/*
 * Holds a success flag plus a nullable TokenSuccessEntity result and a nullable
 * LoginValidationErrorEntity error.
 */
package com.zenlenix.hcs.entity.request

class LoginEntity(
    val success: Boolean,
    val result: TokenSuccessEntity?,
    val error: LoginValidationErrorEntity?
)
