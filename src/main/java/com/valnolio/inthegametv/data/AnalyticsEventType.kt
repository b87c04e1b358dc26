/*
 * Defines the event type names as string constants; AnalyticsEvent.sendAsAnalytics accepts all of
 * them except close and log.
 */
package com.valnolio.inthegametv.data

class AnalyticsEventType {
    companion object {
        const val open = "open"
        const val impression = "impression"
        const val engage = "engage"
        const val complete = "complete"
        const val error = "error"
        const val noshow = "noshow"
        const val close = "close"
        const val log = "log"
    }
}
