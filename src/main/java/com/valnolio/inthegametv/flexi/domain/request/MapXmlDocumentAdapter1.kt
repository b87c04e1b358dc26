package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.error.ITGLogger

/** Adapter exposing the XML mapping's context provider as a suspending function. */
internal class MapXmlDocumentAdapter1(
    private val receiver: () -> ITGLogger.ITGContextInternal,
) : suspend () -> ITGLogger.ITGContextInternal {
    /**
     * Evaluated per call; exceptions thrown by receiver reach the caller directly.
     */
    override suspend fun invoke(): ITGLogger.ITGContextInternal = receiver()
}
