/*
 * Converts any object to a JSONObject through a Gson JSON round trip.
 */
@file:JvmName("HeaderFetcherKt")

package com.galvavio.mobile.ui.header

import com.google.gson.Gson
import org.json.JSONObject

internal fun Any.toLegacyJsonObject(): JSONObject {
    return JSONObject(Gson().toJson(this))
}
