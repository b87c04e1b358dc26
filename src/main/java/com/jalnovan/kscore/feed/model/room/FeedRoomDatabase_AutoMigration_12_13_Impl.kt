/*
 * Room auto-migration from version 12 to 13 that adds a defaultAuthorLogo column to feed_table.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_12_13_Impl : Migration {
  public constructor() : super(12, 13)

  public override fun migrate(connection: SQLiteConnection) {
    // Existing rows receive an empty string, since NOT NULL requires a default here.
    connection.execSQL("ALTER TABLE `feed_table` ADD COLUMN `defaultAuthorLogo` TEXT NOT NULL DEFAULT ''")
  }
}
