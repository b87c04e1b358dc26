/*
 * Classifies the device as TV, tablet or mobile from the leanback system feature and a boolean
 * resource.
 */
package app.device

import android.content.Context

import com.telnotra.dmpclient.R

class DeviceTypeDetector(
    private val context: Context
) : DeviceTypeProvider {
    override fun detectDeviceType(): DeviceType {
        val packageManager = context.packageManager
        val isTV = packageManager.hasSystemFeature("android.software.leanback")
        val isTablet = context.resources.getBoolean(R.bool.is_tablet_or_large_screen)

        // Order matters: a leanback device reports TV even when the tablet resource is true.
        return when {
            isTV -> DeviceType.TV
            isTablet -> DeviceType.TABLET
            else -> DeviceType.MOBILE
        }
    }
}
