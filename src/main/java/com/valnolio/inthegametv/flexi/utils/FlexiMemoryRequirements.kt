/*
 * Inputs to FlexiMemoryEvaluator's estimate; the coefficient scales only mcItemSizeMb.
 */
package com.valnolio.inthegametv.flexi.utils

internal data class FlexiMemoryRequirements(
    val numberOfImages: Int,
    val numberOfFonts: Int,
    val mcItemSizeMb: Double,
    val hasMc: Boolean,
    val hasVideo: Boolean,
    val mcMemoryCoefficient: Double = 1.0
)
