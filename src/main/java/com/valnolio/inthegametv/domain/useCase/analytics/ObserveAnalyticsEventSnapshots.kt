/*
 * Streams analytics event snapshots from the repository, skipping nulls and wrapping each
 * remaining snapshot in Resource.Success. FlowUseCase runs the upstream on Dispatchers.IO and
 * turns an upstream exception into a Failure.
 */
package com.valnolio.inthegametv.domain.useCase.analytics

import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.repository.AnalyticsRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

internal class ObserveAnalyticsEventSnapshots(
    private val analyticsRepository: AnalyticsRepository
) : FlowUseCase<Unit, AnalyticsEventSnapshot>(Dispatchers.IO) {

    /**
     * Without filterNotNull, a null snapshot would reach map and be wrapped as a Success.
     */
    override fun execute(parameters: Unit): Flow<Resource<AnalyticsEventSnapshot>> =
        analyticsRepository.observeAnalyticsEvent().filterNotNull().map { Resource.Success(it) }
}
