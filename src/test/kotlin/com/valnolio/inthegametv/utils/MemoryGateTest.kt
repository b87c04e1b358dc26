/*
 * Checks how DeviceClassifier sorts devices. One path uses total RAM, set through Robolectric's
 * ActivityManager shadow and read back by DeviceInfoExtractor. The other uses DeviceMetadata built
 * by hand.
 */
package com.valnolio.inthegametv.utils

import android.app.ActivityManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.valnolio.inthegametv.utils.DeviceClassifier.DeviceClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemoryGateTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun classifyWithRam(bytes: Long): DeviceClass {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only totalMem is set; the other MemoryInfo fields keep their defaults.
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = bytes })
        return DeviceClassifier.classify(DeviceInfoExtractor.extractDeviceMetadata(context))
    }

    @Test
    fun deviceClassFollowsRamAndKnownStrongDevices() {
        // Below 0.7 GB (0.9 GB with the tolerance) the SDK stays off.
        assertEquals(DeviceClass.CLASS_A, classifyWithRam(512L * 1024 * 1024))
        // 3 GiB gives CLASS_B, so RAM alone does not reach CLASS_C in this case.
        assertEquals(DeviceClass.CLASS_B, classifyWithRam(3L * 1024 * 1024 * 1024))

        assertEquals(DeviceClass.CLASS_C, DeviceClassifier.classify(DeviceMetadata("SHIELD Android TV", 30, 3f, "")))
        // The same model name is CLASS_C with 30 and CLASS_B with 26, so the second field decides
        // between them.
        assertEquals(DeviceClass.CLASS_B, DeviceClassifier.classify(DeviceMetadata("SHIELD Android TV", 26, 3f, "")))
        // An unlisted model name still reaches CLASS_C through the contents of the last field.
        assertEquals(DeviceClass.CLASS_C, DeviceClassifier.classify(DeviceMetadata("x", 30, 2f, "sm8150 / Tegra X1+ / y")))
        assertEquals(DeviceClass.CLASS_C, DeviceClassifier.classify(DeviceMetadata("sdk_gphone", 24, 2f, "")))
    }
}
