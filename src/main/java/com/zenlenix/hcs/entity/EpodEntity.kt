/*
 * Pairs a non-null message string with a non-null URL string.
 */
package com.zenlenix.hcs.entity

class EpodEntity(
        val message: String,
        val url: String
)
