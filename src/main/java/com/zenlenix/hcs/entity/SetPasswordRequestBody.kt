/*
 * Groups a user id, a reset code and a new password into one immutable object.
 */
package com.zenlenix.hcs.entity

class SetPasswordRequestBody(val userId: Int, val resetCode: String, val password: String)
