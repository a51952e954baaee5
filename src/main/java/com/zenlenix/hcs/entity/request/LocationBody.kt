/*
 * Holds latitude, longitude and direction, and each is nullable but defaults to 0.0 when omitted.
 */
package com.zenlenix.hcs.entity.request

data class LocationBody(
    val Latitude: Double? = 0.0,
    val Longitude: Double? = 0.0,
    val direction: Double? = 0.0
)
