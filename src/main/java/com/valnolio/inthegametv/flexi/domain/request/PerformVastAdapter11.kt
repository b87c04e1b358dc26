package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

/** Adapter exposing a VAST request's context provider as a suspending function. */
internal class PerformVastAdapter11(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) : suspend () -> ITGLogger.ITGContextInternal {
    /**
     * Calls receiver on every invoke; its exceptions propagate to the caller unchanged.
     */
    override suspend fun invoke(): ITGLogger.ITGContextInternal = receiver()
}
