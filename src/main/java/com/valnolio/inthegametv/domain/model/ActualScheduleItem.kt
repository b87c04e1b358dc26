/*
 * Holds one scheduled item with its timing, URL, optional activities, ad tag and creatives, and
 * passes between Android components as a Parcelable. writeToParcel flattens the fields in a fixed
 * order. The private constructor, reached through CREATOR, reads them back in that same order.
 * isValid and isPauseAd are plain checks on the stored values.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class ActualScheduleItem(
    val id: String,
    val startAnchor: String,
    val start: Long,
    val actualStart: Long,
    val interval: Long?,
    val intervalEnd: Long?,
    val url: String,
    var activities: List<IActivity>? = null,
    val adTagId: String? = null,
    val creatives: List<Creative>? = null,
    val flexiPreRenderTime: Long = 0L,
) : Parcelable {


    /**
     * Reads must match writeToParcel step for step. Each nullable value comes after an int flag
     * where 0 means null, and each list comes after a flag and an element count.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else ArrayList<IActivity>().apply {
            // Each activity is read with readValue using this class's class loader, then cast to
            // IActivity.
            repeat(parcel.readInt()) { add(parcel.readValue(ActualScheduleItem::class.java.classLoader) as IActivity) }
        },
        parcel.readString(),
        if (parcel.readInt() == 0) null else ArrayList<Creative>().apply {
            repeat(parcel.readInt()) { add(Creative.CREATOR.createFromParcel(parcel)) }
        },
        parcel.readLong(),
    )

    /**
     * Determine whether this clock can be added/played
     */
    fun isValid(currentTime: Long, lastPausedClockID: String?) = (this.actualStart >= currentTime
            || currentTime == 0L) && id != lastPausedClockID

    /**
     * Determine if this is a pause ad item
     */
    fun isPauseAd() = startAnchor == "pause"

    /**
     * The field order here is the wire format. Reordering or adding a field without changing the
     * constructor the same way misaligns every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(startAnchor)
        parcel.writeLong(start)
        parcel.writeLong(actualStart)
        if (interval == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(interval)
        }
        if (intervalEnd == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(intervalEnd)
        }
        parcel.writeString(url)
        if (activities == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count lets the constructor's repeat read exactly that many values; for example,
            // 3 written here means 3 readValue calls.
            parcel.writeInt(activities!!.size)
            activities?.forEach { parcel.writeValue(it) }
        }
        parcel.writeString(adTagId)
        if (creatives == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(creatives.size)
            creatives?.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeLong(flexiPreRenderTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ActualScheduleItem> {
        override fun createFromParcel(parcel: Parcel): ActualScheduleItem {
            return ActualScheduleItem(parcel)
        }

        override fun newArray(size: Int): Array<ActualScheduleItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {


        @JvmField
        val CREATOR: Parcelable.Creator<ActualScheduleItem> = Creator()
    }

}
