/*
 * Holds an optional channel Schedule and a saved timestamp so they can be carried in an Android
 * Parcel. The isValid checks report whether a schedule is present, and optionally whether its slug
 * matches. writeToParcel and CREATOR must use the same field order for a round trip to rebuild an
 * equal state.
 */
package com.valnolio.inthegametv.itg

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.domain.model.Schedule

data class ITGSavedState(val channelDetails: Schedule?, val savedTime: Long) : Parcelable {


    /**
     * True only when a schedule is present and its slug equals the given one, so a state saved for
     * another channel counts as invalid.
     */
    fun isValid(slug: String): Boolean {

        return channelDetails != null && (this.channelDetails.slug == slug)
    }
    fun isValid(): Boolean {

        return channelDetails != null
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A 0/1 presence flag goes first so a null schedule can be told apart on read;
        // createFromParcel reads the flag, then the schedule, then the long.
        if (channelDetails == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            channelDetails.writeToParcel(out, flags)
        }
        out.writeLong(savedTime)
    }


    companion object CREATOR : Parcelable.Creator<ITGSavedState> {
        override fun createFromParcel(parcel: Parcel): ITGSavedState {
            return ITGSavedState(if(parcel.readInt() == 0) null else Schedule.CREATOR.createFromParcel(parcel), parcel.readLong())
        }

        override fun newArray(size: Int): Array<ITGSavedState?> {
            return arrayOfNulls(size)
        }
    }
}
