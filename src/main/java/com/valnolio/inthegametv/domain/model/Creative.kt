/*
 * Carries one creative's identifiers and targeting lists, and flattens itself into an Android
 * Parcel and back so it can pass between components. The write order in writeToParcel and the read
 * order in createFromParcel must stay identical.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.network.live.CompatibilitySpec

data class Creative(
    val campaignId: String?,
    val name: String,
    val creative: String,
    val id: String,
    val subType: String?,
    val devices: List<String>?,
    val screenSizes: List<String>?,
    val aspectRatios: List<String>?,
) : Parcelable {
    /**
     * Built anew on each read. A null list becomes an empty set and duplicate entries collapse, so
     * devices [tv, tv] gives {tv}.
     */
    val compatibilitySpecs: CompatibilitySpec
        get() = CompatibilitySpec(
            devices = devices?.toSet() ?: emptySet(),
            screenSizes = screenSizes?.toSet() ?: emptySet(),
            aspectRatios = aspectRatios?.toSet() ?: emptySet()
        )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Creative> = object : Parcelable.Creator<Creative> {
            // Reads fields in exactly the order writeToParcel writes them. The !! reads throw if
            // name, creative or id come back null.
            override fun createFromParcel(parcel: Parcel) =
                Creative(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList()
                )

            override fun newArray(size: Int) = arrayOfNulls<Creative>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.campaignId)
        parcel.writeString(this.name)
        parcel.writeString(this.creative)
        parcel.writeString(this.id)
        parcel.writeString(this.subType)
        parcel.writeStringList(this.devices)
        parcel.writeStringList(this.screenSizes)
        parcel.writeStringList(this.aspectRatios)
    }
}
