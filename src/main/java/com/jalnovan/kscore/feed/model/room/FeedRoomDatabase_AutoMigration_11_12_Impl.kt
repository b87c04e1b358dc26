/*
 * Room auto-migration from version 11 to 12 that adds a type column to feed_table.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_11_12_Impl : Migration {
  public constructor() : super(11, 12)

  public override fun migrate(connection: SQLiteConnection) {
    // Existing rows receive 'none', since NOT NULL requires a default here.
    connection.execSQL("ALTER TABLE `feed_table` ADD COLUMN `type` TEXT NOT NULL DEFAULT 'none'")
  }
}
