/*
 * Runs the repository fetch on Dispatchers.IO through UseCase. The fetched string comes back as
 * Resource.Success, and a thrown fetch error comes back as Resource.Failure.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

/**
 * Fetches the raw flexi JSON at a URL.
 */
class FetchRawFlexi(
    private val activityRepository: ActivityRepository
) : UseCase<FetchRawFlexi.Param, String>(Dispatchers.IO) {

    override suspend fun execute(parameters: Param): String {
        return activityRepository.fetchFlexiByUrl(parameters.url)
    }

    data class Param(val url: String)
}
