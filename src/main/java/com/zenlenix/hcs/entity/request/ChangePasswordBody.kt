/*
 * Carries country code, phone number, code and two password fields, and only code is non-null.
 */
package com.zenlenix.hcs.entity.request

class ChangePasswordBody(
    val countryCode:String?,
    val phoneNumber: String?,
    val code:String,
    val password:String?,
    val passwordConfirm:String?
)
