/*
 * Contract for fetching a set of audience strings and deriving a URL string from a base URL.
 */
package com.telnotra.dmpclient.api.gam

interface GAMService {
    @Throws(InterruptedException::class)
    fun audiences(): Set<String>

    fun buildTargetedVastUrl(baseUrl: String): String
}
