/*
 * Reads and writes UserDB rows in the user table. insert, deleteAll and getUser block the calling
 * thread inside performBlocking, while observeUser returns a Flow that re-runs its query whenever
 * the user table changes. getUser and observeUser share readUser, which maps at most one row to a
 * UserDB, or gives null when the query finds none.
 */
package com.valnolio.inthegametv.`data`.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.valnolio.inthegametv.`data`.db.model.UserDB
import kotlin.Boolean
import kotlin.Int
import kotlin.Long
import kotlin.String
import kotlin.collections.List
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUserDB: EntityInsertAdapter<UserDB>
  init {
    this.__db = __db
    this.__insertAdapterOfUserDB = object : EntityInsertAdapter<UserDB>() {
      // Without nullif, id is stored as given; with OR REPLACE, inserting a user whose id is
      // already stored replaces that row, since id is the primary key.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `user` (`id`,`token`,`name`,`email`,`type`,`level`,`active`,`foreignId`) VALUES (?,?,?,?,?,?,?,?)"

      // Nullable fields are bound with bindNull rather than text, and indexes follow the column
      // order of the INSERT.
      protected override fun bind(statement: SQLiteStatement, entity: UserDB) {
        statement.bindText(1, entity.id)
        val _tmpToken: String? = entity.token
        if (_tmpToken == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpToken)
        }
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.email)
        val _tmpType: String? = entity.type
        if (_tmpType == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpType)
        }
        statement.bindLong(6, entity.level.toLong())
        // active is stored as 1 or 0; readUser turns any nonzero value back into true.
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpForeignId: String? = entity.foreignId
        if (_tmpForeignId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpForeignId)
        }
      }
    }
  }

  /**
   * Returns the row id SQLite gives the inserted row, which is not the text id of the user.
   */
  public override fun insert(user: UserDB): Long = performBlocking(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfUserDB.insertAndReturnId(_connection, user)
    _result
  }

  public override fun deleteAll(): Int {
    val _sql: String = "DELETE FROM user"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        // Counts the rows the DELETE just removed; an empty table gives 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getUser(): UserDB? {
    val _sql: String = "SELECT * FROM user where id>0"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readUser(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeUser(): Flow<UserDB?> {
    val _sql: String = "SELECT * FROM user where id>0"
    // Watches the user table, so inserts and deletes made through this database make the Flow emit
    // again; it emits null while no row matches.
    return createFlow(__db, false, arrayOf("user")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readUser(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Column indexes are looked up by name before stepping, so a missing column throws even on an
   * empty result.
   */
  private fun readUser(_stmt: SQLiteStatement): UserDB? {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
    val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
    val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
    val _columnIndexOfForeignId: Int = getColumnIndexOrThrow(_stmt, "foreignId")
    // Only one step is taken: with no ORDER BY, when several rows match, which one is returned is
    // not fixed.
    val _result: UserDB?
    if (_stmt.step()) {
      val _tmpId: String = _stmt.getText(_columnIndexOfId)
      // Nullable columns are checked with isNull first, so getText is only used where a value is
      // present.
      val _tmpToken: String? = if (_stmt.isNull(_columnIndexOfToken)) null else
          _stmt.getText(_columnIndexOfToken)
      val _tmpName: String = _stmt.getText(_columnIndexOfName)
      val _tmpEmail: String = _stmt.getText(_columnIndexOfEmail)
      val _tmpType: String? = if (_stmt.isNull(_columnIndexOfType)) null else
          _stmt.getText(_columnIndexOfType)
      val _tmpLevel: Int = _stmt.getLong(_columnIndexOfLevel).toInt()
      val _tmpActive: Boolean = _stmt.getLong(_columnIndexOfActive).toInt() != 0
      val _tmpForeignId: String? = if (_stmt.isNull(_columnIndexOfForeignId)) null else
          _stmt.getText(_columnIndexOfForeignId)
      _result = UserDB(_tmpId, _tmpToken, _tmpName, _tmpEmail, _tmpType, _tmpLevel, _tmpActive,
          _tmpForeignId)
    } else {
      _result = null
    }
    return _result
  }

  public companion object {
    /**
     * Empty because every field is a String, Int or Boolean bound inline.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
