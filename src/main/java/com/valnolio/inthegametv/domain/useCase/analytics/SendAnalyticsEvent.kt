/*
 * Sends one analytics event to the analytics repository on the IO dispatcher. It fills in the
 * caller's Param with the current channel slug, the session id and, for "open" events only, the
 * runtime vars from the channel repository. Errors raised while sending are swallowed and only
 * printed when logs are enabled.
 */
package com.valnolio.inthegametv.domain.useCase.analytics

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsMetadata
import com.valnolio.inthegametv.domain.repository.AnalyticsRepository
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

/**
 * UseCase to send analytics event.
 */
class SendAnalyticsEvent(
    private val analyticsRepository: AnalyticsRepository,
    private val channelRepository: ChannelRepository
) : UseCase<SendAnalyticsEvent.Param, Unit>(Dispatchers.IO) {

    data class Param(
        val analyticsInfo: AnalyticsInfo,
        val type: String,
        val country: String,
        val os: String,
        val model: String,
        val deviceType: String,
        val channelSlug: String = "",
        val context: AnalyticsContext?
    ) {
        /**
         * Lets callers pass an AnalyticsMetadata instead of four device strings; country, os,
         * model and deviceType are copied from it, and context defaults to null.
         */
        constructor(analyticsInfo: AnalyticsInfo,
                    type: String,
                    analyticsMetadata: AnalyticsMetadata,
                    channelSlug: String = "",
                    context: AnalyticsContext? = null)
                :this(analyticsInfo,
            type,
            analyticsMetadata.country,
            analyticsMetadata.os,
            analyticsMetadata.model,
            analyticsMetadata.deviceType,
            channelSlug,
            context
        )
    }

    override suspend fun execute(parameters: Param) {
        // The current channel's slug wins; the caller's channelSlug is used only when
        // getCurrentChannel throws IllegalStateException. Other exceptions from this call are not
        // caught here and leave execute.
        val channelSlug = try {
            channelRepository.getCurrentChannel().slug
        } catch(e: IllegalStateException){
            parameters.channelSlug
        }
        try {
            // Null relative and player times become 0, and a null slug becomes an empty string.
            // getRuntimeVars is called only when type equals "open" exactly; any other type sends
            // null vars.
            analyticsRepository.sendAnalytics(
                eventType = parameters.type,
                moduleId = parameters.analyticsInfo.moduleId,
                moduleName = parameters.analyticsInfo.moduleName,
                parent = parameters.analyticsInfo.interactionMetadata?.parent,
                parentId = parameters.analyticsInfo.interactionMetadata?.parentId,
                target = parameters.analyticsInfo.target,
                channelSlug = channelSlug ?: "",
                relativeTime = parameters.analyticsInfo.relativeTime ?: 0,
                playerTime = parameters.analyticsInfo.playerTime ?: 0,
                sessionId = channelRepository.getSessionId(),
                campaignId =  parameters.analyticsInfo.interactionMetadata?.campaignId,
                os = parameters.os,
                deviceType = parameters.deviceType,
                model = parameters.model,
                vars = if (parameters.type == "open") channelRepository.getRuntimeVars() else null,
                flexiSubType = parameters.analyticsInfo.flexiSubType,
                context = parameters.context?.copy(url=parameters.context.url),
                description = parameters.analyticsInfo.description,
                meta = parameters.analyticsInfo.meta
            )
        } catch (e: Exception) {
            // Exceptions from the getters evaluated as arguments are swallowed here as well, so
            // execute returns normally.
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }
}
