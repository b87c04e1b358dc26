/*
 * Decides whether a Flexi item may be shown with the memory currently free. canRender estimates
 * the MB needed for images, fonts and the mc item. It measures free memory as the smaller of the
 * Java heap headroom and the system's available memory, and picks a minimum threshold from
 * AndroidMemorySpecs by content kind. Showing is refused when either check fails, or for mc or
 * video content when the system reports low memory and the specs do not allow it. Every finished
 * check is logged, a refusal also sends a no-show event, and any exception returns false.
 */
package com.valnolio.inthegametv.flexi.utils

import android.app.ActivityManager
import android.content.Context
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.AndroidMemorySpecs
import com.valnolio.inthegametv.domain.model.logs.FlexiMemoryCheckData
import com.valnolio.inthegametv.domain.model.logs.FlexiMemoryCheckWrapper
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.utils.Logger
import kotlin.math.max
import kotlin.math.min

internal object FlexiMemoryEvaluator {
    /**
     * Flat per-asset estimates in MB, not measured sizes.
     */
    private const val MEMORY_PER_IMAGE_MB = 2
    private const val MEMORY_PER_FONT_MB = 2


    private fun calculateTotalMemoryMb(req: FlexiMemoryRequirements): Double {
        val baseImages = req.numberOfImages * MEMORY_PER_IMAGE_MB
        val baseFonts = req.numberOfFonts * MEMORY_PER_FONT_MB
        // Example: 3 images, 1 font and a 10 MB mc item with coefficient 1.5 give 6 + 2 + 15 = 23
        // MB.
        val baseMc = req.mcItemSizeMb * req.mcMemoryCoefficient

        return baseImages + baseFonts + baseMc
    }

    private fun getAvailableMemoryMb(activityManager: ActivityManager): Long {
        val info = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(info)

        // System-wide available memory in MB; the integer division makes anything under 1 MB read
        // as 0.
        val nativeHeapFreeSize = (info.availMem).coerceAtLeast(1) / 1048576L

        val runtime = Runtime.getRuntime()
        val usedMemInBytes = runtime.totalMemory() - runtime.freeMemory()
        val usedMemInMB = usedMemInBytes / 1048576L
        // Heap headroom is the maximum heap minus the heap in use, for example 256 - 100 = 156 MB.
        val heapAvail = runtime.maxMemory() / 1048576L - usedMemInMB

        Logger.d(
            this::class.java.simpleName,
            "getAvailableMemoryMb heapAvail=$heapAvail, nativeHeapFreeSize=$nativeHeapFreeSize"
        )

        return min(heapAvail, nativeHeapFreeSize)
    }

    fun canRender(
        context: Context,
        requirements: FlexiMemoryRequirements,
        androidMemorySpecs: AndroidMemorySpecs,
        itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
        noShowLinks: List<String>?,
        reason: String = "pre_show"
    ): Boolean {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val lowMemory = try {
                val mi = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(mi)
                mi.lowMemory
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
                false
            }

            val totalNeeded = calculateTotalMemoryMb(requirements)
            val available = getAvailableMemoryMb(activityManager)
            // mc takes priority over video when both are set, so the video threshold applies only
            // to content without mc.
            val thres = if (requirements.hasMc) {
                androidMemorySpecs.showMCMbValue
            } else if (requirements.hasVideo) {
                androidMemorySpecs.showVideoMbValue
            } else {
                androidMemorySpecs.showFlexiMbValue
            }

            // Example with no mc or video, a threshold of 50, 156 MB available and 23 MB needed:
            // every term holds and the result is true. The low-memory flag can block only mc or
            // video content.
            val result =
                (!requirements.hasMc || (!lowMemory || androidMemorySpecs.showMCLowMemoryValue)) &&
                (!requirements.hasVideo || (!lowMemory || androidMemorySpecs.showVideoLowMemoryValue)) &&
                (available >= thres) &&
                (totalNeeded <= available)

            Logger.d(
                this::class.java.simpleName,
                "canRender $reason: totalNeeded=$totalNeeded, available=$available, needsInGeneral=$thres, isLowMemory=$lowMemory, result=$result"
            )

            if (!result) {
                // The message reports the larger of the estimate and the threshold as the required
                // amount.
                ITGLogger.sendNoShowEvent(
                    analyticsContext = AnalyticsContext(
                        45,
                        null,
                        "Memory limitations: " +
                                "required ${max(totalNeeded, thres)}MB, " +
                                "available $available" +
                                "MB, lowMemory=$lowMemory",
                        null
                    ),
                    contextInternalResolver = itgContextInternalResolver,
                    vastErrorLinks = noShowLinks
                )
            }

            // [Flexi] Log
            Logger.logMemory(
                FlexiMemoryCheckWrapper(
                FlexiMemoryCheckData(
                    requireMemory = max(totalNeeded, thres).toString() + "mb",
                    availableMemory = available.toDouble().toString() + "mb",
                    lowMemory = lowMemory.toString(),
                    skipped = result.not().toString()
                )
            ))

            result
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            false
        }
    }
}
