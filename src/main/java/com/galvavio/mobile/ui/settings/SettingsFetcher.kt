package com.galvavio.mobile.ui.settings

/**
 * Suspends while the fragment's settings view model fetches its settings.
 */
internal class SettingsFetcher(val fragment: SettingsFragment) {
  suspend fun fetch() {
    fragment.settingsViewModel.fetchSettings()
  }
}
