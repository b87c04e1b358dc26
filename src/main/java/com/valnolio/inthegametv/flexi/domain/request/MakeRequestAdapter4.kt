package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

/** Adapter exposing a context provider as a suspending function. */
internal class MakeRequestAdapter4(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) : suspend () -> ITGLogger.ITGContextInternal {
    /**
     * Runs receiver on each call without suspending; its exceptions propagate unchanged.
     */
    override suspend fun invoke(): ITGLogger.ITGContextInternal = receiver()
}
