/*
 * Holds four nullable strings and passes them through a Parcel. writeToParcel and createFromParcel
 * both use the order image, streamUrl, name, extraSettings, and Schedule's parcel code embeds this
 * layout inline.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Meta(
    val image: String?,
    val streamUrl: String?,
    val name: String?,
    val extraSettings: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(streamUrl)
        parcel.writeString(name)
        parcel.writeString(extraSettings)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Meta> {
        override fun createFromParcel(parcel: Parcel): Meta {
            // Arguments are read by position, so reordering them would silently swap fields.
            return Meta(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Meta?> {
            return arrayOfNulls(size)
        }
    }
}
