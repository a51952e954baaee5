/*
 * Carries the result of a shift update: a success flag and a numeric device id.
 */
package com.zenlenix.hcs.entity

class NewUpdateShiftResponse(val success: Boolean, val deviceId: Long) {
}
