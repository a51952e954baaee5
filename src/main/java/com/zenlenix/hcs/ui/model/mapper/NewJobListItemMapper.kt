/*
 * Converts a stored new job entity into the list model the UI shows, copying each field across and
 * turning the stored job status id into a JobStatus value.
 */
package com.zenlenix.hcs.ui.model.mapper

import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.NewJobEntity
import com.zenlenix.hcs.ui.model.NewJobListItem

class NewJobListItemMapper : ModelMapper<NewJobEntity, NewJobListItem> {

    /**
     * Every field passes through unchanged except jobStatus, which goes through
     * JobStatus.fromEntityId; jobStatusLabel is still copied as stored.
     */
    override fun map(entity: NewJobEntity): NewJobListItem {
        // Arguments are positional, so their order must match NewJobListItem's constructor;
        // swapping same-typed neighbours such as the latitude and longitude pairs would still
        // compile and put data in the wrong fields.
        return NewJobListItem(
            entity.id,
            entity.jobCode,
            entity.jobTitle,
            entity.jobType,
            entity.jobTypeLabel,
            entity.locationFrom,
            entity.locationFromWarehouseOrCompanyName,
            entity.locationFromLatitude,
            entity.locationFromLongitude,
            entity.locationTo,
            entity.locationToWarehouseOrCompanyName,
            entity.locationToLatitude,
            entity.locationToLongitude,
            entity.isDriverToReportContainerType,
            entity.containerContent,
            entity.isDoubleMount,
            entity.containerNumberRegex,
            entity.containerNumberLimit,
            entity.sealNo,
            entity.notes,
            JobStatus.fromEntityId(entity.jobStatus),
            entity.jobStatusLabel,
            entity.jobReceivedDateTime,
            entity.jobAcknowledgedDateTime,
            entity.jobStartDateTime,
            entity.jobEndDateTime,
            entity.assignmentSequence,
            entity.assignedPrimeMoverId,
            entity.carrierBookingReference,
            entity.neededBy,
            entity.agentName,
            entity.isBroadcastTripcard,
            entity.containers,
            entity.locationStatus,
            entity.isContainerizedJob,
            entity.internalReferenceId,
            entity.isEpodRequired,
            entity.isContentSelectable
        )
    }
}
