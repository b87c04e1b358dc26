/*
 * Lists the kinds of flexi element, with per-kind focusability flags and an optional alternate
 * name accepted when parsing type strings.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class FlexiElementType(val isFocusable: Boolean = false, val isChildFocusable: Boolean = false, val altName: String? = null) {
    LABEL,
    BUTTON(
        isFocusable = true,
    ),
    LIST,
    IMAGE,
    QRCODE,
    VIDEO,
    CONTAINER,
    NONE,
    VIDEO_AD_BREAK(
        altName = "videoAdBreak",
    ),
    MAIN_VIDEO(
        altName = "mainVideo",
    );

    companion object {
        /**
         * Matches case-insensitively on either the constant name or altName, so "mainvideo" and
         * "MAIN_VIDEO" both give MAIN_VIDEO; unmatched strings give NONE.
         */
        fun String.asColumnType() = entries.firstOrNull {
            it.name.equals(this, true) || it.altName.equals(this, true)
        } ?: NONE
    }
}
