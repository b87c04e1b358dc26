/*
 * Carries per-interaction settings (origin metadata, a raw-data flag, timing values and a
 * scheduling type) and serializes them to a Parcel. Each nullable field is preceded by an int
 * marker, 1 when present and 0 when absent, and the value follows only when present. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class InteractionOptions(
    val interactionMetadata: InteractionMetadata? = null,
    val isRawData: Boolean = false,
    val relativeTime: Long? = null,
    val playerTime: Long? = null,
    val flexiPreRenderTime: Long = 0L,
    val absoluteFireTime: Long = 0L,
    val schedulingType: String? = null,
) : Parcelable {

    /**
     * Only the exact, case-sensitive string "pause" matches, so null or any other value gives
     * false.
     */
    fun isPauseAd(): Boolean = schedulingType == "pause"

    /**
     * Each nullable field reads its marker first, and the following value is read only for a
     * nonzero marker, mirroring the writes.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else InteractionMetadata.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nested metadata is written inline after its marker, which is why the constructor
        // reads it back through InteractionMetadata.CREATOR.
        interactionMetadata.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        // Written as 1 or 0, and the constructor treats any nonzero int as true.
        parcel.writeInt(if (isRawData) 1 else 0)
        relativeTime.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(it)
            }
        }
        playerTime.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeLong(it)
            }
        }
        // These non-null longs default to 0 and are written without a marker.
        parcel.writeLong(flexiPreRenderTime)
        parcel.writeLong(absoluteFireTime)
        parcel.writeString(schedulingType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR is visible from Java as a static CREATOR field, which Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<InteractionOptions> {
        override fun createFromParcel(parcel: Parcel): InteractionOptions {
            return InteractionOptions(parcel)
        }

        override fun newArray(size: Int): Array<InteractionOptions?> {
            return arrayOfNulls(size)
        }
    }
}
