/*
 * Contract for loading flexi data, either from a source with headers or from data already fetched,
 * and for retrieving mapping sources one at a time or as a list. Every call except release takes a
 * suspend resolver for the internal logging context.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.domain.model.logs.AutoVastErrorLog
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiMappingSource

interface IFlexiDataRetriever
{
    suspend fun init(
        source: String,
        headers: Map<String, String>,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
    ): Boolean
    // With @Throws, Java callers see FailXml as a checked exception. The implementation receives
    // propagateError unchanged.
    @Throws(AutoVastErrorLog.FailXml::class)
    suspend fun initFromData(
        data: String,
        url: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        propagateError: Boolean,
    ): Boolean
    suspend fun retriveList(
        sources: List<BaseFlexiMappingSource>,
        headers: Map<String, String>,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
    ): List<String>
    suspend fun retrive(
        source: BaseFlexiMappingSource,
        headers: Map<String, String>,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
    ): String
    suspend fun release()
}
