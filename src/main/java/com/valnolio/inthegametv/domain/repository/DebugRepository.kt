/*
 * Declares a debug log store with a three-state logger mode. Text logs and memory readings are
 * exposed as flows, and suspending calls add entries.
 */
package com.valnolio.inthegametv.domain.repository

import kotlinx.coroutines.flow.Flow

interface DebugRepository {
    enum class LoggerMode { DISABLED, PENDING, ENABLED }
    /**
     * All four fields are strings, so callers format any numbers before passing them to
     * addMemoryLog.
     */
    data class MemoryLog(
        val needed: String,
        val available: String,
        val lowMemory: String,
        val status: String
    )

    fun getLoggerMode(): LoggerMode
    fun setLoggerMode(loggerMode: LoggerMode)
    fun observeLogs(): Flow<List<String>>
    fun observeMemoryLogs(): Flow<MemoryLog>
    fun clearLogs()
    suspend fun addLog(logMessage: String)
    suspend fun addMemoryLog(
        needed: String,
        available: String,
        lowMemory: String,
        status: String
    )
}
