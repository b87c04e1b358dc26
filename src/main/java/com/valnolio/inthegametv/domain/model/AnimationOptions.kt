/*
 * Carries in and out animation kinds with their durations as Longs, and lets them pass through an
 * Android Parcel. writeToParcel and Creator.createFromParcel must agree on field order.
 * toAnimationOptions builds an instance from FlexiItemAnimations, filling each missing part from
 * defaults.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.domain.model.FlexiItemAnimations
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationIn.Companion.asAnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut
import com.valnolio.inthegametv.interaction.common.AnimationOut.Companion.asAnimationOut
import kotlin.math.roundToLong

data class AnimationOptions(
    val animationIn: AnimationIn,
    val animationInTime: Long,
    val animationOut: AnimationOut,
    val animationOutTime: Long
): Parcelable {
    class Creator: Parcelable.Creator<AnimationOptions> {
        /**
         * If the string is null, !! throws; if the name matches no constant, enumValueOf throws.
         */
        override fun createFromParcel(parcel: Parcel) = AnimationOptions(
            animationIn = enumValueOf(parcel.readString()!!), // enums are parcelled by name
            animationInTime = parcel.readLong(),
            animationOut = enumValueOf(parcel.readString()!!),
            animationOutTime = parcel.readLong()
        )

        override fun newArray(size: Int): Array<AnimationOptions?> = arrayOfNulls(size)

    }
    override fun describeContents(): Int = 0

    /**
     * The order is name, long, name, long, the same order createFromParcel reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(animationIn.name)
        parcel.writeLong(animationInTime)
        parcel.writeString(animationOut.name)
        parcel.writeLong(animationOutTime)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnimationOptions> = Creator()
        /**
         * Times are scaled by 1000 and rounded, so 0.25 becomes 250 and 0.0004 becomes 0. Each
         * null part falls back on its own default.
         */
        internal fun FlexiItemAnimations.toAnimationOptions() =
            AnimationOptions(
                animationIn?.asAnimationIn() ?: AnimationIn.defaultAnimation,
                animationInTime?.times(1000)?.roundToLong() ?: 150L,
                animationOut?.asAnimationOut() ?: AnimationOut.defaultAnimation,
                animationOutTime?.times(1000)?.roundToLong() ?: 150L
            )

        /**
         * Matches toAnimationOptions applied to a FlexiItemAnimations whose fields are all null.
         */
        val default = AnimationOptions(
            AnimationIn.defaultAnimation,
            150,
            AnimationOut.defaultAnimation,
            150
        )
    }
}
