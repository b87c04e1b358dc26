/*
 * Holds chat screen state in a ViewModel: per-tab scroll position and offset, the current tab, a
 * target topic id, and the last handled message id.
 */
package com.galvavio.mobile.ui.Chats.controllers

import androidx.lifecycle.ViewModel

import kotlin.Pair

class ChatsViewModel : ViewModel() {
    var goToTopicId: Int = 1
    var currentTabPosition: Int = 0
    private val scrollPositions = mutableMapOf<Int, Pair<Int, Int>>()

    private var lastHandledMessageId: Long = -1L

    fun saveScrollPosition(tabPosition: Int, position: Int, offset: Int) {
        scrollPositions[tabPosition] = position to offset
    }

    fun getScrollPosition(tabPosition: Int): Pair<Int, Int>? {
        return scrollPositions[tabPosition]
    }

    fun shouldHandleMessage(messageId: Long): Boolean {
        // Only back-to-back repeats are filtered: ids 5, 5, 7, 5 give true, false, true, true;
        // zero always gives false.
        if (messageId == 0L || messageId == lastHandledMessageId) {
            return false
        }
        lastHandledMessageId = messageId
        return true
    }

    fun clearScrollPositions() {
        scrollPositions.clear()
    }
}
