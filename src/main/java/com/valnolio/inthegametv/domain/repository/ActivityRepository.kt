/*
 * Declares suspending fetches of a flexi body as raw text by URL, and of creatives from a
 * creatives URL.
 */
package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.domain.model.Creative

interface ActivityRepository {
    suspend fun fetchFlexiByUrl(url: String): String
    suspend fun fetchCreatives(
        creativesUrl: String,
        errorContextInternalString: String
    ): List<Creative>
}
