/*
 * Holds the required title, body and more-details text of a first-report lobby item.
 */
package com.galvavio.mobile.ui.lobby.models.ui

data class FirstReportUi(
    override val id: String,
    val title: String,
    val text: String,
    val moreDetailsText: String,
) : LobbyUiItem
