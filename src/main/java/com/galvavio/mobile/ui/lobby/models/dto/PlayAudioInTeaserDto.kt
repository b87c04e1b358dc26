/*
 * Keeps domoPlay as an untyped Gson JsonObject beside a videoUrl and the nullable playInTeaser and
 * isLive flags.
 */
package com.galvavio.mobile.ui.lobby.models.dto

import com.google.gson.JsonObject

data class PlayAudioInTeaserDto(
val videoUrl:String?,
val domoPlay: JsonObject?,
val playInTeaser:Boolean?,
val isLive : Boolean?
)
