/*
 * Wraps a session flow so that collecting it routes every value through FlexiSessionCollector,
 * which notifies the view's flexi controller before each downstream emission.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.Session
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FlexiSessionFlow(
    private val flow: Flow<Session?>,
    private val view: ITGOverlayView
) : Flow<Session?> {
    override suspend fun collect(
        collector: FlowCollector<Session?>
    ) = flow.collect(FlexiSessionCollector(collector, view))
}
