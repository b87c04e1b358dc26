package app.info

interface AppInfo {
    /** "<label>-<versionName>(<longVersionCode>) (Android-<release> <model>)", sent as the user agent. */
    val info: String
}
