/*
 * Implements FeedRoomDatabase for Room by supplying the open delegate that creates, drops and
 * validates the two tables feed_table and reaction_table, the invalidation tracker that watches
 * them, and the two DAOs. When a connection opens, Room reads the stored version and identity hash
 * and then either creates the tables, runs the auto migrations listed below up to version 14, or
 * checks the existing schema in onValidateSchema. onOpen then attaches the invalidation tracker so
 * that Flow queries in the DAOs re-run after writes. Both DAOs receive this instance and are built
 * once, on first access.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

public class FeedRoomDatabase_Impl : FeedRoomDatabase() {
  /**
   * Built on the first read of feedDao and reused afterwards; Kotlin's default lazy is
   * synchronized, so concurrent first reads still create a single FeedDao_Impl.
   */
  private val _feedDao: Lazy<FeedDao> = lazy {
    FeedDao_Impl(this)
  }

  /**
   * Same lazy, build-once behaviour as _feedDao, backing reactionDao.
   */
  private val _reactionDao: Lazy<ReactionDao> = lazy {
    ReactionDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 14 is the schema version. The first hash is the same value createAllTables writes into
    // room_master_table, which is how a later open recognises this schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(14,
        "0a90cfa21977e824ea07a3e7e70f1cad", "d5b37863afd24572da14efa7a277fbb6") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL, so columns with no DEFAULT, such as description, shareUrl and
        // the externalLink_ and video_ columns, must be given on each insert. The DEFAULT clauses
        // must match the default strings in onValidateSchema, or the next open fails validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `feed_table` (`vcmId` TEXT NOT NULL, `type` TEXT NOT NULL DEFAULT 'none', `firstFrameImage` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `title` TEXT NOT NULL DEFAULT '', `description` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `feedUrl` TEXT NOT NULL DEFAULT '', `savedDate` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `importance` INTEGER NOT NULL DEFAULT 0, `promoTag` TEXT NOT NULL DEFAULT '', `flach` TEXT NOT NULL DEFAULT '', `authors` TEXT NOT NULL DEFAULT '', `defaultAuthorLogo` TEXT NOT NULL DEFAULT '', `reaction` TEXT NOT NULL DEFAULT 'none', `showReaction` INTEGER NOT NULL DEFAULT 1, `externalLink_url` TEXT NOT NULL, `externalLink_text` TEXT NOT NULL, `externalLink_place` TEXT NOT NULL, `externalLink_domoClick` TEXT NOT NULL, `video_domoPlay` TEXT NOT NULL, `video_videoUrl` TEXT NOT NULL, PRIMARY KEY(`vcmId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reaction_table` (`vcmId` TEXT NOT NULL, `url` TEXT NOT NULL, `reaction` TEXT NOT NULL DEFAULT 'like', PRIMARY KEY(`vcmId`))")
        // The master table holds the identity hash that Room checks on later opens.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Id 42 is a fixed key, and INSERT OR REPLACE keeps the table at one row even if this runs
        // again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0a90cfa21977e824ea07a3e7e70f1cad')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the two entity tables are removed here; room_master_table is left alone.
        connection.execSQL("DROP TABLE IF EXISTS `feed_table`")
        connection.execSQL("DROP TABLE IF EXISTS `reaction_table`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open, so writes made through either DAO notify observers such as
        // ReactionDao.getReactionItems().
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // No FTS tables are declared here (the shadow-table map in createInvalidationTracker is
        // empty), so this only clears any such triggers before migrations run.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Builds the expected TableInfo for each table and compares it with TableInfo.read on the
      // live database. It returns a failed result with an Expected/Found message at the first
      // table that differs, and a valid result only when both tables match.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsFeedTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, type affinity, notNull, primary-key position and default SQL
        // text. vcmId has position 1, so it is the sole primary key, while every other column
        // passes 0. Defaults keep their SQL quoting, for example "'none'" for type.
        _columnsFeedTable.put("vcmId", TableInfo.Column("vcmId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("type", TableInfo.Column("type", "TEXT", true, 0, "'none'",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("firstFrameImage", TableInfo.Column("firstFrameImage", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("publishDate", TableInfo.Column("publishDate", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("updateDate", TableInfo.Column("updateDate", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("title", TableInfo.Column("title", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("shareUrl", TableInfo.Column("shareUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("feedUrl", TableInfo.Column("feedUrl", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("savedDate", TableInfo.Column("savedDate", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("progress", TableInfo.Column("progress", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("importance", TableInfo.Column("importance", "INTEGER", true, 0, "0",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("promoTag", TableInfo.Column("promoTag", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("flach", TableInfo.Column("flach", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("authors", TableInfo.Column("authors", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("defaultAuthorLogo", TableInfo.Column("defaultAuthorLogo", "TEXT",
            true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("reaction", TableInfo.Column("reaction", "TEXT", true, 0, "'none'",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("showReaction", TableInfo.Column("showReaction", "INTEGER", true, 0,
            "1", TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("externalLink_url", TableInfo.Column("externalLink_url", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("externalLink_text", TableInfo.Column("externalLink_text", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("externalLink_place", TableInfo.Column("externalLink_place", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("externalLink_domoClick",
            TableInfo.Column("externalLink_domoClick", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("video_domoPlay", TableInfo.Column("video_domoPlay", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedTable.put("video_videoUrl", TableInfo.Column("video_videoUrl", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty, so a foreign key or index found in the live feed_table would make
        // the equality check fail.
        val _foreignKeysFeedTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFeedTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFeedTable: TableInfo = TableInfo("feed_table", _columnsFeedTable,
            _foreignKeysFeedTable, _indicesFeedTable)
        val _existingFeedTable: TableInfo = TableInfo.read(connection, "feed_table")
        if (!_infoFeedTable.equals(_existingFeedTable)) {
          // The message names the entity class tied to the table, followed by both table
          // descriptions, for diagnosing a mismatch.
          return RoomOpenDelegate.ValidationResult(false, """
              |feed_table(com.jalnovan.kscore.feed.model.FeedItem).
              | Expected:
              |""".trimMargin() + _infoFeedTable + """
              |
              | Found:
              |""".trimMargin() + _existingFeedTable)
        }
        // reaction_table is checked only after feed_table has matched, and it follows the same
        // pattern with three columns keyed on vcmId.
        val _columnsReactionTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReactionTable.put("vcmId", TableInfo.Column("vcmId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReactionTable.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReactionTable.put("reaction", TableInfo.Column("reaction", "TEXT", true, 0, "'like'",
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReactionTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReactionTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReactionTable: TableInfo = TableInfo("reaction_table", _columnsReactionTable,
            _foreignKeysReactionTable, _indicesReactionTable)
        val _existingReactionTable: TableInfo = TableInfo.read(connection, "reaction_table")
        if (!_infoReactionTable.equals(_existingReactionTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reaction_table(com.jalnovan.kscore.feed.model.ReactionItem).
              | Expected:
              |""".trimMargin() + _infoReactionTable + """
              |
              | Found:
              |""".trimMargin() + _existingReactionTable)
        }
        // Reached only when both tables match exactly.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because there are no FTS shadow tables or views; only the two named
    // tables are tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "feed_table", "reaction_table")
  }

  public override fun clearAllTables() {
    // false matches the empty foreign-key sets above, so no foreign-key handling is requested
    // while the two tables are emptied.
    super.performClear(false, "feed_table", "reaction_table")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each DAO implementation reports the type converter classes it needs, and Room checks this
    // map when the database is built.
    _typeConvertersMap.put(FeedDao::class, FeedDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReactionDao::class, ReactionDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Empty because no auto migration here needs an AutoMigrationSpec instance.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns one step for each version pair from 2 to 14. For example, a database at version 5
       * runs 5_6 through 13_14 in order to reach 14.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_2_3_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_3_4_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_4_5_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_5_6_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_6_7_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_7_8_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_8_9_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_9_10_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_10_11_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_11_12_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_12_13_Impl())
    _autoMigrations.add(FeedRoomDatabase_AutoMigration_13_14_Impl())
    return _autoMigrations
  }

  /**
   * Reads the lazy above, so the first caller constructs the DAO and later callers share it.
   */
  public override val feedDao: FeedDao
    get() = _feedDao.value

  public override val reactionDao: ReactionDao
    get() = _reactionDao.value
}
