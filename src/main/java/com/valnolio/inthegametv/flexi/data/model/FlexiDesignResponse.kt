package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiDesign
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignBasic

/**
 * Flexi design response object
 */
data class FlexiDesignResponse(
    /** The id of the element */
    @SerializedName("id")
    val id: String?,
    /** The font configuration for the flexi */
    val font: FlexiFontResponse?,
    /** The background configuration for the flexi */
    val background: FlexiBackgroundResponse?,
    /** The border configuration for the flexi */
    val border: FlexiBorderResponse?,
    /** The focused configuration for the flexi */
    val focused: FlexiDesignResponse?,
    /** The unfocused configuration for the flexi */
    val unfocused: FlexiDesignResponse?,
    /** The selected configuration for the flexi */
    val selected: FlexiDesignResponse?,
    /** Whether the content should fit the size of the element */
    val objectFit: Boolean?,
) {
    companion object {
        /**
         * Each state (focused, unfocused, selected) is mapped one level deep only, so any states
         * nested inside those states are dropped. objectFit becomes the string "true" or "false",
         * or stays null.
         */
        fun toDomain(response: FlexiDesignResponse): BaseFlexiDesign {
            return BaseFlexiDesign(
                id = response.id,
                font = response.font?.let { FlexiFontResponse.toDomain(it) },
                background = response.background?.let { with(FlexiBackgroundResponse) { it.toDomain() } },
                border = response.border?.let { with(FlexiBorderResponse) { it.toDomain() } },
                objectFit = response.objectFit?.toString(),
                focused = toDomainBasic(response.focused),
                unfocused = toDomainBasic(response.unfocused),
                selected = toDomainBasic(response.selected),
            )
        }

        /**
         * A null state gives null. The result keeps only id, font, background, border and
         * objectFit, because FlexiDesignBasic has no state fields of its own.
         */
        private fun toDomainBasic(response: FlexiDesignResponse?): FlexiDesignBasic? =
            response?.let {
                FlexiDesignBasic(
                    id = it.id,
                    font = it.font?.let { FlexiFontResponse.toDomain(it) },
                    background = it.background?.let { with(FlexiBackgroundResponse) { it.toDomain() } },
                    border = it.border?.let { with(FlexiBorderResponse) { it.toDomain() } },
                    objectFit = it.objectFit?.toString(),
                )
            }
    }
}
