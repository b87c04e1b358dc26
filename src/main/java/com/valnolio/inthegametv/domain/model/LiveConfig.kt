/*
 * Wraps a single interval in a Parcelable so it can be passed through a Parcel as one long.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class LiveConfig(val interval: Long) : Parcelable {

    /**
     * Reads back the lone long that writeToParcel writes, with no presence marker because interval
     * cannot be null.
     */
    constructor(parcel: Parcel) : this(parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(this.interval)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveConfig> {
        override fun createFromParcel(parcel: Parcel): LiveConfig {
            return LiveConfig(parcel)
        }

        override fun newArray(size: Int): Array<LiveConfig?> {
            return arrayOfNulls(size)
        }
    }
}
