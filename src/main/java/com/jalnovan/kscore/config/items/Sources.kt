/*
 * Holds the service endpoints and resources that SourcesFactory reads from the configuration JSON.
 */
package com.jalnovan.kscore.config.items

/**
 * Every field is a String defaulting to empty, so Sources() can be built with no arguments.
 */
data class Sources(
    val playlistUrl: String = "",
    val tokenUrl: String = "",
    val epgUrl: String = "",
    val notes: String = "",
    val sendLog: String = "",
    val eventSchemas: String = "",
    val eventSchemasFallback: String = "",
    val ipService: String = "",
    val errorEventEndpoint: String = "",
    val externalEvents: String = "",
    val defaultFeedApi: String = "",
    val preloadByUrlApi: String = "",
    val audienceApi: String = "",
    val userGroupRoles: String = "",
)
