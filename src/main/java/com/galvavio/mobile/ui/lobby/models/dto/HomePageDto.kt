/*
 * Carries one home page payload: channel identifiers, a paging flag, ad and page-view data, and
 * its component list, which defaults to empty.
 */
package com.galvavio.mobile.ui.lobby.models.dto

import com.google.gson.JsonObject

data class HomePageDto(
    val lastUpdate: String?,
    val timestamp: Long?,
    val channelName: String?,
    val channelVcmId: String?,
    val friendlyUrl: String?,
    val hasPaging: Boolean?,
    val mainChannelName: String?,
    val makoCatDFP: MakoCatDfpDto?,
    val domoPageView: JsonObject?,
    val components: List<ComponentDto> = emptyList()
)
