/*
 * Carries a component header's title, colours and logos as a tappable lobby item; preload and dfp
 * keep the interface defaults.
 */
package com.galvavio.mobile.ui.lobby.models.ui

data class ComponentTitleUi(
    override val id: String,
    val title: String,
    val titleColor: String?,
    val backgroundColor: String?,
    val gradientStartColor: String?,
    val gradientEndColor: String?,
    val componentLogo: String?,
    val componentRightLogo: String?,
    val clickUrl: String? = null,
    override val domoClickJson: String? = null,
) : ClickableLobbyItem {
    /**
     * Maps clickUrl onto the shared itemUrl, so it stays null unless a click URL was given.
     */
    override val itemUrl: String? get() = clickUrl
}
