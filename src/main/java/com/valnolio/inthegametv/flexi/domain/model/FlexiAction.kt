/*
 * Holds one action as nullable strings plus optional nested iteration, request, animation and
 * analytics payloads, and turns it into an Android Parcel and back. Writing and reading must
 * follow one order: seven strings, then, for each of the four optional objects, an int flag (0 for
 * absent, 1 for present) followed by that object's own fields. Each CREATOR companion rebuilds its
 * type through the Parcel constructor. A nested sealed value type holds either one string or a
 * string list and can present both as a list.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.valnolio.inthegametv.flexi.domain.iteration.IterationManager
import com.valnolio.inthegametv.flexi.domain.request.RequestManager
import kotlinx.parcelize.parcelableCreator

data class FlexiAction(
    val id: String?,
    val type: String?,
    val trigger: String?,
    val dataAsPrimitive: String?,
    val target: String?,
    val delay: String?,
    val duration: String?,
    val dataIteration: IterationManager.IterationData? = null,
    val dataRequest: RequestManager.DynamicRequest? = null,
    val dataAnimation: AnimationData? = null,
    val analytics: FlexiAnalytics?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. A flag of 0 yields null and
     * reads nothing more for that slot, so reordering any read here or in writeToParcel would
     * shift every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else IterationManager.IterationData.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<RequestManager.DynamicRequest>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else AnimationData.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else FlexiAnalytics.CREATOR.createFromParcel(parcel)
    )

    /**
     * True only for the exact, case-sensitive text "onClick"; a null trigger or "onclick" gives
     * false.
     */
    val onClick: Boolean
        get() = trigger == "onClick"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(trigger)
        parcel.writeString(dataAsPrimitive)
        parcel.writeString(target)
        parcel.writeString(delay)
        parcel.writeString(duration)
        // Writes a flag of 1 before the payload so the constructor knows to call the nested
        // creator; a flag of 0 alone stands for null.
        if (dataIteration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            dataIteration.writeToParcel(parcel, flags)
        }
        if (dataRequest == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            dataRequest.writeToParcel(parcel, flags)
        }
        if (dataAnimation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            dataAnimation.writeToParcel(parcel, flags)
        }
        if (analytics == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            analytics.writeToParcel(parcel, flags)
        }
    }

    /**
     * Returns 0, so no special contents such as file descriptors are reported for this parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    sealed class FlexiActionValue : Parcelable {
        data class StringValue(val value: String) : FlexiActionValue() {
            /**
             * The !! throws if a null string sits at this position, so a restored StringValue
             * always has a non-null value.
             */
            constructor(parcel: Parcel) : this(parcel.readString()!!)

            override fun isEmpty(): Boolean {
                return value.isEmpty()
            }

            /**
             * Wraps the single string so both variants can be read as a list. "a" becomes ["a"],
             * and "" becomes [""], a one-element list even though isEmpty returns true for it.
             */
            override fun asList(): List<String> {
                return listOf(value)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(value)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<StringValue> {
                override fun createFromParcel(parcel: Parcel): StringValue {
                    return StringValue(parcel)
                }

                override fun newArray(size: Int): Array<StringValue?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class ListValue(val value: List<String>) : FlexiActionValue() {
            /**
             * createStringArrayList must return a non-null list here, otherwise the !! throws.
             */
            constructor(parcel: Parcel) : this(parcel.createStringArrayList()!!)

            override fun isEmpty(): Boolean {
                return value.isEmpty()
            }

            override fun asList(): List<String> {
                // Returns the held list itself rather than building a new one.
                return value
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeStringList(value)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<ListValue> {
                override fun createFromParcel(parcel: Parcel): ListValue {
                    return ListValue(parcel)
                }

                override fun newArray(size: Int): Array<ListValue?> {
                    return arrayOfNulls(size)
                }
            }
        }

        abstract fun isEmpty(): Boolean

        abstract fun asList(): List<String>

        companion object {
            // Declared on a nullable receiver, so it can be called on null and returns true there
            // as well as for an empty value.
            fun FlexiActionValue?.isNullOrEmpty(): Boolean {
                return this == null || this.isEmpty()
            }
        }
    }

    /**
     * Animation settings kept as three nullable strings, written and read in the order type,
     * duration, value.
     */
    data class AnimationData(
        val type: String?,
        val duration: String?,
        val value: String?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(duration)
            parcel.writeString(value)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AnimationData> {
            override fun createFromParcel(parcel: Parcel): AnimationData {
                return AnimationData(parcel)
            }

            override fun newArray(size: Int): Array<AnimationData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Creator that rebuilds a FlexiAction from a parcel; newArray returns an array of the
     * requested size with every slot null.
     */
    companion object CREATOR : Parcelable.Creator<FlexiAction> {
        override fun createFromParcel(parcel: Parcel): FlexiAction {
            return FlexiAction(parcel)
        }

        override fun newArray(size: Int): Array<FlexiAction?> {
            return arrayOfNulls(size)
        }
    }
}
