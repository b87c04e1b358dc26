/*
 * Marks lobby items that can be tapped, giving a target URL and click payload; preload and dfp
 * default to off.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

interface ClickableLobbyItem : LobbyUiItem {
    val itemUrl: String?
    val domoClickJson: String?
    val preload: Boolean get() = false
    val dfp: DFP? get() = null
}
