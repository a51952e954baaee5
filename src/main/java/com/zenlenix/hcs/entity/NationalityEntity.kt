/*
 * Holds one nationality with its numeric id and country code.
 */
package com.zenlenix.hcs.entity

import androidx.annotation.Keep

@Keep
class NationalityEntity(
    val id: Int,
    val nationality: String,
    val countryCode: String
)
