/*
 * Carries the details of a single click, with snake_case property names and every field nullable,
 * so any value may be absent.
 */
package com.galvavio.mobile.ui.lobby.models.dto

data class DomoClickDto(
    val channel_depth: Int?,
    val clicked_item_id: String?,
    val clicked_channel_id: String?,
    val clicked_item_url: String?,
    val referring_component: String?,
    val teaser_id: String?,
    val click_type: String?,
    val teaser_location: Int?,
    val component_location: Int?,
    val content_type: String?,
    val version_id: Int?,
    val version_type: String?
)
