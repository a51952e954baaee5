/*
 * Data class carrying an integer code plus three optional text fields.
 */
package com.zenlenix.hcs.entity

data class ErrorMessageBody(
        val code: Int,
        val message: String?,
        val details: String?,
        val validationErrors: String?
)
