/*
 * Carries a login flag and a user name together as one immutable object.
 */
package com.zenlenix.hcs.entity

class SetPasswordBody(val canLogin: Boolean, val userName: String)
