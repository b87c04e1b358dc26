/*
 * Room row for log_table, plus the integer codes that sort rows into network, player or history
 * logs.
 */
package com.jalnovan.kscore.logs

import androidx.room.Entity
import androidx.room.PrimaryKey

const val NETWORK_LOG_TYPE = 0
const val PLAYER_LOG_TYPE = 1
const val HISTORY_LOG_TYPE = 2

@Entity(tableName = "log_table")
data class KsLog(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val timestamp: Long = 0,
    val logType: Int = -1,
    val key: String = "",
    val value: String = "",
)
