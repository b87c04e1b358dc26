/*
 * Theme settings read from JSON through Gson, with colors as strings, marker pairs and an
 * OpenInType that defaults to NONE.
 */
package com.jalnovan.kscore.theme

import com.google.gson.annotations.SerializedName
import com.jalnovan.kscore.ksplayer.helpers.OpenInType

data class Theme(
    @SerializedName("url")
    var text: String = "",
    val timestamp: Long = 0,
    @SerializedName("id")
    var url: String = "",
    @SerializedName("textColor")
    val textColor: String = "",
    @SerializedName("backgroundColor")
    val backgroundColor: String = "",
    @SerializedName("outline")
    val outline: Boolean = false,
    @SerializedName("markedCharacters")
    val markedCharacters: List<Marker> = emptyList(),
    @SerializedName("stripColor")
    val stripColor: String = "",
    @SerializedName("markerColor")
    val markerColor: String = "",
    @SerializedName("picUrl")
    val picUrl: String = "",
    @SerializedName("openIn")
    val openIn : OpenInType = OpenInType.NONE,
    @SerializedName("domoClick")
    var domoClick: String = ""
)
