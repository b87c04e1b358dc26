/*
 * Lets a blocking context lambda satisfy parameters typed as suspend functions returning that
 * context.
 */
package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

internal class PerformVastAdapter6(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) : suspend () -> ITGLogger.ITGContextInternal {
    /**
     * Returns the receiver's result immediately, never suspending the calling coroutine.
     */
    override suspend fun invoke(): ITGLogger.ITGContextInternal = receiver()
}
