/*
 * Holds the strings a lobby chat component is built from, keyed by its id and a topic number; only
 * the topic number is required, and every colour, logo and background may be null.
 */
package com.galvavio.mobile.ui.lobby.models.ui

data class ChatComponentUi(
    override val id: String,
    val topicId: Int,
    val headerTitle: String?,
    val headerTitleColor: String?,
    val primaryColor: String?,
    val backgroundColor: String?,
    val gradientStartColor: String?,
    val gradientEndColor: String?,
    val componentLogo: String?,
    val componentRightLogo: String?,
    val componentBackground: String?,
) : LobbyUiItem
