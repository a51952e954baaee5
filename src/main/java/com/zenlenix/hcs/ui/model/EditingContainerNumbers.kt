package com.zenlenix.hcs.ui.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The container number typed for one container of a job (ContainerInfoView.getEditingContainerNo);
 * JobsUpdateService reads a list of these from an intent extra, so it is Parcelable.
 */
class EditingContainerNumbers(
    val containerId: Int,
    val containerNumber: String?,
    val driverReport: Boolean?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(containerId)
        dest.writeString(containerNumber)
        dest.writeValue(driverReport)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EditingContainerNumbers> {
            override fun createFromParcel(source: Parcel) = EditingContainerNumbers(
                source.readInt(),
                source.readString(),
                source.readValue(Boolean::class.java.classLoader) as Boolean?
            )

            override fun newArray(size: Int) = arrayOfNulls<EditingContainerNumbers>(size)
        }
    }
}
