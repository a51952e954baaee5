/*
 * Result of sending a reset code; tenantId defaults to 0 and success to false.
 */
package com.zenlenix.hcs.entity

class SendPasswordResetCodeResponse (
    var userId: Int?,
    var tenantId: Int = 0,
    var tenantCode:String?,
    var success:Boolean = false,
    var message:String?
)
