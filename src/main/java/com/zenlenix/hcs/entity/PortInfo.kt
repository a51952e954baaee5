/*
 * Immutable named location with a request id and coordinates, compared by value.
 */
package com.zenlenix.hcs.entity

data class PortInfo(
    val id: Int,
    val requestId: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
)
