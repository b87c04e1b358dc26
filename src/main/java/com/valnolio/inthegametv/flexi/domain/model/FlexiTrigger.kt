/*
 * Holds a trigger's id, delay text, start flag text and its list of actions, and moves them
 * through an Android Parcel by hand. writeToParcel and the Parcel constructor must keep the same
 * order: three strings, an action count, then each action's own parcel data.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiTrigger(
        val id: String,
        val delay: String,
        val performOnStart: String = "false",
        val actions: List<FlexiAction>
):Parcelable
{
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            mutableListOf<FlexiAction>().apply {
                // Reads the count written by writeToParcel, then rebuilds that many actions in
                // order; a count of zero gives an empty list.
                val listCount =  parcel.readInt()
                for (i in 0 until listCount)
                {
                    add(FlexiAction.CREATOR.createFromParcel(parcel))
                }

            }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(delay)
        parcel.writeString(performOnStart)
        parcel.writeInt(actions.size)
        actions.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FlexiTrigger> {
        override fun createFromParcel(parcel: Parcel): FlexiTrigger {
            return FlexiTrigger(parcel)
        }

        override fun newArray(size: Int): Array<FlexiTrigger?> {
            return arrayOfNulls(size)
        }
    }
}
