/*
 * Room auto-migration from version 13 to 14. It adds the reaction and showReaction columns to
 * feed_table and creates reaction_table.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_13_14_Impl : Migration {
  public constructor() : super(13, 14)

  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `feed_table` ADD COLUMN `reaction` TEXT NOT NULL DEFAULT 'none'")
    // Existing rows get showReaction 1 and reaction 'none' from the defaults.
    connection.execSQL("ALTER TABLE `feed_table` ADD COLUMN `showReaction` INTEGER NOT NULL DEFAULT 1")
    // IF NOT EXISTS keeps this from failing when the table is already present. Keying on vcmId
    // allows one reaction row per item, which defaults to 'like'.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `reaction_table` (`vcmId` TEXT NOT NULL, `url` TEXT NOT NULL, `reaction` TEXT NOT NULL DEFAULT 'like', PRIMARY KEY(`vcmId`))")
  }
}
