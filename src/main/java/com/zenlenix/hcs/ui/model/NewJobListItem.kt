/*
 * A job list entry that can be passed between Android components as a Parcelable. writeToParcel
 * flattens every constructor property in declaration order, and the nested Creator, exposed
 * through CREATOR, rebuilds an instance by reading the same values back in exactly that order.
 * Nullable enums, Booleans and the container list are written with a leading 0/1 presence flag.
 * The write and read sequences must therefore be changed together whenever a property is added,
 * removed or reordered.
 */
package com.zenlenix.hcs.ui.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.zenlenix.hcs.entity.ContainerNumberEntity
import com.zenlenix.hcs.entity.JobStatus
import java.util.Date

/**
 * The String defaults apply only when a caller leaves those arguments out. Creator passes every
 * argument, so a null read from the parcel stays null instead of becoming an empty string.
 */
@Keep
class NewJobListItem(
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
    var locationToWarehouseOrCompanyName: String? = "",
    var locationToLatitude: Double = 0.0,
    var locationToLongitude: Double = 0.0,
    var isDriverToReportContainerType: Boolean,
    var containerContent: String? = "",
    var isDoubleMount: Boolean,
    var containerNumberRegex: String? = "",
    var containerNumberLimit: Int,
    var sealNo: String? = "",
    var notes: String? = "",
    var status: JobStatus?,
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
    var isContainerizedJob: Boolean?,
    var internalReferenceId: String?,
    var isEpodRequired: Boolean?,
    var isContentSelectable: Boolean?
) : Parcelable {

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(jobCode)
        dest.writeString(jobTitle)
        dest.writeString(jobType)
        dest.writeString(jobTypeLabel)
        dest.writeString(locationFrom)
        dest.writeString(locationFromWarehouseOrCompanyName)
        dest.writeDouble(locationFromLatitude)
        dest.writeDouble(locationFromLongitude)
        dest.writeString(locationTo)
        dest.writeString(locationToWarehouseOrCompanyName)
        dest.writeDouble(locationToLatitude)
        dest.writeDouble(locationToLongitude)
        // Non-null Booleans are stored as the int 1 or 0, and Creator turns any non-zero int back
        // into true.
        dest.writeInt(if (isDriverToReportContainerType) 1 else 0)
        dest.writeString(containerContent)
        dest.writeInt(if (isDoubleMount) 1 else 0)
        dest.writeString(containerNumberRegex)
        dest.writeInt(containerNumberLimit)
        dest.writeString(sealNo)
        dest.writeString(notes)
        // A nullable enum is written as a 1 flag followed by the constant's name, or as 0 alone
        // when it is absent. Creator restores it with JobStatus.valueOf, which throws if no
        // constant has the stored name.
        status?.let {
            dest.writeInt(1)
            dest.writeString(status!!.name)
        } ?: dest.writeInt(0)
        dest.writeString(jobStatusLabel)
        dest.writeString(jobReceivedDateTime)
        dest.writeString(jobAcknowledgedDateTime)
        dest.writeString(jobStartDateTime)
        dest.writeString(jobEndDateTime)
        dest.writeInt(assignmentSequence)
        dest.writeInt(assignedPrimeMoverId)
        dest.writeString(carrierBookingReference)
        // The Date goes through Java serialization, and a null Date is written as null and read
        // back as null.
        dest.writeSerializable(neededBy)
        dest.writeString(agentName)
        // A nullable Boolean takes a presence flag and then its value: false writes 1, 0, and null
        // writes only 0. The later Boolean? fields follow the same pattern.
        isBroadcastTripcard?.let {
            dest.writeInt(1)
            dest.writeInt(if (isBroadcastTripcard!!) 1 else 0)
        } ?: dest.writeInt(0)
        // Layout is flag, size, then one serialized element each. An empty
        // list writes 1, 0 and reads back as an empty list, not null.
        containers?.let {
            dest.writeInt(1)
            dest.writeInt(containers!!.size)
            for (container in containers!!) {
                // Each element is written with Java serialization, so every ContainerNumberEntity
                // must be Serializable.
                dest.writeSerializable(container)
            }
        } ?: dest.writeInt(0)
        dest.writeString(locationStatus)
        isContainerizedJob?.let {
            dest.writeInt(1)
            dest.writeInt(if (isContainerizedJob!!) 1 else 0)
        } ?: dest.writeInt(0)
        dest.writeString(internalReferenceId)
        isEpodRequired?.let {
            dest.writeInt(1)
            dest.writeInt(if (isEpodRequired!!) 1 else 0)
        } ?: dest.writeInt(0)
        isContentSelectable?.let {
            dest.writeInt(1)
            dest.writeInt(if (isContentSelectable!!) 1 else 0)
        } ?: dest.writeInt(0)
    }

    /**
     * Constructor arguments are read positionally. If any read differs in type or position from
     * its write, every later value is misaligned.
     */
    class Creator : Parcelable.Creator<NewJobListItem> {
        override fun createFromParcel(source: Parcel): NewJobListItem {
            return NewJobListItem(
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readDouble(),
                source.readDouble(),
                source.readString(),
                source.readString(),
                source.readDouble(),
                source.readDouble(),
                source.readInt() != 0,
                source.readString(),
                source.readInt() != 0,
                source.readString(),
                source.readInt(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0)
                    null
                else
                    JobStatus.valueOf(source.readString()!!),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readString(),
                source.readSerializable() as Date?,
                source.readString(),
                if (source.readInt() == 0) null else source.readInt() != 0,
                if (source.readInt() == 0) null else (ArrayList<ContainerNumberEntity>().apply {
                    // This count is read only after a non-zero flag. The loop consumes exactly
                    // that many serialized entries, so a count of 0 gives an empty ArrayList.
                    val numJobList = source.readInt()
                    for (x in 0 until numJobList) {
                        add(source.readSerializable() as ContainerNumberEntity)
                    }
                }),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt() != 0,
                source.readString(),
                if (source.readInt() == 0) null else source.readInt() != 0,
                if (source.readInt() == 0) null else source.readInt() != 0
            )
        }

        /**
         * The framework calls this to size arrays when unparceling several items, and every slot
         * starts as null.
         */
        override fun newArray(size: Int): Array<NewJobListItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewJobListItem> = NewJobListItem.Creator()
    }
}
