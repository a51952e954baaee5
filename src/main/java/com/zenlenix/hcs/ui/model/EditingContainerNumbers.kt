/*
 * Makes an edited container number parcelable, writing the id, the number and the nullable driver
 * report in a fixed order that reading must follow.
 */
package com.zenlenix.hcs.ui.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A container number as the driver edited it (ContainerInfoView.getEditingContainerNo), passed to
 * JobsUpdateService in a parcelable list extra.
 */
class EditingContainerNumbers(
    val containerId: Int,
    val containerNo: String?,
    val driverReport: Boolean?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(containerId)
        out.writeString(containerNo)
        // writeValue stores a type tag with the value, so a null driver report comes back as null
        // rather than false.
        out.writeValue(driverReport)
    }

    class Creator : Parcelable.Creator<EditingContainerNumbers> {
        override fun createFromParcel(parcel: Parcel): EditingContainerNumbers {
            return EditingContainerNumbers(
                parcel.readInt(),
                parcel.readString(),
                parcel.readValue(Boolean::class.java.classLoader) as Boolean?
            )
        }

        override fun newArray(size: Int): Array<EditingContainerNumbers?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditingContainerNumbers> = Creator()
    }
}
