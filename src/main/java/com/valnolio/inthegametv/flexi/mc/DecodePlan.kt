/*
 * Decides whether a bitmap of the given size can be decoded now and at what inSampleSize, and
 * returns the answer as a DecodePlan. The cost estimate is width × height × bytes per pixel ×
 * PLAN_LIFETIME × a divider. The budget is 70% of the smaller of Java heap headroom and the
 * system's available memory. While the estimate exceeds the budget, the sample size doubles and
 * the estimate is redone on the shrunken frame. A system low-memory report or any exception ends
 * the check early with fits false.
 */
package com.valnolio.inthegametv.flexi.mc

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AndroidMemorySpecs
import com.valnolio.inthegametv.utils.Logger
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.ranges.coerceAtLeast

/**
 * Multiplier on every byte estimate, giving an effective factor of 100 when the divider stays 1.0
 * and 20 when it drops to 0.2.
 */
const val PLAN_LIFETIME = 100
fun canDecodeBitmapNow(
    context: Context,
    srcWidth: Int,          // original image width  (px)
    srcHeight: Int,         // original image height (px)
    androidMemorySpecs: AndroidMemorySpecs?,
    config: Bitmap.Config = Bitmap.Config.ARGB_8888
): DecodePlan {
    try {

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)

        /* ---------- 1. bytes per pixel --------------------------------- */
        val bpp = when (config) {
            Bitmap.Config.ALPHA_8  -> 1
            Bitmap.Config.RGB_565  -> 2
            else                   -> 4   // ARGB_8888 & sane fallback
        }

        val nativeMi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(nativeMi)

        val nativeHeapFreeSize = nativeMi.availMem
        // Floors the system figure at 1 byte before it enters the min below.
        val availableNativeAllocatedMemory = nativeHeapFreeSize.coerceAtLeast(1L)

        val runtime = Runtime.getRuntime()
        val usedMemInBytes = runtime.totalMemory() - runtime.freeMemory()
        val maxHeapSizeInBytes = runtime.maxMemory()
        val availHeapSizeInBytes = maxHeapSizeInBytes - usedMemInBytes
        // Taking the smaller figure keeps the budget within both the Java heap headroom and system
        // memory.
        val availableMemory = min(availHeapSizeInBytes, availableNativeAllocatedMemory)

        val minBudget24Mb = 24*1024*1024L
        val minBudget48Mb = 48*1024*1024L

        var divider = 1.0
        val safeBudget =
            if (am.isLowRamDevice) minBudget24Mb
            else minBudget48Mb
        // With at least 24 MB (low-RAM device) or 48 MB available, the estimate is cut to a fifth:
        // 1920×1080 ARGB_8888 gives 8,294,400 bytes, ×100 = 829,440,000, ×0.2 = 165,888,000.
        if (availableMemory >= safeBudget) divider = 0.2

        /* ---------- 3. estimated plain byteCount ----------------------- */
        val estBytes = (srcWidth * srcHeight.toLong() * bpp * PLAN_LIFETIME*divider).roundToLong()

        val minIns = (availableMemory * .7).toLong()
        // With 200,000,000 bytes available, the budget comes out at 140,000,000.
        val safeBudget2 = if (minIns < safeBudget) minIns else max(safeBudget, minIns)

        // Null specs fall back to DEFAULT; setting showMCLowMemoryValue skips this early return,
        // whose plan keeps sample 1.
        if (mi.lowMemory && !(androidMemorySpecs ?: AndroidMemorySpecs.DEFAULT).showMCLowMemoryValue) {
            Logger.d(
                "DecodePlan",
                "System reports low memory"
            )
            return DecodePlan(
                fits = false,
                reason = "System reports low memory",
                bytes = estBytes,
                budget = safeBudget2
            )
        }

        /* ---------- 4. increase inSampleSize until it fits ------------- */
        var sample = 1
        var sampledBytes = estBytes

        // Continuing the example, 165,888,000 exceeds 140,000,000, so sample becomes 2:
        // 960×540×4×100×0.2 = 41,472,000, which fits and ends the loop.
        while (sampledBytes > safeBudget2 &&
            srcWidth  / sample >= 1 &&
            srcHeight / sample >= 1) {
            sample   = sample shl 1                         // *2
            val w    = srcWidth  / sample
            val h    = srcHeight / sample
            // Integer division truncates, so odd sizes round down before the estimate is
            // recomputed.
            sampledBytes = (h.toLong() * w * bpp * PLAN_LIFETIME * divider).roundToLong()
        }

        Logger.d(
            "DecodePlan",
            "availableMemory heapAvail=$availHeapSizeInBytes, nativeHeapFreeSize=$availableNativeAllocatedMemory divider $divider low ram ${am.isLowRamDevice} total max heap $maxHeapSizeInBytes availHeapSize $availableMemory floorBudget $safeBudget safeBudget $safeBudget2 baseBudget $minIns estBytes $estBytes, sample $sample"
        )

        val reason =  if (sampledBytes > safeBudget2)
            "Would exceed safe budget"
        else
            "Within safe budget"
        val fits = sampledBytes <= safeBudget2

        return DecodePlan(fits, reason, sample, sampledBytes, safeBudget2)
    } catch (e: Exception) {
        if (LibraryModule.enableLogs) e.printStackTrace()
        // The plan has sample 1, zero bytes and a zero budget; the stack trace prints only when
        // library logging is on.
        return DecodePlan(false, "Exception happened $e", 1, 0L, 0L)
    }
}

/**
 * Result of [canDecodeBitmapNow]: whether a frame fits the memory budget and the sample size that
 * makes it fit.
 */
data class DecodePlan(
    val fits: Boolean,
    val reason: String,
    val sample: Int = 1,
    val bytes: Long,
    val budget: Long
) {
    val permitted: Boolean get() = fits
    val recommendedInSampleSize: Int get() = sample
}
