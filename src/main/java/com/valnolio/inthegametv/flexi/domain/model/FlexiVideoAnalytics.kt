/*
 * Holds optional JSON payloads for six video playback milestones and turns the payload of one
 * milestone into an analytics event whose URLs come from a caller-supplied suspend function. The
 * Parcelize plugin parcels the class, and JsonElementParceler stores each JsonElement as its JSON
 * text. The IFlexi methods change nothing: they ignore sizes, and both model calls return a plain
 * copy.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsEvent
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

/**
 * A null element is written as a null string and read back as null; any other element round-trips
 * as its toString JSON text, which is parsed again on read.
 */
private object JsonElementParceler : Parceler<JsonElement?> {
    override fun create(parcel: Parcel): JsonElement? =
            parcel.readString()?.let { JsonParser().parse(it) }

    override fun JsonElement?.write(parcel: Parcel, flags: Int) {
        parcel.writeString(this?.toString())
    }
}

@Parcelize
data class FlexiVideoAnalytics(
        val id: String?,
        val impression: @WriteWith<JsonElementParceler> JsonElement?,
        val start: @WriteWith<JsonElementParceler> JsonElement?,
        val firstQuartile: @WriteWith<JsonElementParceler> JsonElement?,
        val midpoint: @WriteWith<JsonElementParceler> JsonElement?,
        val thirdQuartile: @WriteWith<JsonElementParceler> JsonElement?,
        val complete: @WriteWith<JsonElementParceler> JsonElement?
) : IFlexi<FlexiVideoAnalytics>, Parcelable {
    companion object {
        /**
         * This is a getter, so each read builds a new instance with every field null.
         */
        val DEFAULT: FlexiVideoAnalytics
            get() = FlexiVideoAnalytics(null, null, null, null, null, null, null)
    }

    override fun invalidateActualSizes(
            containerWidth: Double,
            containerHeight: Double,
            screenWidth: Double,
            screenHeight: Double
    ) {

    }

    override fun invalidateModel(defaultModel: FlexiVideoAnalytics?): FlexiVideoAnalytics {
        return copy()
    }

    enum class FlexiVideoEvent {
        IMPRESSION,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE
    }


    override fun initializeModel(vars: Map<String, Any?>): FlexiVideoAnalytics {
        return copy()
    }

    /**
     * Picks the JSON field that matches event. If that field is null, returns null without calling
     * processVariable; otherwise builds an event from that JSON and sets its analyticsUrls to what
     * processVariable returns for the same JSON. For example, MIDPOINT with midpoint set suspends
     * once on processVariable(midpoint).
     */
    suspend fun toFlexiAnalyticsEvent(
            event: FlexiVideoEvent,
            processVariable: suspend (JsonElement) -> List<String>
    ): FlexiAnalyticsEvent? {
        return when (event) {

            FlexiVideoEvent.IMPRESSION -> {
                // The field is a val of this class, so the null check smart-casts it, and it can
                // then be passed to processVariable, which takes a non-null JsonElement.
                if (impression == null) {
                    null
                } else
                    FlexiAnalyticsEvent(impression).also {
                        it.analyticsUrls = processVariable(impression)
                    }

            }
            FlexiVideoEvent.START -> {
                if (start == null) {
                    null
                } else
                    FlexiAnalyticsEvent(start).also {
                        it.analyticsUrls = processVariable(start)
                    }
            }
            FlexiVideoEvent.FIRST_QUARTILE -> {
                if (firstQuartile == null) {
                    null
                } else
                    FlexiAnalyticsEvent(firstQuartile).also {
                        it.analyticsUrls = processVariable(firstQuartile)
                    }
            }
            FlexiVideoEvent.MIDPOINT -> {
                if (midpoint == null) {
                    null
                } else
                    FlexiAnalyticsEvent(midpoint).also {
                        it.analyticsUrls = processVariable(midpoint)
                    }
            }
            FlexiVideoEvent.THIRD_QUARTILE -> {
                if (thirdQuartile == null) {
                    null
                } else
                    FlexiAnalyticsEvent(thirdQuartile).also {
                        it.analyticsUrls = processVariable(thirdQuartile)
                    }
            }
            FlexiVideoEvent.COMPLETE -> {
                if (complete == null) {
                    null
                } else
                    FlexiAnalyticsEvent(complete).also {
                        it.analyticsUrls = processVariable(complete)
                    }
            }
        }

    }


}
