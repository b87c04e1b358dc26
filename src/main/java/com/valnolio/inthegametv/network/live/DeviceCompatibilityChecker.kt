/*
 * Decides whether the current device may show content described by a CompatibilitySpec by running
 * three independent checks: platform, nearest named resolution by pixel area, and nearest standard
 * aspect ratio. A spec set that is empty skips its check, and a null spec skips all of them. Each
 * failed check sends its own no-show analytics event and adds a reason; if any check failed, one
 * extra log event sums up all values. The result is Suitable when there are no reasons, and
 * otherwise NotSuitable with every reason.
 */
package com.valnolio.inthegametv.network.live

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.utils.Logger
import kotlin.math.abs

/**
 * Utility class to check if the current device is suitable for the given compatibility specs
 * and view port specs.
 */
object DeviceCompatibilityChecker {

    /**
     * Checks if the current device is suitable for the given compatibility spec.
     *
     * @param itgViewPortSpecs The view port specs for validation.
     * @param spec The compatibility spec to check against. If null, returns Suitable.
     * @return [Suitability] indicating if the device is suitable or not with reasons.
     */
    fun isDeviceSuitable(
        itgViewPortSpecs: ITGViewPortSpecs,
        spec: CompatibilitySpec?,
        itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
        noShowLinks: List<String>? = null
    ): Suitability {
        // Any exception, including a failed system-service cast, becomes NotSuitable carrying the
        // exception message, or an empty string if there is none, instead of reaching the caller.
        return try {
            val context = LibraryModule.applicationContext
            if (spec == null) return Suitability.Suitable

            val reasons = mutableListOf<String>()

            val platform = context.currentPlatform()

            // Matching is an exact string comparison against "tv" or "mobile"; case is not
            // normalised, so spec entries must use that spelling.
            if (spec.devices.isNotEmpty() && !spec.devices.contains(platform)) {
                // A device that fails all three checks sends three no-show events and then one log
                // event.
                ITGLogger.sendNoShowEvent(
                    AnalyticsContext(
                        46,
                        null,
                        "Unsupported device configuration: expected ${spec.devices.joinToString()}, actual $platform",
                        null
                    ),
                    itgContextInternalResolver,
                    noShowLinks
                )

                reasons.add("Platform '$platform' not supported. Allowed: ${spec.devices.joinToString()}.")
            }

            // Matching uses the area w*h, not each side, so orientation does not matter. For
            // 1600x900 the area is 1,440,000: HD is 518,400 away and FHD is 633,600 away, so the
            // label is "HD".
            val closestResolution = (itgViewPortSpecs.w * itgViewPortSpecs.h)
                .let { ds ->
                    Resolution.entries.minBy { abs(it.resolution - ds) }
                }.label

            // Screen size validation
            if (spec.screenSizes.isNotEmpty() && !spec.screenSizes.contains(closestResolution)) {
                ITGLogger.sendNoShowEvent(
                    AnalyticsContext(
                        46,
                        null,
                        "Unsupported screen configuration: expected ${spec.screenSizes.joinToString()}, actual $closestResolution",
                        null
                    ),
                    itgContextInternalResolver,
                    noShowLinks
                )

                reasons.add("Screen size ${itgViewPortSpecs.w} x ${itgViewPortSpecs.h} and it's closest '$closestResolution' not allowed. Allowed: ${spec.screenSizes.joinToString()}.")
            }

            // Calculate ratio and check against spec
            val aspectRatio = calculateAspectRatio(itgViewPortSpecs.w, itgViewPortSpecs.h)
            // calculateAspectRatio always returns one of its standard labels, so spec entries only
            // match when written exactly like those labels, e.g. "16:9".
            val aspectRatioResult = spec.aspectRatios.contains(aspectRatio)
            if (spec.aspectRatios.isNotEmpty() && !aspectRatioResult) {
                ITGLogger.sendNoShowEvent(
                    AnalyticsContext(
                        46,
                        null,
                        "Unsupported screen configuration: expected ${spec.aspectRatios.joinToString()}, actual $aspectRatio",
                        null
                    ),
                    itgContextInternalResolver,
                    noShowLinks
                )

                reasons.add("Aspect ratio ~$aspectRatio not allowed. Allowed: ${spec.aspectRatios.joinToString()}.")
            }

            Logger.d(
                "CompatibilitySpec",
                "itgViewPortSpecs $itgViewPortSpecs current resolution $closestResolution current aspect ratio $aspectRatio"
            )
            Logger.d("CompatibilitySpec", "specs $spec validation reasons $reasons")

            // The summary event is sent only when at least one check failed.
            if (reasons.isNotEmpty()) {
                ITGLogger.sendLogEvent(
                    "Clock creative discarded",
                    mapOf(
                        "creativeAspectRatios" to spec.aspectRatios,
                        "deviceAspectRatio" to aspectRatio,
                        "creativeScreenSizes" to spec.screenSizes,
                        "deviceScreenSize" to closestResolution,
                        "creativeDevices" to spec.devices,
                        "device" to platform
                    ),
                    itgContextInternalResolver
                )
            }

            if (reasons.isEmpty()) Suitability.Suitable else Suitability.NotSuitable(reasons)
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            Suitability.NotSuitable(listOf(e.message ?: ""))
        }
    }

