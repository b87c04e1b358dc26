/*
 * Turns the list's scroll state into a flow and saves each index and offset pair in the settings
 * view model.
 */
package com.galvavio.mobile.ui.settings

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

internal class SettingsListScrollTracker(
  val listState: LazyListState,
  val fragment: SettingsFragment,
) {
  /**
   * Runs until its coroutine is cancelled; snapshotFlow emits only when the pair changes.
   */
  suspend fun collectScrollPosition() {
    snapshotFlow {
      Pair(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset)
    }.collect(ScrollPositionCollector(fragment))
  }
}
