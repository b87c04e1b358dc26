package com.galvavio.mobile.ui.programs.models

import com.galvavio.mobile.ui.lobby.models.items.Item
import com.galvavio.mobile.ui.lobby.models.items.ItemsArray
import org.json.JSONObject

/**
 * One component of the programs channel: its title and image (shown in the programs header while
 * its page is selected) and its program teasers (the page's list).
 */
class ProgramsComponent(json: JSONObject) {
    val title: String = json.optString("title")
    val image: String = json.optString("image")
    val items: ArrayList<Item> = ItemsArray.parseItems(json.optJSONArray("items"))
}
