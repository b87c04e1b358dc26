package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

/** Adapter exposing the JSON mapping's context provider as a suspending function. */
internal class MapJsonContextAdapter1(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) : suspend () -> ITGLogger.ITGContextInternal {
    /**
     * Calls receiver on every invoke, so each caller gets its current result.
     */
    override suspend fun invoke(): ITGLogger.ITGContextInternal = receiver()
}
