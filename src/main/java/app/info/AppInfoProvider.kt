/*
 * Builds a one-line description of the host app, its version and the device.
 */
package app.info

import android.content.Context
import android.os.Build

class AppInfoProvider(private val context: Context) : AppInfo {

    /**
     * Computed once on first access, for example "Label-1.2(12) (Android-14 Pixel)".
     */
    override val info: String by lazy {
        with(context.packageManager.getPackageInfo(context.packageName, 0)) {
            val applicationLabelText = context.packageManager.getApplicationLabel(context.applicationInfo).toString()
            "$applicationLabelText-${versionName}($longVersionCode) (Android-${Build.VERSION.RELEASE} ${Build.MODEL})"
        }
    }

}
