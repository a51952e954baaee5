/*
 * Holds a success flag and an image string, and @Keep stops code shrinking from removing or
 * renaming the class.
 */
package com.zenlenix.hcs.entity

import androidx.annotation.Keep

@Keep
class UpdateProfileResponse(
    val success: Boolean,
    val image: String
)
