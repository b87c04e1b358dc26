/*
 * Holds a channel list, a fetch flag, scroll position and search and overlay flags as public
 * mutable flows that callers read and write directly, kept across configuration changes.
 */
package com.galvavio.mobile.ui.viewmodel

import androidx.lifecycle.ViewModel

import com.galvavio.mobile.ui.explore.models.Channel

import kotlinx.coroutines.flow.MutableStateFlow

class RecommendedViewModel : ViewModel() {
    val channels = MutableStateFlow<List<Channel>>(emptyList())
    val hasFetched = MutableStateFlow(false)
    val scrollIndex = MutableStateFlow(0)
    val scrollOffset = MutableStateFlow(0)
    val searchQuery = MutableStateFlow("")
    val searchHasFocus = MutableStateFlow(false)
    val showOverlay = MutableStateFlow(false)
    val showCancel = MutableStateFlow(false)
}
