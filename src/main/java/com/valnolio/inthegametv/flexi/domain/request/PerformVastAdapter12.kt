/*
 * Exposes the wrapped context provider through the suspend function interface without changing its
 * result.
 */
package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

internal class PerformVastAdapter12(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) : suspend () -> ITGLogger.ITGContextInternal {
    /**
     * Delegates directly; any exception from the receiver propagates to the awaiting coroutine.
     */
    override suspend fun invoke(): ITGLogger.ITGContextInternal = receiver()
}
