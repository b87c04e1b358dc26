/*
 * Classifies home page items by the type string the backend sends, mapping each recognised string
 * to a named kind and any other value, including null, to UNKNOWN.
 */
package com.galvavio.mobile.ui.lobby.models.dto

enum class HpItemType {
    MAIN_ITEM_NEWS,
    REGULAR_TEASER,
    REGULAR_TEASER_I,
    REGULAR_TEASER_BIG,
    OPINION_ROUND_TEASER_MAIN,
    OPINION_ROUND_TEASER,
    ADVERTISING_TEASER,
    ADVERTISING_TEASER_I,
    BANNER,
    SHORT_ITEM,
    EMBEDDED_TEASER,
    AUDIO_TEASER,
    UNKNOWN;

    companion object {
        fun fromBackend(value: String?): HpItemType {
            // The input is lowercased before matching, so "RegularTeaser" yields REGULAR_TEASER; a
            // null value skips lowercase through the safe call and falls to UNKNOWN, as does any
            // unlisted string.
            return when (value?.lowercase()) {
                "mainitemnews" -> MAIN_ITEM_NEWS
                "regularteaser" -> REGULAR_TEASER
                "regularteaser_i" -> REGULAR_TEASER_I
                "regularteaserbig" -> REGULAR_TEASER_BIG
                "opinionroundteasermain" -> OPINION_ROUND_TEASER_MAIN
                "opinionroundteaser" -> OPINION_ROUND_TEASER
                "advertisingteaser" -> ADVERTISING_TEASER
                "advertisingteaser_i" -> ADVERTISING_TEASER_I
                "banner" -> BANNER
                "shortitem" -> SHORT_ITEM
                "embededteaser" -> EMBEDDED_TEASER
                "audioteaser" -> AUDIO_TEASER
                else -> UNKNOWN
            }
        }
    }
}
