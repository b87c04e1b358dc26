package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_12_13_Impl : Migration {
  public constructor() : super(12, 13)

  public override fun migrate(connection: SQLiteConnection) {
    // Existing rows get an empty defaultAuthorLogo. A NOT NULL column added by ALTER needs a
    // default.
    SQLite.execSQL(connection, "ALTER TABLE `feed_table` ADD COLUMN `defaultAuthorLogo` TEXT NOT NULL DEFAULT ''")
  }
}
