/*
 * Describes a flexi video's id, enabled flag, sheet size, frame rate, size and base URL, and lets
 * Android pass it as a Parcelable. writeToParcel writes the fields and Creator.createFromParcel
 * reads them back, so both must keep the same order and types. The companion supplies defaults.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.di.LibraryModule

data class FlexiVideoMetadata(
    val id : String?,
    val enabled : Boolean,
    val sheetSize : String?,
    val fps : Int,
    val width: Int,
    val height : Int,
    val baseUrl: String,
) : Parcelable {
    companion object {
        private const val DEFAULT_SHEET = ""
        const val DEFAULT_FPS = 22
        const val DEFAULT_WIDTH = 852
        const val DEFAULT_HEIGHT = 480
        const val DEFAULT_BASE_URL = "https://stream.inthegame.io/"

        // Built on each access so the current environment's URL is used
        val DEFAULT: FlexiVideoMetadata
            get() = FlexiVideoMetadata(
                id = null,
                enabled = false,
                sheetSize = DEFAULT_SHEET,
                fps = DEFAULT_FPS,
                width = DEFAULT_WIDTH,
                height = DEFAULT_HEIGHT,
                baseUrl = LibraryModule.environment.mcURL ?: DEFAULT_BASE_URL
            )

        @JvmField
        val CREATOR: Parcelable.Creator<FlexiVideoMetadata> = Creator()
    }

    class Creator : Parcelable.Creator<FlexiVideoMetadata> {
        override fun createFromParcel(parcel: Parcel): FlexiVideoMetadata {
            // Arguments follow writeToParcel's order; the final read asserts non-null because
            // baseUrl is non-nullable.
            return FlexiVideoMetadata(
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FlexiVideoMetadata?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Parcel gets the Boolean as 1 or 0, and createFromParcel maps any non-zero back to true.
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeString(sheetSize)
        parcel.writeInt(fps)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(baseUrl)
    }
}
