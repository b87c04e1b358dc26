/*
 * Parses author JSON into Author values, singly or from an array, falling back to alternate keys
 * when the primary ones are blank or empty.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.helpers.Utils.getJsonObject
import com.jalnovan.kscore.helpers.Utils.getJsonStringValue
import com.jalnovan.kscore.theme.ThemeFactory
import org.json.JSONArray
import org.json.JSONObject

class AuthorFactory {
    companion object {
        fun createListOfAuthorsFromJsonArray(array: JSONArray): List<Author> {
            return mutableListOf<Author>().apply {
                // Reads elements by index in order; getJSONObject throws if an element is not an
                // object.
                repeat(array.length()) {
                    add(createAuthorFromJson(array.getJSONObject(it)))
                }
            }.toList()
        }

        fun createAuthorFromJson(json: JSONObject): Author =
            json.let { author ->
                val authorName = author.getJsonStringValue("name").ifBlank { author.getJsonStringValue("author") }
                val authorImageJson = author.getJsonObject("image")
                // An empty image object falls back to authorImage.
                Author(
                    name = authorName,
                    image = ThemeFactory.createThemeFromJson(
                        themeJson = if (Utils.isEmpty(authorImageJson)) author.getJsonObject("authorImage") else authorImageJson
                    )
                )
            }
    }

}
