/*
 * Makes an edited seal number parcelable: the container id and the serial number are written and
 * read back in one fixed order.
 */
package com.zenlenix.hcs.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A seal number as the driver edited it (ContainerInfoView.getEditingSerialNo), passed to
 * JobsUpdateService in a parcelable list extra.
 */
class EditingSerialNumbers(
    val containerId: Int,
    val serialNo: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // createFromParcel reads the values back in this same order, so any change here must be
        // mirrored there.
        out.writeInt(containerId)
        out.writeString(serialNo)
    }

    class Creator : Parcelable.Creator<EditingSerialNumbers> {
        override fun createFromParcel(parcel: Parcel): EditingSerialNumbers {
            return EditingSerialNumbers(parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<EditingSerialNumbers?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which Android's Parcelable unmarshalling looks up
         * by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EditingSerialNumbers> = Creator()
    }
}
