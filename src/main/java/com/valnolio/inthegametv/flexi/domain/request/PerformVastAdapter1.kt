/*
 * Adapts a blocking lambda that yields the logging context into a suspend function type.
 */
package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

internal class PerformVastAdapter1(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) : suspend () -> ITGLogger.ITGContextInternal {
    /**
     * Each call re-runs the receiver, so a fresh or changed context is seen.
     */
    override suspend fun invoke(): ITGLogger.ITGContextInternal = receiver()
}
