package com.galvavio.mobile.ui.settings.models

/**
 * One row of the settings list, as served by the settings endpoint (see ApiSettings) or built in
 * SettingsViewModel. [type] picks the row kind: toggle, arrow, default, divider or version. [link]
 * picks the click action: an http url, ContactUs, share, store, mail, fontSizeView or
 * notification. [buttonTag] names the row in reports.
 *
 * Every parameter has a default, so Gson builds rows through the no-argument constructor and an
 * absent field stays "" (Gson sets the fields after construction, so a served row needs its own
 * displayName). The row text is [displayName]; in code it defaults to [title], so a row built with
 * a title alone (the version row) shows it.
 */
data class SettingsItem(
    val title: String = "",
    val displayName: String = title,
    val type: String = "",
    val buttonTag: String = "",
    val link: String = "",
    val shareTitle: String = "",
    val shareSubtitle: String = "",
    val shareUrl: String = "",
    val to: String = "",
    val subject: String = "",
)
