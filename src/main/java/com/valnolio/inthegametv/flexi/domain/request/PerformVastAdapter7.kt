package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

/** Adapter exposing a context provider as a suspending function. */
internal class PerformVastAdapter7(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) : suspend () -> ITGLogger.ITGContextInternal {
    /**
     * Runs receiver on the caller's thread; no suspension point, nothing cached.
     */
    override suspend fun invoke(): ITGLogger.ITGContextInternal = receiver()
}
