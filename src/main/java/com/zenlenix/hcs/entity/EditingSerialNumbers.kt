package com.zenlenix.hcs.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * The seal number typed for one container of a job (ContainerInfoView.getEditingSerialNo);
 * JobsUpdateService reads a list of these from an intent extra, so it is Parcelable.
 */
class EditingSerialNumbers(
    val containerId: Int,
    val sealNumber: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(containerId)
        dest.writeString(sealNumber)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EditingSerialNumbers> {
            override fun createFromParcel(source: Parcel) =
                EditingSerialNumbers(source.readInt(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<EditingSerialNumbers>(size)
        }
    }
}
