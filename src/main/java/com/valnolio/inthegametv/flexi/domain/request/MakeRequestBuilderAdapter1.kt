package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

/** Adapter exposing a context provider as a suspending function. */
internal class MakeRequestBuilderAdapter1(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) : suspend () -> ITGLogger.ITGContextInternal {
    /**
     * Each invoke calls receiver afresh, so no context value is cached.
     */
    override suspend fun invoke(): ITGLogger.ITGContextInternal = receiver()
}
