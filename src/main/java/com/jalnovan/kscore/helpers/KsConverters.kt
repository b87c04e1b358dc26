/*
 * Two-way string conversions for list, theme and enum fields: Gson JSON for the Marker and Author
 * lists and Theme, constant names for the rest. Enum lookups fall back to a default on
 * unrecognized text instead of throwing.
 */
package com.jalnovan.kscore.helpers

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalnovan.kscore.feed.model.Author
import com.jalnovan.kscore.feed.model.Place
import com.jalnovan.kscore.feed.model.toPlace
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.OpenInType
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.theme.Marker
import com.jalnovan.kscore.theme.Theme

internal class KsConverters {
    fun fromMarkerListToString(markers: List<Marker>): String {
        return Gson().toJson(markers)
    }

    fun fromStringToMarkerList(jsonString: String): List<Marker> {
        val type = object : TypeToken<List<Marker>>() {}.type
        // Gson returns null for empty input, so "" yields an empty list; malformed JSON still
        // throws.
        return Gson().fromJson(jsonString, type) ?: emptyList()
    }

    fun toOpenInType(value: String): OpenInType {
        return try {
            // valueOf matches exact, case-sensitive constant names, so any other text, such as a
            // lowercase variant, returns NONE.
            OpenInType.valueOf(value)
        } catch (e: Exception) {
            OpenInType.NONE
        }
    }

    fun fromOpenInType(value: OpenInType): String {
        return value.name
    }

    fun toReasonReport(value: String): ReasonReport {
        return try {
            ReasonReport.valueOf(value)
        } catch (e: Exception) {
            // Round-trips with fromReasonReport, since both sides use the constant name.
            ReasonReport.none
        }
    }

    fun fromReasonReport(value: ReasonReport): String {
        return value.name
    }

    fun toActionReport(value: String): ActionReport {
        return try {
            ActionReport.valueOf(value)
        } catch (e: Exception) {
            ActionReport.none
        }
    }

    fun fromActionReport(value: ActionReport): String {
        return value.name
    }

    fun toPlace(value: String): Place {
        // Parsing is left to the toPlace extension, while fromPlace writes value.name.
        return value.toPlace()
    }

    fun fromPlace(value: Place): String {
        return value.name
    }

    fun fromAuthorListToString(authors: List<Author>): String {
        return Gson().toJson(authors)
    }

    fun fromStringToAuthorList(jsonString: String): List<Author> {
        val type = object : TypeToken<List<Author>>() {}.type
        return Gson().fromJson(jsonString, type) ?: emptyList()
    }

    fun fromThemeString(theme: Theme): String {
        return Gson().toJson(theme)
    }

    fun fromStringToTheme(jsonString: String): Theme {
        val type = object : TypeToken<Theme>() {}.type
        // Empty input gives a default Theme() rather than null.
        return Gson().fromJson(jsonString, type) ?: Theme()
    }

    fun toFeedItemType(value: String): FeedItemType {
        return try {
            // For example, "News" fails the exact match and becomes none.
            FeedItemType.valueOf(value)
        } catch (e: Exception) {
            FeedItemType.none
        }
    }

    fun fromFeedItemType(value: FeedItemType): String {
        return value.name
    }

    fun fromStringToReaction(value: String): Reaction {
        return try {
            // Unknown names fall back to like, not to a none value as the other enum converters
            // do.
            Reaction.valueOf(value)
        } catch (e: Exception) {
            Reaction.like
        }
    }

    fun fromReactionToString(reaction: Reaction): String {
        return reaction.name
    }
}