    /**
     * Gets the current platform as a string: "mobile" or "tv".
     */
    private fun Context.currentPlatform(): String {
        // If the service lookup returns null, the cast throws, and the outer catch reports
        // NotSuitable.
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val isTV = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        val hasTvFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

        // Either signal is enough: a TV UI mode, or the leanback feature even when the current
        // mode is not TV.
        if (isTV || hasTvFeature) {
            return "tv"
        } else {
            return "mobile"
        }
    }

    /** Returns the standard aspect ratio closest to width / height. */
    private fun calculateAspectRatio(
        width: Int,
        height: Int
    ): String {
        // For 1024x768 the ratio is 1.333, so the result is "4:3"; for 1080x2400 it is 0.45, so
        // the result is "9:20". A zero height makes every distance equal, so the first entry,
        // "16:9", is returned.
        val deviceRatio = width.toDouble() / height

        val standardRatios = listOf(
            "16:9",
            "9:16",
            "4:3",
            "3:4",
            "2:1",
            "1:2",
            "1:1",
            "22:9",
            "9:22",
            "21:9",
            "9:21",
            "20:9",
            "9:20",
            "19.5:9",
            "9:19.5",
            "19:9",
            "9:19",
            "18:9",
            "9:18",
            "17:9",
            "9:17"
        )

        // Helper to parse string ratios into double
        fun parseRatio(r: String): Double {
            val parts = r.split(":")
            val w = parts.getOrNull(0)?.toDoubleOrNull()
            val h = parts.getOrNull(1)?.toDoubleOrNull()
            // Decimal parts such as "19.5" parse, so "19.5:9" gives about 2.167, the ratio of
            // 2340x1080.
            return if (w != null && h != null) w / h else Double.NaN
        }

        // Find the closest standard ratio
        val closest = standardRatios
            .map { it to parseRatio(it) }
            .minBy { (_, ratio) -> kotlin.math.abs(ratio - deviceRatio) }

        // On equal distance, minBy keeps the earlier list entry.
        return closest.first
    }

    /** Device display standard resolutions */
    enum class Resolution(w: Int, h: Int, val label: String) {
        /**
         * Only the area and label are kept; entry order matters only when two areas are equally
         * distant from the viewport area.
         */
        SD(720, 480, "SD"),
        HD(1280, 720, "HD"),
        QHD(2560, 1440, "QHD"),
        FULL_HD(1920, 1080, "FHD"),
        HIGH_4K(3840, 2160, "4K"),
        HIGH_8K(7680, 4320, "8K");

        /**
         * The pixel area that the closest-resolution search compares, e.g. 1920*1080 = 2,073,600
         * for FHD.
         */
        val resolution = w * h
    }
}
