/*
 * Concrete Room database for log_table. It creates the table plus a master row that records the
 * schema hash, and on open it checks that the existing table matches the expected columns. It also
 * supplies the DAO, built lazily. Room calls createOpenDelegate when it opens a connection.
 * createInvalidationTracker lets Flow queries on log_table hear about writes, and clearAllTables
 * empties the table. No auto-migrations or spec classes are supplied, so only schema version 1 is
 * described.
 */
package com.jalnovan.kscore.logs

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress(names = arrayOf("CLASS_NAME_INCORRECT", "LOCAL_VARIABLE_NAME_INCORRECT", "MEMBER_NAME_INCORRECT",
    "PARAMETER_NAME_INCORRECT", "PROPERTY_NAME_INCORRECT"))
internal class LogRoomDatabase_Impl : LogRoomDatabase() {
  /**
   * Built on the first read of dao and then reused, so every caller shares one LogDao_Impl bound
   * to this database.
   */
  private val _logDao: Lazy<LogDao> = lazy {
    LogDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 and the identity hash written into room_master_table let Room tell when a stored
    // schema differs from this entity.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "e52142fca7de4baa78910d1fd07af383", "613cfa203cec381691ecdc80be7f4edd") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column types and NOT NULL flags follow KsLog's fields, and AUTOINCREMENT comes from
        // autoGenerate on id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `log_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `logType` INTEGER NOT NULL, `key` TEXT NOT NULL, `value` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the identity hash that later opens compare against.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e52142fca7de4baa78910d1fd07af383')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `log_table`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on each opened connection, so Flow queries are told about inserts
        // and deletes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Removes full-text sync triggers before any migration runs.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsLogTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The fourth argument is the primary-key position: 1 for id and 0 for every column outside
        // the key.
        _columnsLogTable.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLogTable.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLogTable.put("logType", TableInfo.Column("logType", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLogTable.put("key", TableInfo.Column("key", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLogTable.put("value", TableInfo.Column("value", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLogTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLogTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLogTable: TableInfo = TableInfo("log_table", _columnsLogTable, _foreignKeysLogTable,
            _indicesLogTable)
        val _existingLogTable: TableInfo = read(connection, "log_table")
        // Any difference in columns, types, nullability, keys or indices fails validation, and the
        // message prints the expected and found schemas side by side.
        if (!_infoLogTable.equals(_existingLogTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |log_table(com.jalnovan.kscore.logs.KsLog).
              | Expected:
              |""".trimMargin() + _infoLogTable + """
              |
              | Found:
              |""".trimMargin() + _existingLogTable)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only log_table is observed; the maps stay empty because there are no shadow tables or views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_table")
  }

  public override fun clearAllTables() {
    // The false argument tells performClear that there are no foreign keys to handle while it
    // deletes the rows.
    super.performClear(false, "log_table")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    // Records the converter classes that the DAO needs, as reported by LogDao_Impl.
    _typeConvertersMap.put(LogDao::class, LogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override val dao: LogDao
    get() = _logDao.value
}
