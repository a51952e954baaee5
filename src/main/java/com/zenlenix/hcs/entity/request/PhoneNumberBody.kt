/*
 * Wraps a single phone number string in an object of its own.
 */
package com.zenlenix.hcs.entity.request

class PhoneNumberBody(val phoneNumber: String)
