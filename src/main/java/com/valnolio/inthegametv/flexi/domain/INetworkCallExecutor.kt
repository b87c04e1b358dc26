/*
 * Contract for the network calls that flexi code makes: a HEAD call returning a nullable string, a
 * GET returning a nullable string, and a GET with no result. FlexiVideoCheckerImpl stores the HEAD
 * result as lastModified and treats null as failure.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal

interface INetworkCallExecutor
{
    suspend fun executeHeadAndGetLastModified(
        url: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        vastErrorLinks: List<String>?,
        code: Int? = null,
        message: String? = null,
    ): String?

    suspend fun executeGet(
        url: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        headers: Map<String, String>? = null,
        code: Int? = null,
        message: String? = null,
    ): String?

    suspend fun executeGetNoResponse(
        url: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        code: Int? = null,
        message: String? = null,
    )
}
