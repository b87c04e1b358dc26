/*
 * Saves FeedItem rows in feed_table and reads them back. Writes go through upsert and delete
 * adapters built once in init. Reads go through two flows and a bulk delete by cutoff.
 * bindFeedItem and readFeedItems are the two halves of one 24-column row mapping, with
 * KsConverters turning type, flach, authors, reaction and place to and from text. The nested
 * externalLink and video are flattened into prefixed columns. Writes run inside a transaction, and
 * the flows re-query whenever feed_table changes, yielding lists oldest savedDate first.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.jalnovan.kscore.feed.model.ExternalLink
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.Video
import com.jalnovan.kscore.helpers.KsConverters
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

internal class FeedDao_Impl(
  __db: RoomDatabase,
) : FeedDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfFeedItem: EntityUpsertAdapter<FeedItem>

  private val __deleteAdapterOfFeedItem: EntityDeleteOrUpdateAdapter<FeedItem>

  private val __ksConverters: KsConverters = KsConverters()
  init {
    this.__db = __db
    // An upsert first runs the INSERT. If that hits a unique-key conflict, the UPDATE below runs
    // instead, matching the existing row by vcmId.
    this.__upsertAdapterOfFeedItem = EntityUpsertAdapter<FeedItem>(object : EntityInsertAdapter<FeedItem>() {
      protected override fun createQuery(): String =
          "INSERT INTO `feed_table` (`vcmId`,`type`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`promoTag`,`flach`,`authors`,`defaultAuthorLogo`,`reaction`,`showReaction`,`externalLink_url`,`externalLink_text`,`externalLink_place`,`externalLink_domoClick`,`video_domoPlay`,`video_videoUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FeedItem) {
        bindFeedItem(statement, entity)
      }
    }, object : EntityDeleteOrUpdateAdapter<FeedItem>() {
      protected override fun createQuery(): String =
          "UPDATE `feed_table` SET `vcmId` = ?,`type` = ?,`firstFrameImage` = ?,`publishDate` = ?,`updateDate` = ?,`title` = ?,`description` = ?,`shareUrl` = ?,`feedUrl` = ?,`savedDate` = ?,`progress` = ?,`importance` = ?,`promoTag` = ?,`flach` = ?,`authors` = ?,`defaultAuthorLogo` = ?,`reaction` = ?,`showReaction` = ?,`externalLink_url` = ?,`externalLink_text` = ?,`externalLink_place` = ?,`externalLink_domoClick` = ?,`video_domoPlay` = ?,`video_videoUrl` = ? WHERE `vcmId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FeedItem) {
        bindFeedItem(statement, entity)
        // Parameters 1 to 24 fill the SET list in bindFeedItem's order, and the 25th repeats vcmId
        // for the WHERE clause. If the SET list and bindFeedItem drift apart, values land in the
        // wrong columns.
        statement.bindText(25, entity.vcmId)
      }
    })
    // Only vcmId is bound, so the other fields of the passed item play no part. An id that has no
    // row deletes nothing.
    this.__deleteAdapterOfFeedItem = object : EntityDeleteOrUpdateAdapter<FeedItem>() {
      protected override fun createQuery(): String = "DELETE FROM `feed_table` WHERE `vcmId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FeedItem) {
        statement.bindText(1, entity.vcmId)
      }
    }
  }

  /**
   * Positions 1 to 24 must follow the column order in both the INSERT and UPDATE texts above. Int
   * fields are widened to Long, and the boolean is stored as 1 or 0.
   */
  private fun bindFeedItem(statement: SQLiteStatement, entity: FeedItem) {
    statement.bindText(1, entity.vcmId)
    statement.bindText(2, __ksConverters.fromFeedItemType(entity.type))
    statement.bindText(3, entity.firstFrameImage)
    statement.bindLong(4, entity.publishDate)
    statement.bindLong(5, entity.updateDate)
    statement.bindText(6, entity.title)
    statement.bindText(7, entity.description)
    statement.bindText(8, entity.shareUrl)
    statement.bindText(9, entity.feedUrl)
    statement.bindLong(10, entity.savedDate)
    statement.bindLong(11, entity.progress.toLong())
    statement.bindLong(12, entity.importance.toLong())
    statement.bindText(13, entity.promoTag)
    statement.bindText(14, __ksConverters.fromThemeString(entity.flach))
    statement.bindText(15, __ksConverters.fromAuthorListToString(entity.authors))
    statement.bindText(16, entity.defaultAuthorLogo)
    statement.bindText(17, __ksConverters.fromReactionToString(entity.reaction))
    statement.bindLong(18, if (entity.showReaction) 1L else 0L)
    statement.bindText(19, entity.externalLink.url)
    statement.bindText(20, entity.externalLink.text)
    statement.bindText(21, __ksConverters.fromPlace(entity.externalLink.place))
    statement.bindText(22, entity.externalLink.domoClick)
    statement.bindText(23, entity.video.domoPlay)
    statement.bindText(24, entity.video.videoUrl)
  }

  /**
   * Column positions are looked up by name once, before stepping, so the column order of SELECT *
   * does not matter. A missing column throws. Rows are read until step returns false, so no rows
   * gives an empty list.
   */
  private fun readFeedItems(_stmt: SQLiteStatement): List<FeedItem> {
    val _cursorIndexOfVcmId: Int = getColumnIndexOrThrow(_stmt, "vcmId")
    val _cursorIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
    val _cursorIndexOfFirstFrameImage: Int = getColumnIndexOrThrow(_stmt, "firstFrameImage")
    val _cursorIndexOfPublishDate: Int = getColumnIndexOrThrow(_stmt, "publishDate")
    val _cursorIndexOfUpdateDate: Int = getColumnIndexOrThrow(_stmt, "updateDate")
    val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _cursorIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
    val _cursorIndexOfShareUrl: Int = getColumnIndexOrThrow(_stmt, "shareUrl")
    val _cursorIndexOfFeedUrl: Int = getColumnIndexOrThrow(_stmt, "feedUrl")
    val _cursorIndexOfSavedDate: Int = getColumnIndexOrThrow(_stmt, "savedDate")
    val _cursorIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
    val _cursorIndexOfImportance: Int = getColumnIndexOrThrow(_stmt, "importance")
    val _cursorIndexOfPromoTag: Int = getColumnIndexOrThrow(_stmt, "promoTag")
    val _cursorIndexOfFlach: Int = getColumnIndexOrThrow(_stmt, "flach")
    val _cursorIndexOfAuthors: Int = getColumnIndexOrThrow(_stmt, "authors")
    val _cursorIndexOfDefaultAuthorLogo: Int = getColumnIndexOrThrow(_stmt, "defaultAuthorLogo")
    val _cursorIndexOfReaction: Int = getColumnIndexOrThrow(_stmt, "reaction")
    val _cursorIndexOfShowReaction: Int = getColumnIndexOrThrow(_stmt, "showReaction")
    val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "externalLink_url")
    val _cursorIndexOfText: Int = getColumnIndexOrThrow(_stmt, "externalLink_text")
    val _cursorIndexOfPlace: Int = getColumnIndexOrThrow(_stmt, "externalLink_place")
    val _cursorIndexOfDomoClick: Int = getColumnIndexOrThrow(_stmt, "externalLink_domoClick")
    val _cursorIndexOfDomoPlay: Int = getColumnIndexOrThrow(_stmt, "video_domoPlay")
    val _cursorIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "video_videoUrl")
    val _result: MutableList<FeedItem> = mutableListOf()
    while (_stmt.step()) {
      val _tmpExternalLink = ExternalLink(
          _stmt.getText(_cursorIndexOfUrl),
          _stmt.getText(_cursorIndexOfText),
          __ksConverters.toPlace(_stmt.getText(_cursorIndexOfPlace)),
          _stmt.getText(_cursorIndexOfDomoClick))
      val _tmpVideo = Video(_stmt.getText(_cursorIndexOfDomoPlay), _stmt.getText(_cursorIndexOfVideoUrl))
      // progress and importance come back as Long narrowed by toInt. Values written from an Int
      // round-trip exactly, and any non-zero showReaction reads as true.
      _result.add(FeedItem(
          vcmId = _stmt.getText(_cursorIndexOfVcmId),
          type = __ksConverters.toFeedItemType(_stmt.getText(_cursorIndexOfType)),
          firstFrameImage = _stmt.getText(_cursorIndexOfFirstFrameImage),
          publishDate = _stmt.getLong(_cursorIndexOfPublishDate),
          updateDate = _stmt.getLong(_cursorIndexOfUpdateDate),
          title = _stmt.getText(_cursorIndexOfTitle),
          description = _stmt.getText(_cursorIndexOfDescription),
          shareUrl = _stmt.getText(_cursorIndexOfShareUrl),
          feedUrl = _stmt.getText(_cursorIndexOfFeedUrl),
          savedDate = _stmt.getLong(_cursorIndexOfSavedDate),
          progress = _stmt.getLong(_cursorIndexOfProgress).toInt(),
          importance = _stmt.getLong(_cursorIndexOfImportance).toInt(),
          promoTag = _stmt.getText(_cursorIndexOfPromoTag),
          externalLink = _tmpExternalLink,
          video = _tmpVideo,
          flach = __ksConverters.fromStringToTheme(_stmt.getText(_cursorIndexOfFlach)),
          authors = __ksConverters.fromStringToAuthorList(_stmt.getText(_cursorIndexOfAuthors)),
          defaultAuthorLogo = _stmt.getText(_cursorIndexOfDefaultAuthorLogo),
          reaction = __ksConverters.fromStringToReaction(_stmt.getText(_cursorIndexOfReaction)),
          showReaction = _stmt.getLong(_cursorIndexOfShowReaction).toInt() != 0))
    }
    return _result
  }

  /**
   * Opens a writable connection inside a transaction for the single upsert.
   */
  public override suspend fun upsertFeedItem(feedItem: FeedItem): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFeedItem.upsert(_connection, feedItem)
  }

  public override suspend fun deleteItem(feedItem: FeedItem): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfFeedItem.handle(_connection, feedItem)
  }

  /**
   * Each access builds a new Flow. It re-runs the query whenever feed_table is invalidated, and
   * each run prepares and closes its own statement.
   */
  public override val feedItems: Flow<List<FeedItem>>
    get() {
      val _sql: String = "SELECT * FROM feed_table ORDER BY savedDate ASC"
      return createFlow(__db, true, arrayOf("feed_table")) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        // The finally block closes the statement even when reading a row throws.
        try {
          readFeedItems(_stmt)
        } finally {
          _stmt.close()
        }
      }
    }

  /**
   * The bound is inclusive. With afterInMillis 1000, a row saved at 1000 is returned and one saved
   * at 999 is not.
   */
  public override fun getFilteredFeedItems(afterInMillis: Long): Flow<List<FeedItem>> {
    val _sql: String = "SELECT * FROM feed_table WHERE savedDate>=? ORDER BY savedDate ASC"
    return createFlow(__db, true, arrayOf("feed_table")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, afterInMillis)
        readFeedItems(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The cutoff is strict. With beforeInMillis 1000, a row saved at 999 is deleted and one saved at
   * 1000 stays, which is exactly the set getFilteredFeedItems returns for the same value.
   */
  public override suspend fun deleteOldEntries(beforeInMillis: Long): Int {
    val _sql: String = "DELETE FROM feed_table WHERE savedDate<?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, beforeInMillis)
        // The DELETE is stepped once. The count is then read from the same connection, so it must
        // follow step before anything else writes on it.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty, because the only converter used here is the KsConverters instance this class creates
     * itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
