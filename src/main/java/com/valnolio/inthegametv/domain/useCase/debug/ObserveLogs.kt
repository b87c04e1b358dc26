/*
 * Streams the debug repository's log lines, with each emitted list wrapped as Resource.Success.
 * FlowUseCase collects it on Dispatchers.IO and emits an upstream exception as a Failure, which
 * ends the flow.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ObserveLogs(
    private val debugRepository: DebugRepository
) : FlowUseCase<Unit, List<String>>(Dispatchers.IO) {

    override fun execute(parameters: Unit): Flow<Resource<List<String>>> =
        debugRepository.observeLogs().map { Resource.Success(it) }
}
