/*
 * Builds analytics event parameters from the given info, type and channel slug, plus metadata
 * derived from the view's context, and passes them to the shared send-analytics use case.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.useCase.analytics.SendAnalyticsEvent
import com.valnolio.inthegametv.utils.AnalyticsUtils

internal suspend fun ITGOverlayView.sendAnalytics(info: AnalyticsInfo, type: String, channelSlug: String) {
    UseCaseModule.sendAnalyticsEvent.invoke(
        SendAnalyticsEvent.Param(
            info,
            type,
            AnalyticsUtils.metadata(context),
            channelSlug
        )
    )
}
