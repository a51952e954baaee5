/*
 * Success flag with an optional message, and a count that defaults to 0 when left out.
 */
package com.zenlenix.hcs.entity

class JobDoneEntity(
    val count: Int = 0,
    val success: Boolean,
    val message: String?
)
