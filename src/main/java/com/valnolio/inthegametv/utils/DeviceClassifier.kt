/*
 * Sorts a device into one of three performance tiers from its DeviceMetadata. classify checks in
 * order: an emulator with enough RAM, then the class C rules (API level, RAM, and a chipset or
 * model name match), then a RAM threshold for class B, and otherwise falls back to class A. All
 * RAM checks use reported RAM plus a 0.2 GB tolerance, and an exception yields class A.
 */
package com.valnolio.inthegametv.utils

import com.valnolio.inthegametv.di.LibraryModule
import java.util.Locale

internal object DeviceClassifier {

    enum class DeviceClass { CLASS_A, CLASS_B, CLASS_C }

    /** Returns one of the three classes, never throws. */
    fun classify(device: DeviceMetadata): DeviceClass = try {
        // Worked example: 0.8 GB reported gives 1.0 effective, which is below 1.8 so not C but at
        // least 0.9, giving CLASS_B; 0.6 GB gives 0.8 and CLASS_A.
        when {
            isEmulator(device) && effectiveRam(device) >= 1.8 -> DeviceClass.CLASS_C
            isClassC(device)                                 -> DeviceClass.CLASS_C
            effectiveRam(device) >= 0.9                      -> DeviceClass.CLASS_B
            else                                             -> DeviceClass.CLASS_A
        }
    } catch (e: Exception) {
        if (LibraryModule.enableLogs) {
            e.printStackTrace()
        }
        DeviceClass.CLASS_A // fallback to safe baseline
    }

    // ------------- Private helpers ------------------------------------

    private fun isClassC(device: DeviceMetadata): Boolean = try {
        // Class C needs API level 27 or above and at least 1.8 GB effective RAM before any name
        // match is tried.
        val ram = effectiveRam(device)

        // 1. basic & RAM guards
        if (device.osVersion < 27 || ram < 1.8) false
        // 2. chipset or model hit
        else matchesList(device.chipset, classCChipsets) ||
                matchesList(device.model,   classCModels)
    } catch (e: Exception) {
        if (LibraryModule.enableLogs) {
            e.printStackTrace()
        }
        false
    }

    // Reported RAM plus a small tolerance
    private fun effectiveRam(device: DeviceMetadata) =
        device.ramGB + RAM_TOLERANCE_GB

    private fun matchesList(value: String, patterns: List<String>): Boolean {
        // Matching is a case-insensitive substring test, so "Tegra X1" also matches a "Tegra X1+"
        // value, and an empty value matches nothing.
        if (patterns.isEmpty()) return false
        return patterns.any { pat ->
            value.contains(pat, ignoreCase = true)
        }
    }

    private fun isEmulator(device: DeviceMetadata): Boolean {
        val model   = device.model.lowercase(Locale.ROOT)
        val board = device.chipset.lowercase(Locale.ROOT)
        return model.contains("emulator")
                        || model.contains("sdk")
                        || board.contains("goldfish")
                        || board.contains("ranchu")
    }

    // -------- Class C rules --------

    private const val RAM_TOLERANCE_GB = 0.2f

    /**
     * Compared against the chipset string, which DeviceInfoExtractor builds from the board,
     * hardware and device names.
     */
    private val classCChipsets = listOf(
        "Tegra X1", "Tegra X1+",                          // NVIDIA
        "Amlogic S922X", "Amlogic S922D",
        "Amlogic POP1-G",
        "Amlogic S905X4", "Amlogic S905Y4", "Amlogic S905D3",
        "MediaTek MT8696",
        "Rockchip RK3566", "Rockchip RK3568"
    )

    private val classCModels = listOf(
        "Shield TV", "Shield Android TV",
        "Chromecast with Google TV",
        "Xiaomi TV Box S",
        "Dynalink",
        "Fire TV Stick 4K Max",
        "Fire TV Cube",
        "Realme 4K Smart",
        "KM2", "KD3"
    )
}
