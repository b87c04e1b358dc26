package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope

sealed interface IGenericEvents {
    sealed interface Flexi : IGenericEvents {
        /** The first time an element is shown. */
        object ImpressionEvent : Flexi

        /** Any later time the same component is shown again. */
        object RecurrentImpressionEvent : Flexi
    }
}

/**
 * Reports an element event of this component. The first impression sends the element's
 * impression links; a recurrent one is only logged.
 */
internal suspend fun FlexiBaseComponent<*>.processFlexiEvent(
    presentation: FlexiMainComponent.FlexiPresentation,
    eventAdTypeInput: FlexiEventAdType,
    element: FlexiElement,
    childElement: FlexiElement?,
    lifecycleScope: CoroutineScope,
    videoType: String?,
    genericEvent: IGenericEvents,
    methodFrom: String,
) {
    Logger.d("FlexiEvent", "$methodFrom ${eventAdTypeInput.adType} $genericEvent ${element.id} in ${presentation.flexi.id}")
    if (genericEvent == IGenericEvents.Flexi.ImpressionEvent) sendImpressionEvent(this, childElement ?: element)
}
