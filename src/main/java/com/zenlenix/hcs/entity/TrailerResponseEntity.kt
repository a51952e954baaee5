/*
 * Pairs a success flag with suggested trailer numbers; only isEmptySearchTerm can be reassigned
 * after construction.
 */
package com.zenlenix.hcs.entity

import java.util.ArrayList

data class TrailerResponseEntity(
    var isEmptySearchTerm: Boolean,
    val success: Boolean,
    val suggestedTrailerNumbers: ArrayList<String>
)
