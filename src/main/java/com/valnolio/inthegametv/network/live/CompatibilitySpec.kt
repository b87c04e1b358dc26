/*
 * Holds the allowed devices, screen-size labels and aspect-ratio labels for a piece of content,
 * and moves them between JSON, Parcels and the data class. JSON parsing fills each set from an
 * optional array. Parcel writing and reading go through the same three sets in the same order,
 * each as a count followed by that many strings.
 */
package com.valnolio.inthegametv.network.live

import org.json.JSONArray
import org.json.JSONObject

data class CompatibilitySpec(
    val devices: Set<String> = emptySet(),
    val screenSizes: Set<String> = emptySet(),
    val aspectRatios: Set<String> = emptySet()
) : android.os.Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<CompatibilitySpec> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: android.os.Parcel): CompatibilitySpec {
                val devices = mutableSetOf<String?>()
                // Each set is read as a count followed by that many strings, in the order devices,
                // sizes, ratios, which must stay in step with writeToParcel.
                val devicesSize = parcel.readInt()
                repeat(devicesSize) { devices.add(parcel.readString()) }
                
                val sizes = mutableSetOf<String?>()
                val sizesSize = parcel.readInt()
                repeat(sizesSize) { sizes.add(parcel.readString()) }
                
                val ratios = mutableSetOf<String?>()
                val ratiosSize = parcel.readInt()
                repeat(ratiosSize) { ratios.add(parcel.readString()) }
                
                // readString is typed nullable, so the sets are built as String? and cast
                // unchecked to the non-null types.
                return CompatibilitySpec(devices as Set<String>, sizes as Set<String>, ratios as Set<String>)
            }
            
            override fun newArray(size: Int): Array<CompatibilitySpec?> {
                return arrayOfNulls(size)
            }
        }
        
        /**
         * Parses [CompatibilitySpec] from a JSON string.
         */
        fun fromJson(json: String): CompatibilitySpec {
            // Malformed JSON makes JSONObject throw; a missing or non-array key gives null, which
            // toStringSet turns into an empty set.
            val jsonObject = JSONObject(json)
            return CompatibilitySpec(
                devices = jsonObject.optJSONArray("devices").toStringSet(),
                screenSizes = jsonObject.optJSONArray("screenSizes").toStringSet(),
                aspectRatios = jsonObject.optJSONArray("aspectRatios").toStringSet()
            )
        }

        /** Converts a [JSONArray] into a [Set] of strings */
        private fun JSONArray?.toStringSet(): Set<String> {
            if (this == null) return emptySet()
            val set = mutableSetOf<String>()
            for (i in 0 until length()) {
                // Entries are trimmed, so " tv " matches "tv"; values that are equal after
                // trimming collapse into one set entry.
                val value = optString(i).trim()
                set.add(value)
            }
            return set
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        // Writes a count before each set's strings so createFromParcel knows how many to read
        // back.
        parcel.writeInt(devices.size)
        devices.forEach { parcel.writeString(it) }
        
        parcel.writeInt(screenSizes.size)
        screenSizes.forEach { parcel.writeString(it) }
        
        parcel.writeInt(aspectRatios.size)
        aspectRatios.forEach { parcel.writeString(it) }
    }
}
