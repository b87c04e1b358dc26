package com.jalnovan.kscore.theme

import com.google.gson.Gson
import org.json.JSONObject

/**
 * Reads a Theme by its serialized names; an unreadable object gives the empty Theme.
 */
object ThemeFactory {
    fun createThemeFromJson(themeJson: JSONObject): Theme = try {
        Gson().fromJson(themeJson.toString(), Theme::class.java) ?: Theme()
    } catch (e: Exception) {
        Theme()
    }
}
