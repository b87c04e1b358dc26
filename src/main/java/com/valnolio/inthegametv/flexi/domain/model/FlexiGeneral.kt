/*
 * Holds the general settings of a flexi item (id, analytics, closeable flag, preload, timeout,
 * duration and display conditions) and lets them travel through an Android Parcel. invalidateModel
 * fills missing timing values with defaults. writeToParcel and CREATOR must handle the fields in
 * the same order. Each nullable non-string field is preceded by an int flag, where 0 means null.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiGeneral(
    val id: String,
    var analytics: FlexiAnalytics?,
    val closeable: Boolean,
    val preload: Long?,
    val timeout: Long?,
    val duration: String?,
    val conditions: List<Condition>?
) : IFlexi<FlexiGeneral>, Parcelable {

    /**
     * Only a null timeout becomes DEFAULT_TIMEOUT (30) and only a null duration becomes
     * "00:00:15". A null preload stays null, and defaultModel is not read.
     */
    override fun invalidateModel(defaultModel: FlexiGeneral?) = copy(
        timeout = timeout ?: DEFAULT_TIMEOUT,
        duration = duration ?: "00:00:15"
    )

    /**
     * Returns a copy with the same id and duration as this instance. The vars map is not read.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiGeneral {
        return copy(id = id, duration = duration)
    }

    /**
     * The body is empty, so container and screen sizes leave this model unchanged.
     */
    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double
    ) {
    }

    companion object {
        const val DEFAULT_DURATION = 15L
        const val DEFAULT_PRELOAD = 10L
        const val DEFAULT_TIMEOUT = 30L

        @JvmField
        val CREATOR: Parcelable.Creator<FlexiGeneral> =
            object : Parcelable.Creator<FlexiGeneral> {
                // Reads values back in the same order that writeToParcel writes them. For the
                // conditions, a flag comes first, then the count, then each Condition.
                override fun createFromParcel(parcel: Parcel): FlexiGeneral {
                    return FlexiGeneral(
                        parcel.readString()!!,
                        if (parcel.readInt() == 0) null else FlexiAnalytics.CREATOR.createFromParcel(
                            parcel
                        ),
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readLong(),
                        if (parcel.readInt() == 0) null else parcel.readLong(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else ArrayList<Condition>().also { conditions ->
                            repeat(parcel.readInt()) {
                                conditions.add(
                                    Condition.CREATOR.createFromParcel(
                                        parcel
                                    )
                                )
                            }
                        }
                    )
                }

                override fun newArray(size: Int): Array<FlexiGeneral?> {
                    return arrayOfNulls(size)
                }
            }

        // A new default instance is built on every access
        val DEFAULT: FlexiGeneral
            get() = FlexiGeneral("", null, false, DEFAULT_PRELOAD, DEFAULT_TIMEOUT, "00:00:15", null)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, preload 10 and timeout null are written as 1, 10L, 0, with no long after the
     * second flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if (analytics != null) {
            parcel.writeInt(1)
            analytics!!.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        // Stored as 1 or 0. Any nonzero int reads back as true.
        parcel.writeInt(if (closeable) 1 else 0)
        if (preload != null) {
            parcel.writeInt(1)
            parcel.writeLong(preload)
        } else {
            parcel.writeInt(0)
        }
        if (timeout != null) {
            parcel.writeInt(1)
            parcel.writeLong(timeout)
        } else {
            parcel.writeInt(0)
        }
        // Written without a flag, because a Parcel string can itself carry null.
        parcel.writeString(duration)
        // An empty list is written as flag 1 and size 0, so it reads back as an empty list rather
        // than null.
        if (conditions != null) {
            parcel.writeInt(1)
            parcel.writeInt(conditions.size)
            conditions.forEach { it.writeToParcel(parcel, flags) }
        } else {
            parcel.writeInt(0)
        }
    }

    data class Condition(val type: String, val arg1: String, val arg2: String?) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Condition> = object : Parcelable.Creator<Condition> {
                // type and arg1 are read with !!, so a null in either of those positions throws.
                override fun createFromParcel(parcel: Parcel): Condition {
                    return Condition(parcel.readString()!!, parcel.readString()!!, parcel.readString())
                }

                override fun newArray(size: Int): Array<Condition?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }
        /**
         * Writes the three strings in the order createFromParcel reads them. arg2 may be null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(arg1)
            parcel.writeString(arg2)
        }

    }
}
