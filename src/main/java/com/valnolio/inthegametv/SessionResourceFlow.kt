/*
 * Adapts a flow of session resources into a flow of nullable sessions by passing each value to
 * SessionResourceCollector, which turns any non-success resource into null.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.Session
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SessionResourceFlow(
    private val flow: Flow<Resource<Session>>
) : Flow<Session?> {
    override suspend fun collect(
        collector: FlowCollector<Session?>
    ) = flow.collect(SessionResourceCollector(collector))
}
