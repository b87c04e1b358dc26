/*
 * Defers work until the watchdog's health flag reports a responsive main thread, retrying with
 * doubling delays capped at maxDelayMs. The callback variant reschedules itself on a main-looper
 * Handler and reports through onResult. The suspending variant polls on IO and runs the block on
 * Dispatchers.Main. Both give null once the attempts run out.
 */
@file:JvmName("UIThreadWatchdogKt")

package unnamed

import android.os.Handler
import android.os.Looper
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

fun <E> runIfMainThreadIsHealthy(
    maxAttempts: Int = 5,
    initialDelayMs: Long = 500,
    maxDelayMs: Long = 5000,
    block: () -> E,
    onResult: ((E?) -> Unit)? = null,
) {
    attemptIfMainThreadIsHealthy(
        maxAttempts = maxAttempts,
        onResult = onResult,
        handler = Handler(Looper.getMainLooper()),
        maxDelayMs = maxDelayMs,
        block =  block,
        delayMs = initialDelayMs)
}

private fun <E> attemptIfMainThreadIsHealthy(
    maxAttempts: Int,
    onResult: ((E?) -> Unit)?,
    handler: Handler,
    maxDelayMs: Long,
    block: () -> E,
    attempt: Int = 0,
    delayMs: Long,
) {
    // With the defaults, the retry waits are 500, 1000, 2000, 4000 and then 5000, the last capped
    // from 8000. Attempt 5 therefore gives up about 12.5 seconds after the first check.
    if (attempt >= maxAttempts) {
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
        onResult?.invoke(null)
        return
    }

    if (LibraryModule.isMainThreadHealthy) {
        handler.post {
            // A throwing block is swallowed and reported as null, the same value an exhausted
            // retry produces.
            val result = runCatching { block() }.getOrNull()
            onResult?.invoke(result)
        }
    } else {
        Logger.w("UIHealthCheck", "Delay before attempt $attempt")
        val nextAttempt = attempt + 1
        // The current retry waits delayMs, and the doubled value applies only to the retry after
        // it.
        val newDelay = (delayMs * 2).coerceAtMost(maxDelayMs)

        handler.postDelayed({
            attemptIfMainThreadIsHealthy(
                maxAttempts = maxAttempts,
                onResult = onResult,
                handler = handler,
                maxDelayMs = maxDelayMs,
                block =  block,
                attempt = nextAttempt,
                delayMs = newDelay,
            )
        }, delayMs)
    }
}

suspend inline fun <E> runSuspendIfMainThreadIsHealthy(
    maxAttempts: Int = 15,
    initialDelayMs: Long = 100,
    maxDelayMs: Long = 5000,
    crossinline block: suspend () -> E,
): E? = withContext(Dispatchers.IO) {
    var delayMs = initialDelayMs
    var attempt = 0

    while (attempt < maxAttempts) {
        if (LibraryModule.isMainThreadHealthy) {
            return@withContext withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                block.invoke()
            }
        }

        // No wait follows the final check, so exhaustion returns null at once. With the defaults,
        // the waits run 100, 200, 400 and so on, up to 5000.
        if (attempt < maxAttempts - 1) {
            delay(delayMs)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
            delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
        }

        attempt++
    }

    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    null
}
