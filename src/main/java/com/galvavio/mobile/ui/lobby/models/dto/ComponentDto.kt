/*
 * Holds one lobby component's type, ids, feed URL, logos, themes and items, mostly as nullable
 * fields.
 */
package com.galvavio.mobile.ui.lobby.models.dto

/**
 * Only componentType has a default, UNKNOWN; every other field must be passed explicitly, even
 * when null.
 */
data class ComponentDto(
    val componentType: ComponentType = ComponentType.UNKNOWN,
    val orderingVcmId: String?,
    val channelVcmId: String?,
    val feedUrl: String?,
    val defaultAuthorLogo: String?,
    val componentName: ThemeDto?,
    val componentLogo: ThemeDto?,
    val componentRightLogo: ThemeDto?,
    val componentBackground: ThemeDto?,
    val themes: ComponentThemesDto?,
    val items: List<ItemDto>?,
    val topicId: String?
)
