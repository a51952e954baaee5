/*
 * Describes one trip form, where tripId and jobAssignmentId are required and every other field may
 * be null.
 */
package com.zenlenix.hcs.entity

/**
 * As a plain class rather than a data class, two instances compare equal only when they are the
 * same object.
 */
class TripFormsEntity(
    val tripId: String,
    val jobAssignmentId: Int,
    val tripFormDate: String?,
    val containerNumber: String?,
    val containerTypeAndSize: String?,
    val instructions: String?,
    val referenceCode: String?,
    val bookingReference: String?,
    val jobStatus: String?,
    val isContainerizedJob: Boolean?,
    val vehicleTypeName: String?,
    val trailerTypeName: String?
)
