package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsEvent

/**
 * Holds all analytics data for an ad.
 *
 * Implements [Parcelable]; the nullable [JsonElement] fields are written as JSON text with
 * [Parcel.writeString].
 */
data class FlexiAnalytics(
    val id: String?,
    val impression: JsonElement?,
    val error: JsonElement?,
    val noShow: JsonElement?,
    val complete: JsonElement?,
    val extraImpressions: List<String> = emptyList(),
    val extraErrors: MutableSet<String> = linkedSetOf(),
    val extraNoShow: Set<String> = linkedSetOf(),
    val extraComplete: Set<String> = linkedSetOf()
): Parcelable {

    /**
     * Builds an [FlexiAnalyticsEvent] from JSON data and returns it.
     * If there is no data to parse, null will be returned.
     *
     * The impression data is passed through [processVariable] to obtain the URLs,
     * which are then followed by [extraImpressions].
     */
    suspend fun toAnalyticsEvent(processVariable: suspend (JsonElement) -> List<String>): FlexiAnalyticsEvent? {
        // Extras alone still produce an event. Null is returned only when both sources are empty.
        if (impression == null && extraImpressions.isEmpty()) {
            return null
        }

        // A missing impression becomes an empty JsonArray, so processVariable never receives null.
        // The processed URLs come first, then extraImpressions.
        return FlexiAnalyticsEvent(impression ?: JsonArray())
            .apply {
                analyticsUrls = processVariable(impression ?: JsonArray()) + extraImpressions
            }
    }

    /**
     * Returns the error list of URLs
     */
    val errorAsList: List<String> get() {
        // Only a JSON array contributes here; null or any other element yields just extraErrors.
        // String primitives lose their quotes via asString, and other elements become JSON text:
        // ["a", 1, {"k":1}] gives "a", "1", "{\"k\":1}". Duplicates are kept.
        return (error?.takeIf { it.isJsonArray }
            ?.asJsonArray
            ?.map {
                when {
                    it.isJsonPrimitive -> it.asString
                    else -> it.toString()
                }
            }
            .orEmpty()
            .plus(extraErrors))
    }

    /**
     * Returns the no show list of URLs
     */
    val noShowAsList: List<String> get() {
        // Same rules as errorAsList, with extraNoShow appended.
        return (noShow?.takeIf { it.isJsonArray }
            ?.asJsonArray
            ?.map {
                when {
                    it.isJsonPrimitive -> it.asString
                    else -> it.toString()
                }
            }
            .orEmpty()
            .plus(extraNoShow))
    }

    /**
     * Returns the complete list of URLs
     */
    val completeAsList: List<String> get() {
        // Same rules as errorAsList, with extraComplete appended.
        return (complete?.takeIf { it.isJsonArray }
            ?.asJsonArray
            ?.map {
                when {
                    it.isJsonPrimitive -> it.asString
                    else -> it.toString()
                }
            }
            .orEmpty()
            .plus(extraComplete))
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(impression?.toString())
        parcel.writeString(error?.toString())
        parcel.writeString(noShow?.toString())
        parcel.writeString(complete?.toString())
        parcel.writeStringList(extraImpressions)
        // Each set is written as its size followed by that many strings. It is read back into a
        // LinkedHashSet so the insertion order survives.
        parcel.writeInt(extraErrors.size)
        extraErrors.forEach { parcel.writeString(it) }
        parcel.writeInt(extraNoShow.size)
        extraNoShow.forEach { parcel.writeString(it) }
        parcel.writeInt(extraComplete.size)
        extraComplete.forEach { parcel.writeString(it) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlexiAnalytics> = object : Parcelable.Creator<FlexiAnalytics> {
            override fun createFromParcel(parcel: Parcel): FlexiAnalytics {
                // Fields must be read in exactly the order writeToParcel writes them. Kotlin
                // evaluates named arguments in source order, so reordering these arguments would
                // misalign the reads.
                return FlexiAnalytics(
                    id = parcel.readString(),
                    impression = parcel.readString()?.let { Gson().fromJson(it, JsonElement::class.java) },
                    error = parcel.readString()?.let { Gson().fromJson(it, JsonElement::class.java) },
                    noShow = parcel.readString()?.let { Gson().fromJson(it, JsonElement::class.java) },
                    complete = parcel.readString()?.let { Gson().fromJson(it, JsonElement::class.java) },
                    extraImpressions = parcel.createStringArrayList(),
                    extraErrors = (0 until parcel.readInt()).mapTo(LinkedHashSet()) { parcel.readString()!! },
                    extraNoShow = (0 until parcel.readInt()).mapTo(LinkedHashSet()) { parcel.readString()!! },
                    extraComplete = (0 until parcel.readInt()).mapTo(LinkedHashSet()) { parcel.readString()!! },
                )
            }

            override fun newArray(size: Int): Array<FlexiAnalytics?> = arrayOfNulls(size)
        }
    }
}
