/*
 * Holds a gradient's start and end colors as nullable strings.
 */
package com.galvavio.mobile.ui.lobby.models.dto

data class GradientDto(
    val startColor: String?,
    val endColor: String?
)
