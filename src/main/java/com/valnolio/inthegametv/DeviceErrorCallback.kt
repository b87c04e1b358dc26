package com.valnolio.inthegametv

import com.valnolio.inthegametv.error.ITGLogger

/** Resolves the overlay's general context for a "Device error" log. */
internal class DeviceErrorCallback(
    private val generalContext: () -> ITGLogger.ITGContextInternal
) : suspend () -> ITGLogger.ITGContextInternal {
    override suspend fun invoke(): ITGLogger.ITGContextInternal = generalContext()
}
