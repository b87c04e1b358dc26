/*
 * Groups optional per-element themes and a primary color string; every field defaults to null, so
 * any may be omitted.
 */
package com.galvavio.mobile.ui.lobby.models.dto

data class ComponentThemesDto(
    val title: ThemeDto? = null,
    val subtitle: ThemeDto? = null,
    val author: ThemeDto? = null,
    val date: ThemeDto? = null,
    val flach: ThemeDto? = null,
    val stamp: ThemeDto? = null,
    val button: ThemeDto? = null,
    val primaryColor: String? = null,
)
