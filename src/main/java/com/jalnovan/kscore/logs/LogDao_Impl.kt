/*
 * Implements LogDao over log_table, mapping each row to a KsLog. The four readers share query,
 * which returns a Flow that runs its SELECT when collected and again whenever log_table is written
 * through this database, so inserts and deletes made here reach any collector. Writers suspend and
 * run in a write transaction, and rows are split by logType, with 0, 1 and 2 served by separate
 * getters.
 */
package com.jalnovan.kscore.logs

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

internal class LogDao_Impl(
  __db: RoomDatabase,
) : LogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfKsLog: EntityInsertAdapter<KsLog>

  private val __deleteAdapterOfKsLog: EntityDeleteOrUpdateAdapter<KsLog>
  init {
    this.__db = __db
    this.__insertAdapterOfKsLog = object : EntityInsertAdapter<KsLog>() {
      // nullif turns a bound id of 0 into NULL, so an entity with id 0 is inserted without an id
      // of its own; with OR REPLACE, a row that clashes with a stored one replaces it instead of
      // failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `log_table` (`id`,`timestamp`,`logType`,`key`,`value`) VALUES (nullif(?, 0),?,?,?,?)"

      // Indexes are 1-based and follow the column order of the INSERT above, so changing one means
      // changing both.
      protected override fun bind(statement: SQLiteStatement, entity: KsLog) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.timestamp)
        statement.bindLong(3, entity.logType.toLong())
        statement.bindText(4, entity.key)
        statement.bindText(5, entity.value)
      }
    }
    this.__deleteAdapterOfKsLog = object : EntityDeleteOrUpdateAdapter<KsLog>() {
      protected override fun createQuery(): String = "DELETE FROM `log_table` WHERE `id` = ?"

      // Only id is bound, so a KsLog whose other fields differ from the stored row still deletes
      // it.
      protected override fun bind(statement: SQLiteStatement, entity: KsLog) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
  }

  private fun query(_sql: String): Flow<List<KsLog>> = createFlow(__db, false, arrayOf("log_table")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Columns are found by name, so the order SELECT * returns them in does not matter; a
      // missing column throws.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _cursorIndexOfLogType: Int = getColumnIndexOrThrow(_stmt, "logType")
      val _cursorIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
      val _cursorIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
      val _result: MutableList<KsLog> = mutableListOf()
      while (_stmt.step()) {
        // Integer columns come back as Long and are narrowed to Int for id and logType.
        _result.add(KsLog(_stmt.getLong(_cursorIndexOfId).toInt(), _stmt.getLong(_cursorIndexOfTimestamp),
            _stmt.getLong(_cursorIndexOfLogType).toInt(), _stmt.getText(_cursorIndexOfKey), _stmt.getText(_cursorIndexOfValue)))
      }
      _result
    } finally {
      // Runs even when reading throws, so the statement is closed on every path.
      _stmt.close()
    }
  }

  public override fun getLogs(): Flow<List<KsLog>> = query("SELECT * FROM log_table where logType = 0 order by id desc")

  /**
   * LIMIT applies after the ordering, so these are the 200 rows of type 0 with the highest ids.
   */
  public override fun getLast200Logs(): Flow<List<KsLog>> =
      query("SELECT * FROM log_table where logType = 0 order by id desc limit 200")

  public override fun getPlayerLogs(): Flow<List<KsLog>> = query("SELECT * FROM log_table where logType = 1 order by id desc")

  public override fun getHistoryLogs(): Flow<List<KsLog>> = query("SELECT * FROM log_table where logType = 2 order by id desc")

  /**
   * Removes only rows whose logType equals type; a type with no rows deletes nothing.
   */
  public override suspend fun clearAllOfType(type: Int) {
    val _sql: String = "DELETE FROM log_table where logType = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, type.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearDB() {
    val _sql: String = "DELETE FROM log_table"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertLog(log: KsLog): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKsLog.insert(_connection, log)
  }

  public override suspend fun deleteLog(log: KsLog): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfKsLog.handle(_connection, log)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
