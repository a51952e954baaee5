/*
 * Carries a success flag and an optional message from a response.
 */
package com.zenlenix.hcs.entity

class CommonResponseEntity(
    val success: Boolean, val message: String?
)
