/*
 * Makes a tare weight entry parcelable, keeping the weight as a nullable string rather than as a
 * number.
 */
package com.zenlenix.hcs.ui.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The tare weight typed for one container of a job (ContainerInfoView.getEditingTareWeight).
 */
class EditingTareWeightNumbers(
    val containerId: Int,
    val tareWeight: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The creator reads the id first and then the string, so this order must stay.
        dest.writeInt(containerId)
        dest.writeString(tareWeight)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Parcelable unmarshalling requires.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<EditingTareWeightNumbers> {
            override fun createFromParcel(source: Parcel) =
                EditingTareWeightNumbers(source.readInt(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<EditingTareWeightNumbers>(size)
        }
    }
}
