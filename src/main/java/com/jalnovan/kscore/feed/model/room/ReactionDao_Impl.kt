/*
 * Saves ReactionItem rows in reaction_table, with the reaction stored as text through KsConverters
 * and vcmId as the key for updates and deletes. Writes run in a write transaction through adapters
 * built in init. Lookups by one id or by a list of ids run once on a read-only connection.
 * getReactionItems returns a flow that re-queries whenever reaction_table changes, and all three
 * reads share readReactionItems for the row mapping.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.jalnovan.kscore.feed.model.ReactionItem
import com.jalnovan.kscore.helpers.KsConverters
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

internal class ReactionDao_Impl(
  __db: RoomDatabase,
) : ReactionDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfReactionItem: EntityUpsertAdapter<ReactionItem>

  private val __deleteAdapterOfReactionItem: EntityDeleteOrUpdateAdapter<ReactionItem>

  private val __ksConverters: KsConverters = KsConverters()
  init {
    this.__db = __db
    // The INSERT is tried first, and a unique-key conflict falls back to the UPDATE. The update's
    // fourth parameter repeats vcmId for its WHERE clause.
    this.__upsertAdapterOfReactionItem = EntityUpsertAdapter<ReactionItem>(object : EntityInsertAdapter<ReactionItem>() {
      protected override fun createQuery(): String =
          "INSERT INTO `reaction_table` (`vcmId`,`url`,`reaction`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReactionItem) {
        statement.bindText(1, entity.vcmId)
        statement.bindText(2, entity.url)
        statement.bindText(3, __ksConverters.fromReactionToString(entity.reaction))
      }
    }, object : EntityDeleteOrUpdateAdapter<ReactionItem>() {
      protected override fun createQuery(): String =
          "UPDATE `reaction_table` SET `vcmId` = ?,`url` = ?,`reaction` = ? WHERE `vcmId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReactionItem) {
        statement.bindText(1, entity.vcmId)
        statement.bindText(2, entity.url)
        statement.bindText(3, __ksConverters.fromReactionToString(entity.reaction))
        statement.bindText(4, entity.vcmId)
      }
    })
    this.__deleteAdapterOfReactionItem = object : EntityDeleteOrUpdateAdapter<ReactionItem>() {
      protected override fun createQuery(): String = "DELETE FROM `reaction_table` WHERE `vcmId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReactionItem) {
        statement.bindText(1, entity.vcmId)
      }
    }
  }

  /**
   * Column positions are resolved by name before stepping, and no matching rows yields an empty
   * list.
   */
  private fun readReactionItems(_stmt: SQLiteStatement): List<ReactionItem> {
    val _cursorIndexOfVcmId: Int = getColumnIndexOrThrow(_stmt, "vcmId")
    val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
    val _cursorIndexOfReaction: Int = getColumnIndexOrThrow(_stmt, "reaction")
    val _result: MutableList<ReactionItem> = mutableListOf()
    while (_stmt.step()) {
      _result.add(ReactionItem(_stmt.getText(_cursorIndexOfVcmId), _stmt.getText(_cursorIndexOfUrl),
          __ksConverters.fromStringToReaction(_stmt.getText(_cursorIndexOfReaction))))
    }
    return _result
  }

  public override suspend fun upsertReactionItem(reactionItem: ReactionItem): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfReactionItem.upsert(_connection, reactionItem)
  }

  public override suspend fun deleteReactionItem(reactionItem: ReactionItem): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfReactionItem.handle(_connection, reactionItem)
  }

  public override suspend fun getReactionItemByVcmId(vcmId: String): ReactionItem? {
    val _sql: String = "SELECT * FROM reaction_table WHERE vcmId = ?"
    // Read-only and outside a transaction. Only the first row stepped is kept, and no row gives
    // null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, vcmId)
        readReactionItems(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is built on each call with one placeholder per id. For example, three ids give
   * "IN(?,?,?)", bound at positions 1, 2 and 3.
   */
  public override suspend fun getReactionItemsForVcmIds(vcmIds: List<String>): List<ReactionItem> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM reaction_table WHERE vcmId IN(")
    appendPlaceholders(_stringBuilder, vcmIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The list index is 0-based while statement parameters start at 1, hence the offset.
        vcmIds.forEachIndexed { _index, _item -> _stmt.bindText(_index + 1, _item) }
        readReactionItems(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getReactionItems(): Flow<List<ReactionItem>> {
    val _sql: String = "SELECT * FROM reaction_table"
    // Unlike the feed flows, this one passes false for the transaction flag. It still re-runs
    // whenever reaction_table is invalidated.
    return createFlow(__db, false, arrayOf("reaction_table")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readReactionItems(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty, because the KsConverters instance used here is created by this class itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
