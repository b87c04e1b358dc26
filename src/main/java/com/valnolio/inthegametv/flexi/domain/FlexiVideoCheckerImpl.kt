/*
 * Checks a flexi model's preloadable video elements before the model is used. validateVideo walks
 * the items in order and stops at the first one validateElement rejects. For each VIDEO element
 * that needs preloading, the raw value is turned into a URL by the injected processVariable
 * function, and the network executor then makes a HEAD call. A non-null result both passes the
 * element and is written onto it, so the model that comes back has been changed in place. An empty
 * value is reported through ITGLogger using the presentation's context and VAST error links.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import kotlin.coroutines.cancellation.CancellationException

/**
 * processVariable receives an element's raw value and the presentation, and returns the URL that
 * gets the HEAD check.
 */
internal class FlexiVideoCheckerImpl(
    private val networkCallExecutor: INetworkCallExecutor,
    private val processVariable: suspend (String, FlexiPresentation) -> String,
) : FlexiVideoChecker
{
    // Returns the model unchanged when it has no items or every element passes. Returns null if
    // any element fails or anything but cancellation throws.
    override suspend fun validateVideo(
        flexi: FlexiModel?,
        flexiPresentation: FlexiPresentation,
        interactionMetadata: InteractionMetadata?,
    ): FlexiModel? =
        try
        {
            val items = flexi?.items
            when
            {
                flexi == null -> null
                items == null -> flexi
                items.isEmpty() -> flexi
                else ->
                {
                    var valid = true
                    // Items are checked one at a time. Elements before a failing one may already
                    // have lastModified set, even though the whole model is then dropped.
                    for (item in items)
                    {
                        if (!validateElement(item, flexiPresentation))
                        {
                            valid = false
                            break
                        }
                    }
                    if (valid) flexi else null
                }
            }
        }
        catch (e: CancellationException)
        {
            // Cancellation is rethrown so that the coroutine still cancels, rather than the call
            // returning null.
            throw e
        }
        catch (e: Exception)
        {
            // Any other exception, including one from the network call, rejects the whole model rather
            // than propagating.
            if (LibraryModule.enableLogs) e.printStackTrace()
            null
        }

    private suspend fun validateElement(
        flexiElement: FlexiElement?,
        flexiPresentation: FlexiPresentation,
    ): Boolean =
        when
        {
            // A null element, an element that needs no preload and a non-VIDEO element all pass
            // without any network call.
            flexiElement == null -> true
            !flexiElement.preloadRequired -> true
            flexiElement.type != FlexiElementType.VIDEO -> true
            // A null value and "" both fail here and are logged. A blank value such as " " is not
            // empty, so it goes on to the network branch.
            flexiElement.value==null || flexiElement.value?.isEmpty() == true ->
            {
                ITGLogger.sendErrorEvent(
                    analyticsContext = AnalyticsContext(
                        44,
                        null,
                        "Content loading failed: video value is empty",
                        null
                    ),
                    contextInternalResolver = flexiPresentation.itgContextInternal,
                    vastErrorLinks = flexiPresentation.vastErrorLinks
                )
                false
            }

            else ->
            {
                // The value is non-null here because the branch above handles null and empty
                // values.
                val url = processVariable(flexiElement.value!!, flexiPresentation)
                val lastModified = networkCallExecutor.executeHeadAndGetLastModified(
                    url = url,
                    itgContextInternalResolver = flexiPresentation.itgContextInternal,
                    vastErrorLinks = flexiPresentation.vastErrorLinks
                )
                // The result is stored on the element only when the HEAD call returned one. A null
                // result fails the element and leaves its previous lastModified untouched.
                lastModified?.let { flexiElement.lastModified = it }
                lastModified != null
            }
        }
}
