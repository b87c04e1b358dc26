package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

/** Wraps a plain function so it can be called where a suspend function is expected. */
internal class RequestManagerPerformVastRequest4(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) {
    /**
     * Never suspends itself; the receiver runs inline and any exception it throws propagates.
     */
    suspend operator fun invoke(): ITGLogger.ITGContextInternal {
        return receiver()
    }
}
