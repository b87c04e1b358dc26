/*
 * Wraps a session collector so that each emitted session, null included, first notifies the view's
 * flexi controller and then passes downstream unchanged.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.Session
import kotlinx.coroutines.flow.FlowCollector

class FlexiSessionCollector(
    private val collector: FlowCollector<Session?>,
    private val view: ITGOverlayView
) : FlowCollector<Session?> {
    override suspend fun emit(value: Session?) {
        view.flexiController.onInternalVarsUpdated()
        collector.emit(value)
    }
}
