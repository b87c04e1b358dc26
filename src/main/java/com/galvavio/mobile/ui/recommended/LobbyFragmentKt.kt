/*
 * Argument key LobbyFragment reads for its channel fetch value.
 */
@file:JvmName("LobbyFragmentKt")

package com.galvavio.mobile.ui.recommended

const val RECOMMENDED_URL = "recommended_fetch_url"
