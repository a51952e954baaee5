/*
 * Data class holding a service id, title, description, location text, and latitude and longitude
 * as strings.
 */
package com.zenlenix.hcs.entity.request

data class ServiceReqBody(
    val serviceId: Int,
    val title: String,
    val description: String,
    val location: String,
    val latitude: String,
    val longitude: String
)
