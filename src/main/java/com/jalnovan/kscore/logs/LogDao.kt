/*
 * Room access to log_table: each read returns a Flow that re-emits when the table changes, newest
 * id first, filtered by the literal type codes 0, 1 or 2; writes are suspend calls.
 */
package com.jalnovan.kscore.logs

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LogDao {

    @Query("SELECT * FROM log_table where logType = 0 order by id desc")
    fun getLogs(): Flow<List<KsLog>>

    /**
     * Same filter as getLogs, but it keeps only the 200 highest ids.
     */
    @Query("SELECT * FROM log_table where logType = 0 order by id desc limit 200")
    fun getLast200Logs(): Flow<List<KsLog>>

    @Query("SELECT * FROM log_table where logType = 1 order by id desc")
    fun getPlayerLogs(): Flow<List<KsLog>>

    @Query("SELECT * FROM log_table where logType = 2 order by id desc")
    fun getHistoryLogs(): Flow<List<KsLog>>

    @Query("DELETE FROM log_table where logType = :type")
    suspend fun clearAllOfType(type: Int)

    @Query("DELETE FROM log_table")
    suspend fun clearDB()

    /**
     * REPLACE overwrites a row whose id already exists; an id of 0 gets a newly generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLog(log: KsLog)

    @Delete
    suspend fun deleteLog(log: KsLog)
}
