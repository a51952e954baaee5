/*
 * Wraps one nullable phone number; as a plain class, two instances compare by identity.
 */
package com.zenlenix.hcs.entity.request

class MobileNumberBody(
    val phoneNumber: String?
)
