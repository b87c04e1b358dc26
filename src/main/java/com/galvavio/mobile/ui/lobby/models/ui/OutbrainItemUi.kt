/*
 * Holds one clickable lobby item whose interface link is a getter forwarding to clickUrl, so both
 * always match.
 */
package com.galvavio.mobile.ui.lobby.models.ui

data class OutbrainItemUi(
    override val id: String,
    val title: String,
    val imageUrl: String,
    val clickUrl: String,
    val source: String,
    val isPaid: Boolean,
    val isBig: Boolean,
    val isFooter: Boolean,
    val showDivider: Boolean = true,
) : ClickableLobbyItem {
    override val itemUrl: String
        get() = clickUrl
    /**
     * Fixed at null, with no constructor parameter to set it.
     */
    override val domoClickJson: String? = null
}
