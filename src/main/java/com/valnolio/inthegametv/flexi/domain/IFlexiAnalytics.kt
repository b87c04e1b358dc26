/*
 * Contract for emitting a flexi analytics event with its initiator id and presentation, plus a
 * clear call.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation

interface IFlexiAnalytics
{
    suspend fun emit(
        initiatorId: String,
        flexiAnalyticsEvent: FlexiAnalyticsEvent,
        flexiPresentation: FlexiPresentation,
    )
    fun clear()
}
