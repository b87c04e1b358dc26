/*
 * Room auto-migration from version 10 to 11. It adds the flach column to feed_table, then rebuilds
 * the table: it creates the new schema under a temporary name, copies the rows across, drops the
 * old table and renames the new one. Finally it runs the spec's post-migration hook.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_10_11_Impl : Migration {
  private val callback: AutoMigrationSpec = AutoMigration10To11Specs()

  public constructor() : super(10, 11)

  public override fun migrate(connection: SQLiteConnection) {
    // A NOT NULL column added by ALTER needs a default, so existing rows get ''.
    connection.execSQL("ALTER TABLE `feed_table` ADD COLUMN `flach` TEXT NOT NULL DEFAULT ''")
    // SQLite cannot change an existing column's definition, so the full version-11 schema, with
    // its defaults and its primary key on vcmId, is created as a separate table.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_feed_table` (`vcmId` TEXT NOT NULL, `firstFrameImage` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `title` TEXT NOT NULL DEFAULT '', `description` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `feedUrl` TEXT NOT NULL DEFAULT '', `savedDate` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `importance` INTEGER NOT NULL DEFAULT 0, `promoTag` TEXT NOT NULL DEFAULT '', `flach` TEXT NOT NULL DEFAULT '', `authors` TEXT NOT NULL DEFAULT '', `externalLink_url` TEXT NOT NULL, `externalLink_text` TEXT NOT NULL, `externalLink_place` TEXT NOT NULL, `externalLink_domoClick` TEXT NOT NULL, `video_domoPlay` TEXT NOT NULL, `video_videoUrl` TEXT NOT NULL, PRIMARY KEY(`vcmId`))")
    // flach is missing from both column lists, so every copied row takes the new table's DEFAULT
    // '' for it.
    connection.execSQL("INSERT INTO `_new_feed_table` (`vcmId`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`promoTag`,`authors`,`externalLink_url`,`externalLink_text`,`externalLink_place`,`externalLink_domoClick`,`video_domoPlay`,`video_videoUrl`) SELECT `vcmId`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`promoTag`,`authors`,`externalLink_url`,`externalLink_text`,`externalLink_place`,`externalLink_domoClick`,`video_domoPlay`,`video_videoUrl` FROM `feed_table`")
    connection.execSQL("DROP TABLE `feed_table`")
    // Renaming only works after the DROP, because the name feed_table must be free.
    connection.execSQL("ALTER TABLE `_new_feed_table` RENAME TO `feed_table`")
    // AutoMigration10To11Specs declares no members, so this runs the interface's default hook.
    callback.onPostMigrate(connection)
  }
}
