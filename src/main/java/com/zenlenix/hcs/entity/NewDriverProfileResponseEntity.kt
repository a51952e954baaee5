/*
 * Wraps one driver profile under a non-null driverInfo field.
 */
package com.zenlenix.hcs.entity

import androidx.annotation.Keep

@Keep
class NewDriverProfileResponseEntity(
    val driverInfo: NewDriverProfileEntity
)
