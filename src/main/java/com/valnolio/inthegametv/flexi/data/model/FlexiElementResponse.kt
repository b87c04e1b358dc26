package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.data.model.FlexiActionResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiAnimationsResponse.Companion.toObjectDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiDesignResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiVideoRectResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import kotlin.math.roundToInt

/**
 * Response model for a Flexi element
 */
data class FlexiElementResponse(
    @SerializedName("id")
    val id: String?,
    val type: String?,
    val value: String?,
    val placeholder: String?,
    val sound: String?,
    val onContentEnd: String?,
    val actions: List<FlexiActionResponse>?,
    val rect: FlexiVideoRectResponse?,
    val design: FlexiDesignResponse?,
    val analytics: Any?, // Can be FlexiVideoAnalyticsResponse or FlexiAnalyticsResponse
    val frames: FlexiVideoMetadataResponse?,
    val animations: FlexiAnimationsResponse?,
    val preloadRequired: Boolean?,
    val isHidden: Boolean?,
    val zIndex: String?,           // Z-Index as String
    val objectFit: String?,
    val content: List<FlexiElementResponse>?,
    // Grid properties
    val minCellSpacing: String? = null,  // Minimum cell spacing for grid
    val cellSize: String? = null,        // Cell size for grid
    val direction: String? = null,       // Direction
    val contentDistribution: String? = null,  // Content distribution in grid
    val limit: Int? = null,              // Limit of grid items to show
    val items: String? = null            // Items for data-driven items
) {
    companion object {
        /**
         * Maps a FlexiElementResponse to a FlexiElement
         */
        fun FlexiElementResponse.toDomain(): FlexiElement {
            // Map actions
            val domainActions = actions?.mapNotNull { it.toDomain() } ?: emptyList()

            // Determine rect based on element type
            val domainRect = when (type) {
                "videoAdBreak" -> FlexiVideoRect.DEFAULT_FULL_SCREEN  // Ad breaks are always 100%×100%
                else -> rect?.toDomain()
            }

            // Map video analytics (video elements only)
            val videoAnalytics = when {
                // Video analytics are read only when the type is exactly "video"; other types
                // ignore this branch even if analytics are present.
                type == "video" && analytics != null -> {
                    val analyticsResponse = parseAsVideoAnalytics(analytics)
                    if (analyticsResponse != null) {
                        with(FlexiVideoAnalyticsResponse) { analyticsResponse.toDomain() }
                    } else {
                        null
                    }
                }
                else -> null
            }
            // Frames are passed through for every type, even when null.
            val metadata = with(FlexiVideoMetadataResponse) { frames.toDomain() }

            // Map analytics from element level (for label/image/qrcode, case-insensitive)
            val elementAnalytics = when {
                // These types match case-insensitively, while the "video" and "videoAdBreak"
                // checks are exact, so "Video" gets no video analytics.
                type?.contentEquals("label", ignoreCase = true) == true ||
                    type?.contentEquals("image", ignoreCase = true) == true ||
                    type?.contentEquals("qrcode", ignoreCase = true) == true -> {
                    // For label/image/qrcode, parse as FlexiAnalyticsResponse
                    val analyticsResponse = analytics?.let { parseAsAnalytics(it) }
                    if (analyticsResponse != null) {
                        with(FlexiAnalyticsResponse) { analyticsResponse.toDomain() }
                    } else {
                        null
                    }
                }
                else -> null
            }

            // Map design
            val domainDesign = design?.let { FlexiDesignResponse.toDomain(it) }

            // Map animations
            val domainAnimations = animations?.toObjectDomain()

            // Map nested content recursively
            val domainContent = content?.map { it.toDomain() }

            // Determine zIndex: videoAdBreak gets max value, otherwise parse string or default to -1
            val zIndexValue = when (type) {
                "videoAdBreak" -> Integer.MAX_VALUE
                else -> zIndex?.toDoubleOrNull()?.roundToInt() ?: -1
            }

            // Grid defaults when the response leaves them out
            val resolvedMinCellSpacing = minCellSpacing ?: ""
            // Applies when the response sends no cell size.
            val resolvedCellSize       = cellSize       ?: "20%"
            // A missing limit means no cap on grid items.
            val resolvedLimit          = limit          ?: Int.MAX_VALUE

            // Defaults when fields are absent: preloadRequired is true and isHidden is false.
            // isFullScreen is true unless objectFit is exactly "true" or "false". A sound that is
            // not numeric becomes null. zIndex "2.5" rounds to 3, and a non-numeric zIndex becomes
            // -1.
            return FlexiElement(
                id = id,
                typeAsString = type,
                value = value?.trim(),
                placeholder = placeholder,
                sound = sound?.toFloatOrNull(),
                onContentEnd = onContentEnd,
                actions = domainActions,
                rect = domainRect,
                designs = domainDesign,
                videoAnalytics = videoAnalytics,
                frames = metadata,
                analytics = elementAnalytics,
                animations = domainAnimations,
                preloadRequired = preloadRequired ?: true,
                isHidden = isHidden ?: false,
                objectFit = objectFit?.toBooleanStrictOrNull() ?: true,
                zIndex = zIndexValue,
                content = domainContent,
                minCellSpacing = resolvedMinCellSpacing,
                cellSize = resolvedCellSize,
                limit = resolvedLimit,
                items = items,
                direction = direction,
                contentDistribution = contentDistribution
            )
        }

        /**
         * Parse analytics response as video analytics.
         * Returns null if the conversion fails.
         */
        private fun parseAsVideoAnalytics(analytics: Any): FlexiVideoAnalyticsResponse? {
            // Gson fills an untyped Any field with maps, lists and primitives, so writing it back
            // to JSON and reading it again rebuilds it as the typed class.
            return try {
                // Convert to JSON and back to ensure proper deserialization
                val jsonStr = LibraryModule.gson.toJson(analytics)
                LibraryModule.gson.fromJson(jsonStr, FlexiVideoAnalyticsResponse::class.java)
            } catch (e: Exception) {
                // Any failure drops only the analytics; the rest of the element still maps.
                null
            }
        }

        /**
         * Parse analytics response as element analytics.
         * Returns null if the conversion fails.
         */
        private fun parseAsAnalytics(analytics: Any): FlexiAnalyticsResponse? {
            // The same JSON round trip as parseAsVideoAnalytics, turning the untyped value into
            // FlexiAnalyticsResponse.
            return try {
                // Convert to JSON and back to ensure proper deserialization
                val jsonStr = LibraryModule.gson.toJson(analytics)
                LibraryModule.gson.fromJson(jsonStr, FlexiAnalyticsResponse::class.java)
            } catch (e: Exception) {
                // A malformed analytics value yields null instead of stopping the element mapping.
                null
            }
        }
    }
}
