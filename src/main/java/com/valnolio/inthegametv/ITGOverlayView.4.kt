package com.valnolio.inthegametv

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.os.Process
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.FlexiStorage
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.SwipeListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.UIThreadWatchdog

class ITGOverlayView @JvmOverloads constructor(
    context: Context
) : LifecycleAwareFrameLayout(context), SwipeListener {

    //region Data

    private var observeJob: Job? = null
    private val uiThreadWatchdog = UIThreadWatchdog(callback = UiThreadWatchdogCallback(this))
    private var uiThreadWatchdogJob: Job? = null

    //endregion

    //region View methods

    fun onDestroyView() =
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            try {
                Logger.d(
                    this@ITGOverlayView.javaClass.simpleName,
                    "instance: ${
                        Integer.toHexString(
                            System.identityHashCode(
                                this@ITGOverlayView
                            )
                        )
                    },\n onDestroyView"
                )
                configurationController.onDestroyView()
            } catch (ex: Exception) {
                // Failures here are swallowed, and a stack trace is printed only when logs are
                // enabled.
                if (LibraryModule.enableLogs) ex.printStackTrace()
            }
        }

    //endregion

    //region Init

    private fun init(environment: ITGEnvironment) {
        // An id is assigned only when none is set, so an id given by the caller is kept.
        if (id == View.NO_ID) {
            id = generateViewId()
        }
        initDI(environment)
        initData()
        observeSession()
        observeEvents()
        FlexiStorage.init(context)

        // This cancels any earlier watchdog job, so calling init again never leaves two watchdog
        // loops running.
        uiThreadWatchdogJob?.cancel()
        uiThreadWatchdogJob = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            uiThreadWatchdog.start()
        }
    }

    private fun observeMemoryStatus() {
        // Only one polling loop exists at a time, because starting again cancels the previous one.
        observeJob?.cancel()
        observeJob = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            while (isActive) {
                try {
                    val memoryInfo = ActivityManager.MemoryInfo()
                    val activityManager =
                        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    activityManager.getMemoryInfo(memoryInfo)

                    // Both values are floored at 1 byte so the percentage below never divides by
                    // zero, even when the system reports zero.
                    val total = memoryInfo.totalMem.coerceAtLeast(1L)
                    val free = memoryInfo.availMem.coerceAtLeast(1L)
                    val used = total - free
                    // Multiplying before dividing keeps integer precision. For example, total 4096
                    // MB and free 1024 MB give used 3072 MB, which is 75%.
                    val usedPercent = (used * 100) / total

                    val runtime = Runtime.getRuntime()
                    // The result is in MB, and each operand is truncated before subtracting. For
                    // example, a 256 MB max with 100.9 MB in use gives 256 - 100 = 156.
                    val availHeap = runtime.maxMemory()
                        .div(1024L * 1024L) -
                            ((runtime.totalMemory() - runtime.freeMemory()).div(1024L * 1024L))

                    Logger.d(
                        "MC_PERF_TEST",
                        "instance: ${
                            Integer.toHexString(
                                System.identityHashCode(
                                    this
                                )
                            )
                        },\n" +
                                "total:${total / (1024L * 1024L)} free:${free / (1024L * 1024L)} availHeapSizeInMB:${availHeap} used:${used / (1024L * 1024L)} ${usedPercent}%"
                    )
                    val activeThreads = Thread.getAllStackTraces().keys
                    Logger.d(
                        "MC_PERF_TEST",
                        "instance: ${
                            Integer.toHexString(
                                System.identityHashCode(
                                    this
                                )
                            )
                        },\n" +
                                "Total threads = ${activeThreads.size}"
                    )

                    logMem(context)
                    // Samples are taken about every 10 seconds while the lifecycle scope stays
                    // active.
                    delay(10000) // Check every 10 seconds
                } catch (e: Exception) {
                    if (LibraryModule.enableLogs) e.printStackTrace()
                }
            }
        }
    }

    private fun logMem(context: Context) {
        val pid = Process.myPid()

        val rt = Runtime.getRuntime()
        val usedRuntime = rt.totalMemory() - rt.freeMemory()
        val maxRuntime = rt.maxMemory()
        // This is clamped at 0 so the estimate never goes negative.
        val availRuntime = (maxRuntime - usedRuntime).coerceAtLeast(0)

        val mi = Debug.MemoryInfo()
        Debug.getMemoryInfo(mi)

        // memoryStats may be null, and an empty map keeps the dump below working.
        val stats: Map<String, String> = mi.memoryStats ?: emptyMap()

        // The !! throws if the service lookup returns null.
        val am = context.getSystemService(ActivityManager::class.java)!!
        val sys = ActivityManager.MemoryInfo().also(am::getMemoryInfo)
        val memoryClass = am.memoryClass
        val largeMemoryClass = am.largeMemoryClass
        val isLowRamDevice = am.isLowRamDevice

        val nativeSizeMb = bytesToMb(Debug.getNativeHeapSize())
        val nativeAllocMb = bytesToMb(Debug.getNativeHeapAllocatedSize())
        val nativeFreeMb = bytesToMb(Debug.getNativeHeapFreeSize())

        // A thread count of -1 means the thread snapshot threw.
        val threadCount = try {
            Thread.getAllStackTraces().size
        } catch (_: Throwable) {
            -1
        }

        val lowMemory = sys.lowMemory
        // This is the whole-system available memory, in MB and truncated.
        val availMemory = sys.availMem.coerceAtLeast(1L) / (1024L * 1024L)
        val availMemoryInMb =
            "Native:\n native heap free ${availMemory} MB, native heap allocated ${nativeAllocMb} MB, native heap size ${nativeSizeMb} MB, Runtime:\nused=${
                bytesToMb(usedRuntime)
            } MB / max=${
                bytesToMb(maxRuntime)
            } MB / ~avail=${
                bytesToMb(availRuntime)
            } MB"

        // Send current status event
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            // This runs on the internal log dispatcher, so the latency is read when that coroutine
            // runs, not at sampling time.
            val latency = uiThreadWatchdog.lastKnowThreshold
            val healthy = LibraryModule.isMainThreadHealthy()
            ITGLogger.sendLogEvent(
                "Current status", mapOf(
                    "main thread latency" to latency,
                    "is main thread healthy" to healthy,
                    "is low memory" to lowMemory,
                    "available memory" to availMemoryInMb
                ), buildGeneralContext = buildGeneralContext()
            )
        }

        // Summary keys to dump from the memory stats map
        val cameraishKeys = listOf(
            "summary.java-heap",
            "summary.native-heap",
            "summary.code",
            "summary.stack",
            "summary.graphics",
            "summary.private-other",
            "summary.system",
            "summary.total-pss",
            "summary.total-swap",
            "summary.total-swap-pss",
        )

        // The dump string is built only when logging is enabled.
        if (LibraryModule.enableLogs)Logger.d(
            "MC_PERF_TEST", "instance: ${
                Integer.toHexString(
                    System.identityHashCode(
                        this
                    )
                )
            },\n" + buildString {
                appendLine("pid=$pid")
                appendLine("Runtime heap (MB):")
                appendLine("  used=${bytesToMb(usedRuntime)} / max=${bytesToMb(maxRuntime)} / ~avail=${bytesToMb(availRuntime)}")
                appendLine("Native heap (MB):")
                appendLine("  size=$nativeSizeMb, allocated=$nativeAllocMb, free=$nativeFreeMb")
                appendLine("System memory (MB):")
                // If reading the total throws, the dump shows -1 instead.
                appendLine("  avail=${bytesToMb(sys.availMem)}, total=${runCatching { bytesToMb(sys.totalMem) }.getOrDefault(-1)}, threshold=${bytesToMb(sys.threshold)}, lowMemory=${sys.lowMemory}")
                appendLine("Device memory class (MB): memClass=$memoryClass, largeClass=$largeMemoryClass, lowRamDevice=$isLowRamDevice")
                appendLine("Threads: $threadCount")

                appendLine()
                appendLine(dumpMemoryInfoFields(mi))
                appendLine()
                appendLine(dumpStatsMap(stats, cameraishKeys))
            }
        )
    }

    /**
     * Integer division truncates, so 1.5 MB becomes 1.
     */
    private fun bytesToMb(bytes: Long): Long = bytes / (1024L * 1024L)
    /**
     * A null or non-numeric string counts as 0. Kilobytes become MB, so "2048" gives 2.
     */
    private fun kbStrToMb(s: String?): Long = (s?.toLongOrNull() ?: 0L) / 1024L

//endregion
}
