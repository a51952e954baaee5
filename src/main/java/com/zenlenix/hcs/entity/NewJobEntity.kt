/*
 * Holds one job's details as mutable properties: codes, titles, pickup and drop-off locations with
 * coordinates, container rules and the assigned containers, status and timestamps. It has no
 * behaviour of its own. Timestamps are plain strings, while neededBy is a Date.
 */
package com.zenlenix.hcs.entity

import java.util.Date

/**
 * Every Int and Boolean field has no default and must be passed, as must neededBy, locationStatus
 * and internalReferenceId. The other nullable strings default to empty, coordinates default to 0.0
 * and containers defaults to an empty list.
 */
class NewJobEntity(
    var id: Int,
    var jobCode: String? = "",
    var jobTitle: String? = "",
    var jobType: String? = "",
    var jobTypeLabel: String? = "",
    var locationFrom: String? = "",
    var locationFromWarehouseOrCompanyName: String? = "",
    var locationFromLatitude: Double = 0.0,
    var locationFromLongitude: Double = 0.0,
    var locationTo: String? = "",
    var locationToLatitude: Double = 0.0,
    var locationToLongitude: Double = 0.0,
    var locationToWarehouseOrCompanyName: String? = "",
    var isDriverToReportContainerType: Boolean,
    var containerContent: String? = "",
    var isDoubleMount: Boolean,
    var containerNumberRegex: String? = "",
    var containerNumberLimit: Int,
    var sealNo: String? = "",
    var notes: String? = "",
    var jobStatus: Int,
    var jobStatusLabel: String? = "",
    var jobReceivedDateTime: String? = "",
    var jobAcknowledgedDateTime: String? = "",
    var jobStartDateTime: String? = "",
    var jobEndDateTime: String? = "",
    var assignmentSequence: Int,
    var assignedPrimeMoverId: Int,
    var carrierBookingReference: String? = "",
    var neededBy: Date?,
    var agentName: String? = "",
    var isBroadcastTripcard: Boolean?,
    var containers: List<ContainerNumberEntity>? = emptyList(),
    var locationStatus: String?,
    var isContainerizedJob:Boolean?,
    var internalReferenceId: String?,
    var isEpodRequired:Boolean?,
    var isContentSelectable:Boolean?
) {

}
