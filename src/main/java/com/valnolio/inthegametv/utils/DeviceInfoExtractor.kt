/*
 * Reads the model, SDK level, total RAM and a chipset string from the running device into a
 * DeviceMetadata for DeviceClassifier. Each reader catches its own failures. If building fails
 * overall, the result is an empty model, API 0 and 0 GB, which classify turns into CLASS_A.
 */
package com.valnolio.inthegametv.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.valnolio.inthegametv.di.LibraryModule
import java.util.Locale

internal object DeviceInfoExtractor {

    fun extractDeviceMetadata(context: Context): DeviceMetadata {
        return try {
            val model = Build.MODEL ?: "Unknown"
            val osVersion = Build.VERSION.SDK_INT
            val ramInGB = getTotalRamInGB(context)
            val chipsetName = getChipsetName()

            DeviceMetadata(
                model = model,
                osVersion = osVersion,
                ramGB = ramInGB,
                chipset = chipsetName,
            )
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            DeviceMetadata(
                model = "",
                osVersion = 0,
                ramGB = 0f,
                chipset = "",
            )
        }
    }

    private fun getTotalRamInGB(context: Context): Float {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            // Rounds to one decimal, e.g. 3,870,000,000 bytes / 1024³ ≈ 3.60 gives "3.6"; if that
            // text does not parse, the unrounded value is used.
            String.format(Locale.US, "%.1f", memoryInfo.totalMem.toDouble() / 1024 / 1024 / 1024).replace(",", ".")
                .toFloatOrNull() ?: (memoryInfo.totalMem.toDouble() / 1024 / 1024 / 1024).toFloat()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            0f
        }
    }

    private fun getChipsetName(): String {
        return try {
            // Board "b", hardware "h" and device "d" give "b / h / d", and empty names are dropped
            // from the join.
            listOfNotNull(Build.BOARD, Build.HARDWARE, Build.DEVICE)
                .filter { it.isNotEmpty() }
                .joinToString(" / ")
        } catch (e: Exception) {
            "Unknown"
        }
    }
}
