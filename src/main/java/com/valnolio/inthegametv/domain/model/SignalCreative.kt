/*
 * Holds a signal creative's optional id, code and URL, and rebuilds it from a Parcel.
 * writeToParcel and the Parcel constructor keep the same id, code, url order, so changing one
 * means changing the other.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

/**
 * [SignalCreative] represents creative objects to advertise inside signals
 */
data class SignalCreative(
    val id: String?,
    val code: String?,
    val url: String?
) : Parcelable {
    /**
     * readString may return null, so each nullable field round-trips as null without a presence
     * flag.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(code)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SignalCreative> {
            override fun createFromParcel(parcel: Parcel): SignalCreative {
                return SignalCreative(parcel)
            }

            override fun newArray(size: Int): Array<SignalCreative?> {
                return arrayOfNulls(size)
            }
        }
    }
}
