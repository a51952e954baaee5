/*
 * Names a nationality by its id and its country code.
 */
package com.zenlenix.hcs.ui.model

class Nationality(
    val id: Int,
    val nationality: String,
    val countryCode: String
)
