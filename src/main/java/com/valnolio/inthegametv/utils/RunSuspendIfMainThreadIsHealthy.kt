package com.valnolio.inthegametv.utils

/**
 * Runs block on the main thread once it is healthy: up to maxAttempts checks, waiting initialDelay
 * doubled each time up to totalTimeout. Null when it never becomes healthy.
 */
suspend fun <T> runSuspendIfMainThreadIsHealthy(
    initialDelay: Long = 100,
    maxAttempts: Int = 15,
    totalTimeout: Long = 5000,
    block: suspend () -> T
): T? = unnamed.runSuspendIfMainThreadIsHealthy(maxAttempts, initialDelay, totalTimeout) { block() }
