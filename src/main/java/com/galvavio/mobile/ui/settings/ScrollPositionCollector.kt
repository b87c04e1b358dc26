package com.galvavio.mobile.ui.settings

import kotlinx.coroutines.flow.FlowCollector

// Stores the list's first visible item index and scroll offset in the view model.
internal class ScrollPositionCollector(val fragment: SettingsFragment) :
  FlowCollector<Pair<Int, Int>> {
  /**
   * The pair is (first visible index, scroll offset); each emission overwrites the previous one.
   */
  override suspend fun emit(value: Pair<Int, Int>) {
    fragment.settingsViewModel.scrollPosition.value = value
  }
}
