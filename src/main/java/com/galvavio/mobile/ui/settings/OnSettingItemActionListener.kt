package com.galvavio.mobile.ui.settings

import com.galvavio.mobile.ui.settings.models.SettingsItem

/**
 * Callbacks for clicking a settings item and for a switch toggled, identified by tag.
 */
interface OnSettingItemActionListener {
    fun onClick(item: SettingsItem)
    fun onSwitchToggled(buttonTag: String, isChecked: Boolean)
}
