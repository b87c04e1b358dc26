package com.galvavio.mobile.ui.settings.models

/** The settings endpoint's answer: `{settings:[SettingsItem]}`. */
data class SettingsData(val settings: List<SettingsItem>)
