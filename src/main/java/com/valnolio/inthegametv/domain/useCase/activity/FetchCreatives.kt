/*
 * Resolves the variables in a creatives URL using the overlay size and orientation, then fetches
 * creatives for that URL from the activity repository along with a Gson-serialized error-context
 * wrapper. The work runs on Dispatchers.IO through SimpleUseCase. If any step throws, an error
 * analytics event is sent and the result is null.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.Creative
import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.domain.useCase.vars.ResolveBasicVars
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal.Companion.toErrorContextInternalWrapper
import kotlinx.coroutines.Dispatchers

class FetchCreatives(
    private val activityRepository: ActivityRepository,
    private val resolveBasicVars: ResolveBasicVars,
) : SimpleUseCase<FetchCreatives.Param, FetchCreatives.Result?>(
    Dispatchers.IO
) {

    override suspend fun execute(parameters: Param): Result? {
        // The outer try also catches anything thrown while reporting the inner failure, such as
        // from sendErrorEvent or the context resolver.
        try {
            // Stays null when resolving the URL itself fails.
            var url: String? = null
            try {
                url = resolveBasicVars(
                    ResolveBasicVars.Param(
                        parameters.creativesUrl,
                        true,
                        parameters.overlayWidth,
                        parameters.overlayHeight,
                        parameters.orientation,
                        true
                    )
                )
                // The suspend resolver is invoked here, and again if an error is reported below.
                val wrapper =
                    parameters.itgContextInternalResolver().toErrorContextInternalWrapper()

                val wrapperJson = LibraryModule.gson.toJson(wrapper)
                return Result(
                    url,
                    activityRepository.fetchCreatives(
                        url,
                        wrapperJson
                    )
                )
            } catch (e: Exception) {
                // A numeric exception message becomes the error code, so "404" gives 404 while
                // "timeout" gives null.
                ITGLogger.sendErrorEvent(
                    AnalyticsContext(
                        41,
                        e.message?.toIntOrNull(),
                        "Failed to load flexi",
                        url
                    ),
                    parameters.itgContextInternalResolver
                )
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
        // Reached only after an exception has been caught at either level.
        return null
    }

    data class Param(
        val creativesUrl: String,
        val overlayWidth: Int,
        val overlayHeight: Int,
        val orientation: String?,
        val itgContextInternalResolver: suspend () -> ITGContextInternal
    )

    /**
     * creatives is nullable, so a successful fetch can still carry no list.
     */
    data class Result(val url: String, val creatives: List<Creative>?)

}
