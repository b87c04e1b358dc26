package com.valnolio.inthegametv.domain.model

/**
 * Parsed from the channel's meta.extraSettings JSON, whose "logs" object holds the log settings.
 */
data class LoggerPrefs(
    val logs: LoggerPrefsConfig
)
