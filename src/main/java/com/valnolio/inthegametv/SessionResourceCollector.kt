package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.Session
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.flow.FlowCollector

class SessionResourceCollector(
    private val collector: FlowCollector<Session?>
) : FlowCollector<Resource<Session>> {
    /**
     * Emits once per upstream resource, so a non-success resource reaches downstream as null
     * instead of being dropped.
     */
    override suspend fun emit(value: Resource<Session>) {
        // Only a successful resource carries a session; anything else maps to null
        val flow = (value as? Resource.Success<Session>)?.value
        collector.emit(flow)
    }
}
