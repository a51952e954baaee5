package com.zenlenix.hcs.entity

/**
 * Coordinates default to 0.0 and the spec id to -1 when absent. toString gives an empty string
 * when locationFrom is null.
 */
data class ManifestContainerEntity(
    val containerNumber: String? = "",
    val locationFrom: String? = "",
    val locationFromWarehouseOrCompanyName: String? = "",
    val locationFromLatitude: Double = 0.0,
    val locationFromLongitude: Double = 0.0,
    val locationTo: String? = "",
    val locationToLatitude: Double = 0.0,
    val locationToLongitude: Double = 0.0,
    val locationToWarehouseOrCompanyName: String? = "",
    val containerSpecificationId: Int = -1,
    val tareWeight: String? = "",
    val sealNumber: String? = "",
) {
    // Displayed as its origin location
    override fun toString(): String = locationFrom.orEmpty()
}
