/*
 * Data class with a nullable message, nullable details and a non-null list of member strings.
 */
package com.zenlenix.hcs.entity.request

data class LoginValidationErrorEntity(
    val message: String?,
    val details: String?,
    val members: List<String>
)
