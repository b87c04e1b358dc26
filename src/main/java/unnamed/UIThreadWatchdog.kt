/*
 * Detects main-thread stalls by posting a timestamp update to the main looper and checking, from
 * an IO coroutine, how stale that timestamp has become. Each tick writes the shared
 * LibraryModule.isMainThreadHealthy flag, which the retry helpers in the other file read. When a
 * stall is found, it captures the main thread's stack and passes it to onANRHappened.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class UIThreadWatchdog(
    private val anrThresholdMs: Long = 850,
    private val checkIntervalMs: Long = 100,
    private val onANRHappened: (stackTrace: String) -> Unit,
) {

    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile private var lastPingTime = 0L
    @Volatile internal var lastKnowThreshold = 0L

    /**
     * The launched job is a child of the caller's context, so cancelling the caller also stops the
     * loop.
     */
    suspend fun start(): Job = CoroutineScope(currentCoroutineContext()).run {
        launch(Dispatchers.IO) {
            // Seeding here keeps the first tick from measuring against 0, which would look like a
            // stall as long as the device uptime.
            lastPingTime = SystemClock.elapsedRealtime()
            pingMainThread()
            if (!isActive) return@launch
            delay(checkIntervalMs)
            // Each tick measures how long the last ping has been waiting on the main thread
            while (true) {
                // The main thread refreshes lastPingTime only when it runs the posted ping, so a
                // responsive thread yields about checkIntervalMs. If a ping queued at 1000 has not
                // run by 1900, the result is 900, which exceeds 850.
                val blockedMs = (SystemClock.elapsedRealtime() - lastPingTime).coerceAtLeast(0L)
                lastKnowThreshold = blockedMs
                // While the stall lasts, this reports again on every tick, so the callback fires
                // about every checkIntervalMs.
                if (blockedMs > anrThresholdMs) {
                    LibraryModule.isMainThreadHealthy = false
                    val stackTrace = captureMainThreadStack()
                    onANRHappened(stackTrace)
                    Logger.w("UIHealthCheck", "UI blocked ${blockedMs}ms!\n$stackTrace")
                }else{
                    LibraryModule.isMainThreadHealthy = true
                }
                pingMainThread()
                if (!isActive) return@launch
                delay(checkIntervalMs)
            }
        }
    }

    private fun pingMainThread() {
        mainHandler.post {
            lastPingTime = SystemClock.elapsedRealtime()
        }
    }

    private fun captureMainThreadStack(): String {
        val thread = Looper.getMainLooper().thread
        return thread.stackTrace.joinToString(separator = "\n") { "\tat $it" }
    }

}
