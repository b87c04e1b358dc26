/*
 * Models one scheduled entry that can be sent between Android components through a Parcel, and can
 * turn itself into an ActualScheduleItem whose start is pushed back by ads. The Parcel constructor
 * and writeToParcel must read and write the fields in the same order. Each nullable field is
 * preceded by a 0/1 presence flag. Creatives are handed to Creative's own parcel methods.
 * toPreparedClock reads only start and the ad list, and copies every other field unchanged.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.utils.Logger

data class ScheduleItem(
    val id: String,
    val startAnchor: String,
    val start: Long?,
    val interval: Long?,
    val intervalEnd: Long?,
    val url: String,
    val creatives: List<Creative>?
) : Parcelable {

    /**
     * Mirrors writeToParcel step by step: a flag of 0 gives null, otherwise the value follows.
     * readString()!! throws if a non-null field was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else mutableListOf<Creative>().apply {
            repeat(parcel.readInt()) {
                add(Creative.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(startAnchor)
        // The flag lets the reader tell a missing Long from a stored one, since a Parcel has no
        // null Long.
        if (start == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(start)
        }
        if (interval == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(interval)
        }
        if (intervalEnd == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(intervalEnd)
        }
        parcel.writeString(url)
        // An empty list writes 1 and then 0, so it reads back as an empty list, not null.
        if (creatives == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(creatives.size)
            creatives.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Converts this ScheduleItem into an ActualScheduleItem adding new values: Start and actual start.
     * The actual start is the start plus the durations of the ads that begin within the running schedule.
     * */
    fun toPreparedClock(ads: List<AdItemMetadata>): ActualScheduleItem {
        // A null start counts as 0, both here and in the comparison below.
        val startTime = start ?: 0L
        val listOfAds = mutableListOf<AdItemMetadata>()
        var currentScheduleEndTime: Long = 0L

        // Ads are checked in list order against the start shifted by the ads taken so far.
        // Example: start 1000, with ads at 500/200, 1150/300 and 1600/100. The first gives 200,
        // the second (1150 ≤ 1200) gives 500, and the third fails (1600 > 1500), so actualStart is
        // 1500.
        ads.forEach { adItem ->
            Logger.d("TEST_ADS_METADATA", "adItem timeMillis ${adItem.timeMillis} compare to ${(start ?: 0L) + currentScheduleEndTime}")
            if (adItem.timeMillis <= (start ?: 0L) + currentScheduleEndTime) {
                listOfAds.add(adItem)
                currentScheduleEndTime += adItem.durationMillis
            }
        }
        Logger.d("TEST_ADS_METADATA", "id $currentScheduleEndTime start ${(start ?: 0L) + currentScheduleEndTime}")

        return ActualScheduleItem(
            id = id,
            startAnchor = startAnchor,
            start = startTime,
            actualStart = startTime + currentScheduleEndTime,
            interval = interval,
            intervalEnd = intervalEnd,
            url = url,
            creatives = creatives
        )
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScheduleItem> {
            override fun createFromParcel(parcel: Parcel): ScheduleItem {
                return ScheduleItem(parcel)
            }

            override fun newArray(size: Int): Array<ScheduleItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
