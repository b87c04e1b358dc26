/*
 * Prefetches a resource by handing it to the supplied suspending image-prefetch delegate.
 */
package com.valnolio.inthegametv.flexi.domain.model

internal suspend fun prefetchLevel0Element(prefetchImageDelegate: suspend (String) -> Unit, resource: String) {
    prefetchImageDelegate(resource)
}
