/*
 * Turns a creatives URL into a Result holding that URL and a list of Flexi activities. For the
 * FLEXI type, the Param fields go unchanged to FetchCreatives. Each fetched creative is then
 * parsed by FlexiUtils.parseFlexi and wrapped with its compatibility spec and identifiers. UNKNOWN
 * types yield null without fetching, and any caught exception also yields null, so callers see the
 * same null for both cases. Dispatchers.IO is handed to the SimpleUseCase base.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.network.live.CompatibilitySpec
import com.valnolio.inthegametv.utils.FlexiUtils
import kotlinx.coroutines.Dispatchers

class FindActivities(
    private val fetchCreatives: FetchCreatives
) : SimpleUseCase<FindActivities.Param, FindActivities.Result?>(Dispatchers.IO) {

    data class Param(
        val creativesUrl: String,
        val activityType: ActivityType,
        val overlayWidth: Int,
        val overlayHeight: Int,
        val orientation: String?,
        val itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal
    )

    data class Result(val url: String, val creatives: List<Flexi>)

    override suspend fun execute(parameters: Param): Result? {
        try {
            val result = when (parameters.activityType) {
                ActivityType.FLEXI -> {
                    fetchCreatives(
                        FetchCreatives.Param(
                            parameters.creativesUrl,
                            parameters.overlayWidth,
                            parameters.overlayHeight,
                            parameters.orientation,
                            parameters.itgContextInternalResolver
                        )
                    )
                }

                // Returning here skips the fetch entirely.
                ActivityType.UNKNOWN -> {
                    return null
                }
            }

            // A null fetch result still produces a non-null Result, with an empty url here and an
            // empty creatives list below.
            val url = result?.url ?: ""

            // Creatives whose flexi model can't be parsed are skipped
            val creatives = result?.creatives?.mapNotNull {
                // Parsing gets the same url that is returned in Result, together with the context
                // resolver from Param.
                val model = FlexiUtils.parseFlexi(
                    it.creative,
                    result.url,
                    parameters.itgContextInternalResolver
                )
                if (model != null) {
                    // Missing device, screen-size or aspect-ratio lists become empty sets, and
                    // toSet also collapses duplicate entries.
                    val compatibilityDevices = it.devices?.toSet() ?: emptySet()
                    val compatibilityScreenSizes = it.screenSizes?.toSet() ?: emptySet()
                    val compatibilityAspectRatios = it.aspectRatios?.toSet() ?: emptySet()
                    Flexi(
                        model,
                        CompatibilitySpec(
                            compatibilityDevices,
                            compatibilityScreenSizes,
                            compatibilityAspectRatios
                        ),
                        it.id,
                        it.name,
                        it.subType,
                        it.campaignId
                    )
                } else {
                    null
                }
            } ?: listOf()

            return Result(url, creatives)
        } catch (e: Exception) {
            // Exceptions from the fetch or from parsing land here, and the stack trace is printed
            // only when enableLogs is set.
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
        /**
         * Reached only through the catch block, since both successful branches return earlier.
         */
        return null
    }
}
