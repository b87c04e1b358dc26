/*
 * Takes feed_table from version 8 to 9 by adding a non-null feedUrl text column, set to '' in
 * existing rows.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_8_9_Impl : Migration(8, 9) {
    public override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE `feed_table` ADD COLUMN `feedUrl` TEXT NOT NULL DEFAULT ''")
    }
}
