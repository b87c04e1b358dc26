/*
 * Turns an element model's analytics into an event, resolving variables through the component's
 * controller, and emits it with the component's presentation.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsImpl
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement

/**
 * Sends an impression event with the provided `flexi element` [model].
 */
internal suspend fun sendImpressionEvent(component: FlexiBaseComponent<*>, model: FlexiElement) {
    // Returns early when the model has no analytics. A missing controller or variable manager
    // yields an empty variable list.
    val event = model.analytics?.toAnalyticsEvent { element ->
        component.flexiController?.variableManager?.executeAsList(
            element,
            model.listItemData?.index,
            component.flexiPresentation!!
        ) ?: emptyList()
    } ?: return
    FlexiAnalyticsImpl(NetworkCallExecutorImpl()).emit(
        component.toString(),
        event,
        component.flexiPresentation!!
    )
}
