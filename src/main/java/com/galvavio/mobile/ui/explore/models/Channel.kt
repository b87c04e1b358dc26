package com.galvavio.mobile.ui.explore.models

import com.galvavio.mobile.ui.lobby.models.items.Item
import org.json.JSONObject

/**
 * One row of the menu's channel list: a section header ("type": "header") or a channel, whose
 * "clickUrl" (with a channelId) opens its lobby through RoutingManager.
 */
class Channel(json: JSONObject) : Item(json) {
    val title: String = json.optString("title")
    val isHeader: Boolean = json.optString("type") == "header"
}
