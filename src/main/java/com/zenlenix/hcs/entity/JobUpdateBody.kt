/*
 * Data class pairing an id and integer container type with optional number, seal and tare-weight
 * strings.
 */
package com.zenlenix.hcs.entity

data class JobUpdateBody(
        val id: Int,
        val containerType: Int,
        val containerNo: String?,
        val sealNo: String?,
        val tareWeight: String?
)
