/*
 * Parcelable holder of one upload's state: success flag, file id and URL, progress and job id.
 * writeToParcel and Creator.createFromParcel must handle the five values in the same order.
 * Android finds the Creator through the static CREATOR field.
 */
package com.zenlenix.hcs.entity.request

import android.os.Parcel
import android.os.Parcelable

class JobAttachmentRequest(
   var isSuccess: Boolean,
   var fileId: String,
   var fileUrl: String,
    var progressPercent:Int=0,
    var jobId:Int
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The Boolean is stored as 1 or 0, and reading treats any nonzero int as true.
        out.writeInt(if (isSuccess) 1 else 0)
        out.writeString(fileId)
        out.writeString(fileUrl)
        out.writeInt(progressPercent)
        out.writeInt(jobId)
    }

    class Creator : Parcelable.Creator<JobAttachmentRequest> {
        override fun createFromParcel(parcel: Parcel): JobAttachmentRequest {
            // Reads in write order, and the !! throws if either string comes back null.
            return JobAttachmentRequest(
                parcel.readInt()!=0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<JobAttachmentRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Parcelable lookup
         * expects it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<JobAttachmentRequest> = Creator()
    }
}
