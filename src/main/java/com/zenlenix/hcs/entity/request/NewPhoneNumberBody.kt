/*
 * Data class wrapping one nullable phone number, so instances with equal numbers compare equal.
 */
package com.zenlenix.hcs.entity.request

data class NewPhoneNumberBody(
    val phoneNumber: String?
)
