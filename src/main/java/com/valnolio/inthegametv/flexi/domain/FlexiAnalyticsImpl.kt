/*
 * Sends an event's analytics URLs as GET requests at most once per initiator id. The set of seen
 * ids lasts across emit calls until clear() empties it.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class FlexiAnalyticsImpl(private val iNetworkCallExecutor: INetworkCallExecutor) :
  IFlexiAnalytics {

  private val processedTargets = mutableSetOf<String>()

  override fun clear() {
    processedTargets.clear()
  }

  override suspend fun emit(
    initiatorId: String,
    flexiAnalyticsEvent: FlexiAnalyticsEvent,
    flexiPresentation: FlexiMainComponent.FlexiPresentation
  ) {
    // The id is recorded before any request goes out, so if a request fails, a later emit with the
    // same id still returns early.
    if (processedTargets.contains(initiatorId)) {
      return
    }
    processedTargets.add(initiatorId)

    Logger.d(this::class.java.simpleName, "emit $flexiAnalyticsEvent")
    flexiAnalyticsEvent.analyticsUrls.forEach { url ->
      coroutineScope {
        async {
          // Removes every double quote, then trims whitespace, so the text  "x"  becomes x.
          iNetworkCallExecutor.executeGetNoResponse((url).replace("\"","").trim(), flexiPresentation.itgContextInternal)
        }.start()
      }
    }
  }
}
